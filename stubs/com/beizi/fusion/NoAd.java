// Stand-in for the BeiZi ad SDK (not served): the "no ad" answer the ad stand-ins give.
package com.beizi.fusion;

import android.os.Handler;
import android.os.Looper;

final class NoAd {
    /** No ad to serve. */
    static final int NO_FILL = 3;

    private NoAd() {
    }

    /** Answers on the main looper, after the caller's request has returned, as a loaded ad would. */
    static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
