// Stand-in for the AdHub ad SDK (not served): ties a native ad to the view showing it. It takes
// the app's stored ad (BeiZi's type, of which AdHub's is one). There are no ads, so there is never
// a response to track and nothing is tied.
package com.hubcloud.adhubsdk.internal.nativead;

import android.view.View;

import com.beizi.ad.NativeAdResponse;

public class NativeAdUtil {

    public static void registerTracking(NativeAdResponse response, View view, NativeAdEventListener listener) {
    }
}
