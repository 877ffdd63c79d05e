// Stand-in for the AMap location SDK (not served): client settings. Only the update interval is
// used; every enabled Android location provider is asked whatever the mode.
package com.amap.api.location;

public class AMapLocationClientOption {
    private long interval = 2000L;

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public enum AMapLocationProtocol {
        HTTPS
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** The positions come from the device, so no protocol is used. */
    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }
}
