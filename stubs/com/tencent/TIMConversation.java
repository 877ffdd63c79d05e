// Stand-in for the old Tencent IM SDK (not served): a conversation; there is no IM service, so
// sending answers onError.
package com.tencent;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** The other side: the group's id for a group. */
    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callback) {
        callback.onError(TIMManager.NOT_AVAILABLE, TIMManager.NOT_AVAILABLE_DESC);
    }
}
