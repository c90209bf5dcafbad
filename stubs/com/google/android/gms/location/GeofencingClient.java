/*
 * Stand-in for Google Play services' GeofencingClient (stubs/). It keeps the app's circular
 * fences, watches the GPS provider of Android's LocationManager and sends the fences' PendingIntent
 * with an ENTER or EXIT event (read back by GeofencingEvent) when a fix changes a fence's state.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    /** The fences of every client, by their PendingIntent, as Play services keeps them. */
    private static final List<Registration> registrations = new ArrayList<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        Registration registration;
        synchronized (registrations) {
            registration = find(pendingIntent);
            if (registration == null) {
                registration = new Registration(pendingIntent);
                registrations.add(registration);
                // Fixes come from the GPS provider alone, whereas Play services watches fences
                // with its own location sources.
                locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f,
                        registration, Looper.getMainLooper());
            }
        }
        Location last = locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        ArrayList<String> entered = new ArrayList<>();
        synchronized (registration) {
            for (Geofence geofence : request.geofences) {
                CircularGeofence fence = (CircularGeofence) geofence;
                boolean inside = last != null && fence.contains(last);
                // Fences are keyed by object, so a fence added again with an old request id sits
                // beside the old one, whereas Play services replaces it.
                registration.inside.put(fence, inside);
                if (inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                        && (fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.add(fence.requestId);
                }
            }
        }
        registration.send(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
        // The task always succeeds here, whereas Play services can fail it, for example without
        // location permission or when geofencing is unavailable.
        return new Task<Void>(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (registrations) {
            Registration registration = find(pendingIntent);
            if (registration != null) {
                registrations.remove(registration);
                locationManager().removeUpdates(registration);
            }
        }
        return new Task<Void>(null);
    }

    private Registration find(PendingIntent pendingIntent) {
        for (Registration registration : registrations) {
            if (registration.context == context && registration.pendingIntent.equals(pendingIntent)) {
                return registration;
            }
        }
        return null;
    }

    private final class Registration implements android.location.LocationListener {
        final Context context = GeofencingClient.this.context;
        final PendingIntent pendingIntent;
        final Map<CircularGeofence, Boolean> inside = new HashMap<>();

        Registration(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
        }

        @Override
        public void onLocationChanged(Location location) {
            ArrayList<String> entered = new ArrayList<>();
            ArrayList<String> exited = new ArrayList<>();
            synchronized (this) {
                for (Map.Entry<CircularGeofence, Boolean> entry : inside.entrySet()) {
                    CircularGeofence fence = entry.getKey();
                    boolean now = fence.contains(location);
                    if (now == entry.getValue()) {
                        continue;
                    }
                    entry.setValue(now);
                    int transition = now ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    if ((fence.transitionTypes & transition) != 0) {
                        (now ? entered : exited).add(fence.requestId);
                    }
                }
            }
            send(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
            send(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
        }

        void send(int transition, ArrayList<String> requestIds) {
            if (requestIds.isEmpty()) {
                return;
            }
            Intent event = new Intent();
            event.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            event.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds);
            try {
                pendingIntent.send(context, 0, event);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }
}
