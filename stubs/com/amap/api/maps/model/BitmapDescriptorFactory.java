// Stand-in for the AMap maps SDK (not served): makes marker icons; no map is drawn, so no bitmap
// is loaded.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }
}
