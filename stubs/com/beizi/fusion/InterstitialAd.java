// Stand-in for the BeiZi ad SDK (not served): there are no ads, so loading answers onAdFailed
// ("no ad") on the main looper and nothing is ever shown.
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private final InterstitialAdListener listener;

    public InterstitialAd(Context context, String adUnitId, InterstitialAdListener listener, long timeoutMillis) {
        this.listener = listener;
    }

    public void loadAd() {
        NoAd.answer(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(NoAd.NO_FILL);
            }
        });
    }

    public void showAd(Activity activity) {
    }

    public void destroy() {
    }
}
