// Stand-in for the Qiyu customer-service SDK (not served): there is no chat service, so opening the
// service screen only logs; the user info is kept.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

public class Unicorn {
    private static YSFUserInfo userInfo;

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Log.i("Unicorn", "customer-service chat not available: " + title
                + (userInfo != null ? " (user " + userInfo.userId + ")" : ""));
    }
}
