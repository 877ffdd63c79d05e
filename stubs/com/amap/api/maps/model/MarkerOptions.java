// Stand-in for the AMap maps SDK (not served): marker settings; no map is drawn, so none is kept.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }
}
