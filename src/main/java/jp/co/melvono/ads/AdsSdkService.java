/*
 * Runs as a started Android service that cannot be bound. It owns a Google Play location client
 * and a background handler thread, and tracks the device against a list of circular geofences.
 * onCreate builds and connects the client, registers a connection listener given this service, and
 * starts the thread. onDestroy stops updates, disconnects, quits the thread and nulls each field.
 * The static helpers take the service as an argument: one starts a nearby-location request whose
 * response goes to a listener built with the service, and the other reports geofence enter and
 * exit changes for a location.
 */
package jp.co.melvono.ads;

import app.ads.collector.GeofenceItem;
import app.ads.collector.ServiceConnectionListener;
import app.ads.collector.ServiceResponseListener;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * SDK service class.
 */
public class AdsSdkService extends Service {
    /**
     * The client of Google location service.
     */
    public GoogleApiClient googleApiClient = null;
    /**
     * The location listener.
     */
    public LocationListener locationListener = null;
    /**
     * The set of geofence.
     */
    public ArrayList<GeofenceItem> geofences = new ArrayList<GeofenceItem>();
    /**
     * The listener thread.
     */
    public HandlerThread listenerThread = null;
    /**
     * The last location get from Google location service.
     */
    public Location lastLocation = null;
    /**
     * The get_store_distance of the last response in metres, -1 at start.
     */
    public int storeDistance = -1;

    public static final int NO_FLAGS = 0;

    /**
     * Keeps the base class's start behaviour, which for Service asks for a sticky restart, so the
     * system may recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning null means clients cannot bind, so the service only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        /* Init Play Service API. */
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .build();

            // Connecting is asynchronous, so registering the callbacks just after still works,
            // because callbacks added to an already connected client are called at once.
            googleApiClient.connect();
            ServiceConnectionListener connectionListener = new ServiceConnectionListener(this);
            googleApiClient.registerConnectionCallbacks(connectionListener);
        }

        if (listenerThread == null) {
            /* Start listener thread. */
            listenerThread = new HandlerThread("ListenerThread", Process.THREAD_PRIORITY_BACKGROUND);
            // The thread gets its own Looper at background priority and lives until onDestroy
            // quits it.
            listenerThread.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (googleApiClient != null) {
            /* Stop location listener. */
            if (locationListener != null) {
                // Updates must be removed while the client is still set, before it is disconnected
                // below.
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
                locationListener = null;
            }

            /* Disconnect GoogleApiClient */
            if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                try {
                    // Any exception from disconnect is swallowed so that the thread below is still
                    // stopped.
                    googleApiClient.disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }
            googleApiClient = null;
        }

        if (listenerThread != null) {
            /* Stop listener thread. */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely, available from API 18, first runs messages that are already due,
                // while quit on older versions drops all pending messages.
                listenerThread.quitSafely();
            } else {
                listenerThread.quit();
            }
            listenerThread = null;
        }
    }

    public static void startLocationCollection(AdsSdkService service) {
        // The response is routed to a listener constructed with this service.
        AdsSdk.collectAroundLocation(service, new ServiceResponseListener(service));
    }

    /**
     * Each item keeps its own active flag, so a trigger is sent only when the state changes. With
     * radius 200 and an inactive item, a distance of 150 sends enter (1) and sets active, a second
     * 150 sends nothing, and 250 then sends exit (0). A distance equal to the radius counts as
     * inside. Changing the shared list during this loop would throw
     * ConcurrentModificationException.
     */
    public static void checkGeofences(AdsSdkService service, Location targetLocation) {
        for (GeofenceItem item : service.geofences) {
            /* Get position of center point. */
            Location item_point = new Location("");
            item_point.setLatitude(item.latLng.latitude);
            item_point.setLongitude(item.latLng.longitude);
            // distanceTo returns metres, so radius is compared in metres.
            float distance = targetLocation.distanceTo(item_point);

            /* If in geofence. */
            if (item.active == false && distance <= item.radius) {
                /* Mark as active. */
                item.active = true;

                /* Send trigger to server. */
                AdsSdk.postGeoFenceTransitionTrigger(service.getApplicationContext(), item.shopId, item.radius, 1);
                continue;
            }

            /* If out geofence. */
            if (item.active == true && distance > item.radius) {
                /* Mark as inactive. */
                item.active = false;

                /* Send trigger to server. */
                AdsSdk.postGeoFenceTransitionTrigger(service.getApplicationContext(), item.shopId, item.radius, 0);
                continue;
            }
        }
    }
}
