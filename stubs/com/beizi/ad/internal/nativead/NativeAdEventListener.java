// Stand-in for the BeiZi ad SDK (not served): native ad click callback.
package com.beizi.ad.internal.nativead;

public interface NativeAdEventListener {
    void onAdWasClicked();

    void onAdWillLeaveApplication();
}
