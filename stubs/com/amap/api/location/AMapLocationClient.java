// Stand-in for the AMap location SDK (not served): hands on to Android's own LocationManager. While
// started, every option interval the newest last-known position of the enabled providers is passed
// to the listener (and each update the providers send at once); with no provider on, or no
// permission, an error code is passed instead. Nothing goes over the network.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            deliver(AMapLocation.fromFix(context, fix));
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

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver(locate());
            if (started) {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = manager();
        if (manager != null) {
            try {
                for (String provider : manager.getProviders(true)) {
                    // the passive provider would only hand on the same fixes a second time
                    if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                        manager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
                    }
                }
            } catch (SecurityException e) {
                // no permission: locate() reports it
            }
        }
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
        LocationManager manager = manager();
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    /** Stops locating and drops the listener; the client is not used again. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix, an error, or null while the enabled providers have no fix yet. */
    private AMapLocation locate() {
        LocationManager manager = manager();
        if (manager == null) {
            return AMapLocation.error(AMapLocation.ERROR_NO_PROVIDER, "no location service");
        }
        try {
            List<String> providers = manager.getProviders(true);
            Location best = null;
            boolean sourceOn = false;
            for (String provider : providers) {
                // the passive provider only relays other providers' fixes: it is no source of its own
                sourceOn |= !LocationManager.PASSIVE_PROVIDER.equals(provider);
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
            if (best != null) {
                return AMapLocation.fromFix(context, best);
            }
            return !sourceOn ? AMapLocation.error(AMapLocation.ERROR_NO_PROVIDER, "no location provider is on") : null;
        } catch (SecurityException e) {
            return AMapLocation.error(AMapLocation.ERROR_PERMISSION, "location permission missing");
        }
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener target = listener;
        if (location != null && started && target != null) {
            target.onLocationChanged(location);
        }
    }
}
