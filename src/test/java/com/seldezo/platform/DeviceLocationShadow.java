package com.seldezo.platform;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Test environment (a test's Config): LocationManager as a device answers a request for location updates, which it
 * refuses (SecurityException) while the app holds neither location permission; Robolectric's shadow takes it.
 */
@Implements(LocationManager.class)
public class DeviceLocationShadow extends ShadowLocationManager {
    @Implementation
    @Override
    protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        Context context = RuntimeEnvironment.getApplication();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("\"" + provider + "\" location provider requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.");
        }
        super.requestLocationUpdates(provider, minTime, minDistance, listener);
    }
}
