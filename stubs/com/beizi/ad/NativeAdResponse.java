// Stand-in for the BeiZi ad SDK (not served): a loaded native ad. There are no ads, so none is
// ever made here.
package com.beizi.ad;

import java.util.List;

public interface NativeAdResponse {
    List<String> getImageUrls();
}
