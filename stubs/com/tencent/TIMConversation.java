// Stand-in for the old Tencent IM SDK (not served): a conversation; there is no IM service, so
// sending answers onError.
package com.tencent;

public class TIMConversation {

    TIMConversation() {
    }

    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callback) {
        callback.onError(TIMManager.NOT_AVAILABLE, TIMManager.NOT_AVAILABLE_DESC);
    }
}
