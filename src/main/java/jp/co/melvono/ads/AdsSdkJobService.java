/*
 * Job service that owns the location machinery for background updates. onStartJob lazily builds a
 * geofence manager, a Play services location client and a background handler thread. onStopJob
 * tears these down and nulls them, so the next start rebuilds them. startLocationUpdates, given a
 * started service, replaces any registered location listener with a new one whose callbacks arrive
 * on that handler thread. Helper listeners receive the service itself, so these public fields are
 * state they can reach.
 */
package jp.co.melvono.ads;

import app.ads.collector.GeofenceItem;
import app.ads.collector.GeofenceManager;
import app.ads.collector.JobConnectionListener;
import app.ads.collector.JobLocationListener;
import app.ads.collector.LocationErrorCode;
import app.ads.collector.LocationException;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Process;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class AdsSdkJobService extends JobService {

    public GeofenceManager geofenceManager = null;
    public GoogleApiClient googleApiClient = null;

    /**
     * Reset to 0 each time startLocationUpdates runs.
     */
    public int locationCount;
    public LocationRequest locationRequest = null;
    public LocationListener locationListener = null;

    public ArrayList<GeofenceItem> pendingLocations = new ArrayList<>();
    public HandlerThread listenerThread = null;

    public int storeDistance = -1;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts location updates of the device with the given smallest displacement
     *
     * @param service        the job service whose location state is updated
     * @param distanceFilter smallest displacement in meters
     * @throws LocationException
     */
    public static void startLocationUpdates(AdsSdkJobService service, float distanceFilter) throws LocationException {
        try {
            // The count is reset to 0 each time updates are restarted.
            service.locationCount = 0;
            // The interval is in milliseconds, so updates are requested as often as possible,
            // gated by the smallest displacement in meters.
            service.locationRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setSmallestDisplacement(distanceFilter)
                    .setInterval(16);
            // Removing the old listener first keeps only one listener registered, so restarting
            // with a new distance filter does not double the callbacks.
            if (service.locationListener != null)
                LocationServices.FusedLocationApi.removeLocationUpdates(service.googleApiClient, service.locationListener);
            service.locationListener = new JobLocationListener(service);
            // Passing the handler thread's looper delivers callbacks on that thread rather than on
            // the main thread.
            LocationServices.FusedLocationApi.requestLocationUpdates(service.googleApiClient,
                    service.locationRequest, service.locationListener, service.listenerThread.getLooper());
        } catch (Exception e) {
            throw new LocationException(LocationErrorCode.LOCATION_FAILED, e);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Each resource is created only if absent, so a second start without a stop reuses the
        // existing ones.
        if ( geofenceManager == null ) {
            geofenceManager = new GeofenceManager( this );
        }

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).
                    addApi(LocationServices.API).build();
            googleApiClient.connect();
            googleApiClient.registerConnectionCallbacks( new JobConnectionListener( this ) );
        }

        if (listenerThread == null) {
            listenerThread = new HandlerThread("ListenerThread", Process.THREAD_PRIORITY_BACKGROUND);
            listenerThread.start();
        }

        // Returning true tells JobScheduler that work continues after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if ( geofenceManager != null ) {
            try {
                // Geofence removal errors are ignored so that the rest of the teardown still runs.
                geofenceManager.removeGeofences( 0 );
            } catch ( Exception e ) {

            }
            geofenceManager = null;
        }

        // Each teardown step has its own catch, so one failure cannot skip the later steps.
        // Nulling each field lets onStartJob rebuild it.
        if (googleApiClient != null) {
            try {
                if (locationListener != null) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
                    locationListener = null;
                }
            } catch (Exception ne) {

            }

            if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                try {
                    googleApiClient.disconnect();
                } catch (Exception ne) {

                }
            }
            googleApiClient = null;
        }

        if (listenerThread != null) {
            // quitSafely, available from API 18, lets already queued messages finish first,
            // whereas quit drops them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                listenerThread.quitSafely();
            } else {
                listenerThread.quit();
            }
            listenerThread = null;
        }
        // Returning true asks JobScheduler to reschedule the job after a system stop.
        return true;
    }
}
