package cn.edu.brarador.cqutprint.utils.gaode;

/**
 * Converts map coordinates between the datum of the Gaode (AMap) and Tencent maps, GCJ-02, and
 * the one of the Baidu map, BD-09.
 */
public class GpsUtil {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * A GCJ-02 point as BD-09: {latitude, longitude}.
     */
    public static double[] gcj02_To_Bd09(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        double bdLon = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new double[]{bdLat, bdLon};
    }
}
