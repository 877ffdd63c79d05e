// Stand-in for the JPush SDK (not served): there is no push service; the device gets its registration
// id as a registered one does (made once, kept on the device, the same on each call), tags stay local
// and nothing is reported; stop/resume only keep the switch.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Set;

public class JPushInterface {
    private static volatile boolean stopped;

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            StringBuilder sb = new StringBuilder();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 19; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
            id = sb.toString();
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSdk) {
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }
}
