/*
 * Stand-in for Google Play services' SettingsApi (stubs/): the settings are satisfied when the
 * device's GPS provider is enabled.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

public class SettingsApi {
    /** The status code for settings that the user has to change. */
    static final int RESOLUTION_REQUIRED = 6;

    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client,
                                                                      LocationSettingsRequest request) {
        return new PendingResult<LocationSettingsResult>() {
            @Override
            public LocationSettingsResult await(long time, TimeUnit unit) {
                // Ignores the timeout and the request, which Play services checks.
                boolean enabled = FusedLocationProviderApi.locationManager(client)
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                return new LocationSettingsResult(new Status(enabled ? 0 : RESOLUTION_REQUIRED));
            }
        };
    }
}
