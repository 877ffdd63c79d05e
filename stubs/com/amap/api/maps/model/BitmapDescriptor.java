// Stand-in for the AMap maps SDK (not served): a marker icon.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
