/*
 * Copies text to the system clipboard through the Activity's clipboard service, using the older
 * android.text.ClipboardManager API, then shows a copied-success toast through Alert.
 */
package cn.net.eldatia.zjt.pdu.widget;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

/**
 * 添加到粘贴板
 */
public class Paste {

    private Activity activity;

    public Paste(Activity activity) {
        this.activity = activity;
    }

    public void open(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
        Alert.open("复制成功!");
    }

}
