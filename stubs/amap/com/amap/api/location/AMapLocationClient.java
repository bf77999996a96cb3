// Stand-in for the AMap location SDK: AMapLocationClient (fixes from Android's LocationManager).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * startLocation() reports, on the main thread, the newest last known GPS or network fix, then
 * every update of the enabled GPS and network providers until stopLocation() (or after the first
 * fix with setOnceLocation(true)). With no permission, or no fix and no enabled provider, it
 * reports one AMapLocation with an error code instead.
 */
public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        main.post(this::locate);
    }

    private void locate() {
        try {
            Location last = null;
            boolean enabled = false;
            for (String provider : PROVIDERS) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
                enabled |= manager.isProviderEnabled(provider);
            }
            if (last != null) {
                deliver(new AMapLocation(last));
            } else if (!enabled) {
                deliver(new AMapLocation(AMapLocation.NO_FIX));
                stopLocation();
            }
            for (String provider : PROVIDERS) {
                if (started && manager.isProviderEnabled(provider)) {
                    // Updates are requested every 2000 ms whatever interval the option holds; the
                    // AMap SDK's client follows the interval set with
                    // AMapLocationClientOption.setInterval instead.
                    manager.requestLocationUpdates(provider, 2000, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation(AMapLocation.NO_PERMISSION));
            stopLocation();
        }
    }

    private void deliver(AMapLocation location) {
        if (!started) {
            return;
        }
        if (option != null && option.onceLocation) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacksAndMessages(null);
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
