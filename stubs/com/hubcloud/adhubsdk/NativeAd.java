// Stand-in for the AdHub ad SDK (not served): there are no ads, so loading answers onAdFailed
// ("no ad") on the main looper.
package com.hubcloud.adhubsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class NativeAd {
    /** No ad to serve. */
    private static final int NO_FILL = 3;
    private final NativeAdListener listener;

    public NativeAd(Activity activity, String adUnitId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void shouldLoadImage(boolean load) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(NO_FILL);
            }
        });
    }
}
