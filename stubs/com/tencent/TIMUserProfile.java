// Stand-in for the old Tencent IM SDK (not served): a sender's profile.
package com.tencent;

public class TIMUserProfile {
    private String faceUrl;
    private String nickName;

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getNickName() {
        return nickName;
    }
}
