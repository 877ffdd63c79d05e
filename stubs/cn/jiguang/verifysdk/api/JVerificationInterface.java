// Stand-in for the JVerification one-click login SDK (not served): one-click login is not available
// here. checkVerifyEnable answers false, so the app goes to SMS login; any call made anyway answers
// code 2016 ("verification not supported in this environment", as the callers read it).
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    private static final int NOT_AVAILABLE = 2016;
    private static final String NOT_AVAILABLE_MSG = "one-click login not available";

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        listener.onResult(NOT_AVAILABLE, NOT_AVAILABLE_MSG);
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener, AuthPageEventListener eventListener) {
        listener.onResult(NOT_AVAILABLE, NOT_AVAILABLE_MSG, null);
    }

    public static void getToken(Context context, int timeout, VerifyListener listener) {
        listener.onResult(NOT_AVAILABLE, NOT_AVAILABLE_MSG, null);
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    /** No auth page is ever open, so there is nothing to dismiss; the callback still answers. */
    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        callback.onResult(NOT_AVAILABLE, NOT_AVAILABLE_MSG);
    }

    public static void clearPreLoginCache() {
    }
}
