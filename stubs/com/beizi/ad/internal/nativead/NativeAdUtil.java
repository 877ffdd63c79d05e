// Stand-in for the BeiZi ad SDK (not served): ties a native ad to the view showing it. There are
// no ads, so there is never a response to track and nothing is tied.
package com.beizi.ad.internal.nativead;

import android.view.View;

import com.beizi.ad.NativeAdResponse;

public class NativeAdUtil {

    public static void registerTracking(NativeAdResponse response, View view, NativeAdEventListener listener) {
    }
}
