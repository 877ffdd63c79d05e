// Stand-in for the BeiZi ad SDK (not served): there are no ads, so loading answers
// onRewardedVideoAdFailedToLoad ("no ad") on the main looper and nothing is ever shown.
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;

public class RewardedVideoAd {
    private final RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String adUnitId, RewardedVideoAdListener listener, long timeoutMillis, int orientation) {
        this.listener = listener;
    }

    public void loadAd() {
        NoAd.answer(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdFailedToLoad(NoAd.NO_FILL);
            }
        });
    }

    public void showAd(Activity activity) {
    }

    public void destroy() {
    }
}
