/*
 * Fetches one device location synchronously through Google Play services' GoogleApiClient, with
 * separate time limits for connecting, checking settings and waiting for a fix. getLocation drives
 * the sequence: it connects, verifies the settings with checkLocationSettings, waits in
 * requestLocation for a fix delivered on a background HandlerThread, then disconnects and stops
 * the thread. These calls block, so getLocation must run off the main thread.
 */
package app.ads.collector;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class LocationFetcher {
    /**
     * All three limits are in milliseconds.
     */
    public final long connectTimeoutMs;
    public final long settingsTimeoutMs;
    public final long locationTimeoutMs;
    public GoogleApiClient apiClient;
    public LocationRequest locationRequest;

    public LocationFetcher(Context context, long connectTimeoutMs, long settingsTimeoutMs,
                           long locationTimeoutMs) { this.connectTimeoutMs = connectTimeoutMs;
        this.settingsTimeoutMs = settingsTimeoutMs; this.locationTimeoutMs = locationTimeoutMs;
         buildGoogleApiClient(context); createLocationRequest(); }

    /**
     * Asks for a single high-accuracy fix; with setNumUpdates(1), the listener in requestLocation
     * fires at most once.
     */
    public final void createLocationRequest() { locationRequest = new LocationRequest()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setSmallestDisplacement(0)
            .setInterval(16).setFastestInterval(16).setNumUpdates(1); }

    public final void buildGoogleApiClient(Context context) { apiClient = new
            GoogleApiClient.Builder(context).addApi(LocationServices.API).build(); }

    public final void checkLocationSettings() throws LocationException {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest).build(); PendingResult<LocationSettingsResult>
                result = LocationServices.SettingsApi.checkLocationSettings(apiClient, request);
        // Any non-success status, such as location being switched off, becomes LOCATION_DISABLED
        // carrying the status code.
        LocationSettingsResult settingsResult = result.await(settingsTimeoutMs,
                TimeUnit.MILLISECONDS); if (!settingsResult.getStatus().isSuccess()) { throw new
                LocationException(LocationErrorCode.LOCATION_DISABLED, "Location Settings are not satisfied. Status Code:" +
                        settingsResult.getStatus().getStatusCode()); }
    }

    public final Location requestLocation(final Looper handlerLooper) throws InterruptedException {
        // The latch and the reference carry the one update from the listener thread back to this
        // waiting thread.
        final CountDownLatch latch = new CountDownLatch(1); final AtomicReference<Location> result =
                new AtomicReference<>();
        LocationListener listener = new LocationListener() {
            @Override public void onLocationChanged(Location location) {
                result.set(location);
                latch.countDown(); }
        };
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                locationRequest, listener, handlerLooper); try {
            // Poll in 100 ms steps until the location timeout is used up
            final long waitingTime = locationTimeoutMs / 100; for (int i = 0; i < waitingTime; i++) {
                // Each round first returns the cached last location when the provider reports it
                // available, which can end the wait before any fresh update arrives; otherwise it
                // waits up to 100 ms for the listener. A 5000 ms limit gives 50 rounds, and a
                // limit under 100 ms gives none.
                LocationAvailability availability= LocationServices.FusedLocationApi.
                        getLocationAvailability(apiClient);
                if (availability != null && availability.isLocationAvailable()) {
                    Location l = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                    if (l != null) return l;
                } if (latch.await(100, TimeUnit.MILLISECONDS))
                    return result.get(); }
            } finally { LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener); }
            // Reached once the rounds run out. The result may be null, which getLocation turns
            // into a timeout, and updates were already removed by the finally block.
            return LocationServices.FusedLocationApi.getLastLocation(apiClient); }

    public Location getLocation() throws LocationException {
        HandlerThread listenerThread = new HandlerThread("ListenerThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        // The thread is started before connecting so that its Looper exists for requestLocation.
        // The outer finally stops it, using quitSafely on API 18 and up so that already queued
        // messages still run.
        Location location = null; try { listenerThread.start();
            ConnectionResult connectionResult = apiClient.blockingConnect(
                    connectTimeoutMs, TimeUnit.MILLISECONDS);
            // These LocationExceptions, and the ones below, are caught by the outer catch and
            // rethrown as LOCATION_FAILED with the original as the cause.
            if (!connectionResult.isSuccess()) {
                if (connectionResult.getErrorCode() == ConnectionResult.TIMEOUT) {
                    throw new LocationException(LocationErrorCode.LOCATION_TIMEOUT, "Google Play Services connection timeout.");
                } else throw new LocationException(LocationErrorCode.LOCATION_FAILED, "Google Play Services connection error." +
                        " Status code:" + connectionResult.getErrorCode());
                }
            // The disconnect runs whether the settings check or the location step fails, so the
            // client is released on every path.
            try { checkLocationSettings();
                location = requestLocation(listenerThread.getLooper()); if (location == null)
                    throw new LocationException(LocationErrorCode.LOCATION_TIMEOUT, "Location update request timeout."); }
            finally { if (apiClient.isConnected() || apiClient.isConnecting())
                try { apiClient.disconnect(); } catch (Exception ignored) { } } }
        catch (Exception e) { throw new LocationException(LocationErrorCode.LOCATION_FAILED, e); }
        finally { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) listenerThread.quitSafely(); else listenerThread.quit(); }
        // Non-null here, since a null fix was turned into an exception above.
        return location; }

}
