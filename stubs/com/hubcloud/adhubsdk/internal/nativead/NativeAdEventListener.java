// Stand-in for the AdHub ad SDK (not served): native ad click callback.
package com.hubcloud.adhubsdk.internal.nativead;

public interface NativeAdEventListener {
    void onAdWasClicked();

    void onAdWillLeaveApplication();
}
