// Stand-in for the AdHub ad SDK (not served), the earlier name of the BeiZi SDK: a loaded native ad
// is the same thing as BeiZi's, so the app's Ad record holds either. None is ever made here.
package com.hubcloud.adhubsdk;

public interface NativeAdResponse extends com.beizi.ad.NativeAdResponse {
}
