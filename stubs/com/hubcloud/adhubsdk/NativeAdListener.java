// Stand-in for the AdHub ad SDK (not served): native ad load callback.
package com.hubcloud.adhubsdk;

public interface NativeAdListener {
    void onAdLoaded(NativeAdResponse response);

    void onAdFailed(int errorCode);
}
