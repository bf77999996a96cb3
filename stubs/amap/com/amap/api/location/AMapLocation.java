// Stand-in for the AMap location SDK: AMapLocation.
package com.amap.api.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/** A fix, or a failure when getErrorCode() is not 0 (12: no location permission, 13: no fix available). */
public class AMapLocation extends Location {
    static final int NO_PERMISSION = 12, NO_FIX = 13;
    private int errorCode;

    public AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** {"errorCode": n, "lat": .., "lon": ..}; lat and lon only for a successful fix. The type argument is ignored. */
    public JSONObject toJson(int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", errorCode);
            if (errorCode == 0) {
                json.put("lat", getLatitude());
                json.put("lon", getLongitude());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
