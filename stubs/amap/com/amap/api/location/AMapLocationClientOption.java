// Stand-in for the AMap location SDK: AMapLocationClientOption.
package com.amap.api.location;

/** Location request options; read when the request actually starts. */
public class AMapLocationClientOption {
    boolean onceLocation;

    /** true: stop after the first fix. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** Accepted; the platform providers give no "best of the next seconds" mode. */
    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        return this;
    }
}
