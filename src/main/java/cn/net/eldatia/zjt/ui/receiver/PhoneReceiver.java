/*
 * Reports a paused flag around phone calls: each received broadcast registers a call-state
 * listener with TelephonyManager, which reports true on ringing and false on idle through
 * PausePhoneListener. On idle it also unregisters itself, using the context saved in onReceive.
 * setPausePhoneListener must be called before a state change arrives, since the listener calls
 * pauseListener without a check.
 */
package cn.net.eldatia.zjt.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneReceiver extends BroadcastReceiver {
    Context context;
    PausePhoneListener pauseListener;

    public interface PausePhoneListener {
        void onPausedChanged(boolean paused);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Outgoing-call and other broadcasts take the same step, registering the shared listener
        // for call-state changes.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {//如果是去电
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {//来电接听
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e("TAG", "onCallStateChanged: 电话11111");
                    pauseListener.onPausedChanged(true);
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    pauseListener.onPausedChanged(false);
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                    break;
                // Off-hook changes nothing, so the paused flag set on ringing stays until the
                // state returns to idle.
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    break;
            }

        }
    };

    public void setPausePhoneListener(PausePhoneListener pauseListener) {
        this.pauseListener = pauseListener;
    }
}
