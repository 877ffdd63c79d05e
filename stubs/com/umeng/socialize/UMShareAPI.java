// Stand-in for the Umeng share SDK (not served): WeChat/QQ sign-in is not available here, so no
// authorization is ever held and every sign-in answers onError (so the app falls back to SMS login).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

public class UMShareAPI {
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA media) {
        return false;
    }

    /** Nothing is held, so there is nothing to delete. */
    public void deleteOauth(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        listener.onStart(media);
        listener.onComplete(media, 0, Collections.<String, String>emptyMap());
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        listener.onStart(media);
        listener.onError(media, 0, unavailable(activity, media));
    }

    /** No sign-in was ever started, so no result is pending. */
    public void fetchAuthResultWithBundle(Activity activity, Bundle savedInstanceState, UMAuthListener listener) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The error for a platform this build cannot reach. "2008" is what the callers read as "app not
     * installed", so it is only given when the platform's app is really missing.
     */
    static Throwable unavailable(Context context, SHARE_MEDIA media) {
        String pkg = media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE ? "com.tencent.mm" : "com.tencent.mobileqq";
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new Throwable("2008 " + media + " app not installed");
        } catch (RuntimeException e) {
            // no package manager to ask: report the service as unavailable
        }
        return new Throwable(media + " not available in this build");
    }
}
