// Stand-in for the old Tencent IM SDK (not served): groups; there is no IM service, so each call
// answers onError "not available".
package com.tencent;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        callback.onError(TIMManager.NOT_AVAILABLE, TIMManager.NOT_AVAILABLE_DESC);
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        callback.onError(TIMManager.NOT_AVAILABLE, TIMManager.NOT_AVAILABLE_DESC);
    }
}
