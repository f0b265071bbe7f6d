/*
 * Receives location callbacks from the LocationManager it is given and keeps a reference to the
 * BaseActivity that created it. Every message goes out through Logger under the "BaseActivity"
 * tag.
 */
package com.fenvidor.media.gifmaker;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.fenvidor.media.gifmaker.util.Logger;

/**
 * Only logs provider events. The first location fix unregisters this listener from
 * mLocationManager.
 */
class LocationUpdateListener implements LocationListener {
    final BaseActivity activity;
    /**
     * Must be the manager this listener was registered with, since removeUpdates is called on it.
     */
    private final LocationManager mLocationManager;

    LocationUpdateListener(BaseActivity baseActivity, LocationManager locationManager) {
        this.activity = baseActivity;
        this.mLocationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing before logging means later fixes are no longer delivered to this listener.
        mLocationManager.removeUpdates(this);
        Logger.logInfo("BaseActivity", " location 2 " + location);
    }

    @Override
    public void onStatusChanged(String provider, int status,
            Bundle extras) {
        Logger.logInfo("BaseActivity", " location onStatusChanged ");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.logInfo("BaseActivity", " location onProviderEnabled ");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.logInfo("BaseActivity", " location onProviderDisabled ");
    }
}
