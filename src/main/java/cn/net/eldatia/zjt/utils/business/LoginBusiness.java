package cn.net.eldatia.zjt.utils.business;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

/**
 * Signs the user in to the IM service of the course chat room.
 */
public class LoginBusiness {

    /**
     * @param userName shown name; the profile is set after login by the caller
     * @param userSig  the signature the server issued for userId
     */
    public static void login2(String userId, String userName, String userSig, TIMCallBack callBack) {
        TIMManager.getInstance().login(userId, userSig, callBack);
    }
}
