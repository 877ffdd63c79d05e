// Stand-in for the UnionPay SDK (not served): the UnionPay wallet is never there, so callers stop
// at "wallet not installed"; a payment started anyway does nothing.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {

    public static boolean checkWalletInstalled(Context context) {
        return false;
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Log.i("UPPayAssistEx", "UnionPay wallet not available; payment " + tn + " not started");
    }
}
