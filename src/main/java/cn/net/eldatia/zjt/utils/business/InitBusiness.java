package cn.net.eldatia.zjt.utils.business;

import android.content.Context;

import com.tencent.TIMManager;

/**
 * Sets up the IM SDK of the course chat room, once per process.
 */
public class InitBusiness {
    private static boolean initialised;

    public static synchronized void init2(Context context) {
        if (!initialised) {
            TIMManager.getInstance().init(context.getApplicationContext());
            initialised = true;
        }
    }
}
