// Stand-in for the AMap maps SDK (not served): a marker added to the map; it carries the caller's
// object. No map is drawn, so no info window is ever shown.
package com.amap.api.maps.model;

public class Marker {
    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void hideInfoWindow() {
    }
}
