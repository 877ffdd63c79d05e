/*
 * A broadcast receiver whose onReceive ignores every intent delivered to it.
 */
package cn.edu.brarador.cqutprint.module.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdUpdateReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
