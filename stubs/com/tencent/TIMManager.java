// Stand-in for the old Tencent IM SDK (not served): there is no IM service, so login answers
// onError "not available"; no message ever arrives to the listeners.
package com.tencent;

public class TIMManager {
    static final int NOT_AVAILABLE = -1;
    static final String NOT_AVAILABLE_DESC = "IM not available";
    private static final TIMManager INSTANCE = new TIMManager();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void init(android.content.Context context) {
    }

    /** For the app's login wrapper (LoginBusiness). */
    public void login(String identifier, String userSig, TIMCallBack callback) {
        callback.onError(NOT_AVAILABLE, NOT_AVAILABLE_DESC);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
    }

    public void removeMessageListener(TIMMessageListener listener) {
    }
}
