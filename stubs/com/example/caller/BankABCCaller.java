// Stand-in for the Agricultural Bank of China pay SDK (not served): the bank app is never there,
// so callers stop at "not installed"; a payment started anyway does nothing.
package com.example.caller;

import android.content.Context;
import android.util.Log;

public class BankABCCaller {

    public static boolean isBankABCAvaiable(Context context) {
        return false;
    }

    public static void startBankABC(Context context, String callbackPackage, String callbackActivity, String method, String token) {
        Log.i("BankABCCaller", "ABC bank app not available; payment not started");
    }
}
