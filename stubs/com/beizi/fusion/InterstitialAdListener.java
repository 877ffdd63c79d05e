// Stand-in for the BeiZi ad SDK (not served): interstitial ad callback.
package com.beizi.fusion;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdFailed(int errorCode);

    void onAdClosed();

    void onAdClick();
}
