// Stand-in for the old Tencent IM SDK (not served): own profile; there is no IM service, so each
// call answers onError "not available".
package com.tencent;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void setFaceUrl(String faceUrl, TIMCallBack callback) {
        callback.onError(TIMManager.NOT_AVAILABLE, TIMManager.NOT_AVAILABLE_DESC);
    }

    public void setNickName(String nickName, TIMCallBack callback) {
        callback.onError(TIMManager.NOT_AVAILABLE, TIMManager.NOT_AVAILABLE_DESC);
    }
}
