/*
 * Shows a short toast with the application context. One static Toast is reused, so a new message
 * replaces the shown text instead of queuing another toast.
 */
package cn.net.eldatia.zjt.pdu.widget;

import android.widget.Toast;

import cn.net.eldatia.zjt.SkbApp;

/**
 * 提示
 */
public class Alert {

    private static Toast toast;

    /**
     * 打开提示框
     *
     * @param message             提示消息
     */
    public static void open(String message) {
        open(message, "");
    }

    public static void open(String message, String iconpath) {
        if (toast == null) {
            toast = Toast.makeText(SkbApp.getAppContext(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

}
