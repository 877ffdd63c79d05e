// Stand-in for the AMap location SDK (not served): a fix taken from Android's own LocationManager
// (its province from Android's Geocoder when one is present, else ""), or an error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    /** No location permission. */
    static final int ERROR_PERMISSION = 12;
    /** No location provider is switched on (the callers show "GPS is off"). */
    static final int ERROR_NO_PROVIDER = 13;

    private final int errorCode;
    private final String errorInfo;
    private String province = "";

    private AMapLocation(Location fix) {
        super(fix);
        errorCode = LOCATION_SUCCESS;
        errorInfo = "success";
    }

    private AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    static AMapLocation fromFix(Context context, Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty() && found.get(0).getAdminArea() != null) {
                    location.province = found.get(0).getAdminArea();
                }
            } catch (Exception e) {
                // no address for this fix: the province stays ""
            }
        }
        return location;
    }

    static AMapLocation error(int errorCode, String errorInfo) {
        return new AMapLocation(errorCode, errorInfo);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    /** 1 for a GPS fix, 0 for a fix from any other provider. */
    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 0;
    }
}
