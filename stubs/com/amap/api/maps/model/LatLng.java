// Stand-in for the AMap maps SDK (not served): a map position.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The app's printer records hold their position as floats. */
    public LatLng(float latitude, float longitude) {
        this((double) latitude, (double) longitude);
    }
}
