/*
 * Static helpers that keep no state: the package-name lookup and the phone check delegate to
 * Context and Utils, and bdEncrypt does its arithmetic itself.
 */
package com.melnoza.bj114.utils;

import android.content.Context;

/**
 * Package name, coordinate conversion and a phone-number check.
 */
public class CommonUtils {

    /**
     * Computed once and used inside bdEncrypt's small sine and cosine corrections.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    /** True for an 11-digit mainland mobile number. */
    public static boolean isMobileNumber(String number) {
        return Utils.isMobileNO(number);
    }

    /** Converts a GCJ-02 (AMap) point to BD-09 (Baidu). */
    public static Point bdEncrypt(Point point) {
        double x = point.getLon();
        double y = point.getLat();
        // The point is handled in polar form: the radius and the angle are each nudged by a small
        // term, then converted back to x and y and shifted by fixed offsets.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new Point(z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006);
    }

    public static class Point {
        private final double lon;
        private final double lat;

        public Point(double lon, double lat) {
            this.lon = lon;
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public double getLat() {
            return lat;
        }
    }
}
