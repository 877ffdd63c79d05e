// Stand-in for the AMap maps SDK (not served): a camera move.
package com.amap.api.maps;

public class CameraUpdate {
}
