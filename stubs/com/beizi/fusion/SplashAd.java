// Stand-in for the BeiZi ad SDK (not served): there are no ads, so a splash ad answers
// onAdFailedToLoad ("no ad") on the main looper.
package com.beizi.fusion;

import android.content.Context;
import android.view.View;

public class SplashAd {

    public SplashAd(Context context, View container, View skipView, String adUnitId, final AdListener listener, long timeoutMillis) {
        NoAd.answer(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(NoAd.NO_FILL);
            }
        });
    }
}
