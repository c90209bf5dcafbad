/*
 * Registers shop geofences with Google Play services so that enter and exit events reach
 * GeofenceBroadcastReceiver. Callers first turn GeofenceItems into Geofence objects with
 * buildGeofences, then register that list with addGeofences or unregister it with removeGeofences.
 * Both of those calls go through the one PendingIntent cached by getPendingIntent. The geofences
 * list and pendingIntent are state shared across these calls.
 */
package app.ads.collector;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

import jp.co.melvono.ads.GeofenceBroadcastReceiver;

public class GeofenceManager {

    /**
     * Each buildGeofences call replaces this list rather than appending to it, and addGeofences
     * registers whatever it holds.
     */
    public ArrayList<Geofence> geofences;
    public GeofencingClient geofencingClient = null;
    public Context context;
    public PendingIntent pendingIntent = null;

    public GeofenceManager (Context context) {
        geofencingClient = LocationServices.getGeofencingClient(context);
        this.context = context;
    }

    public void buildGeofences(ArrayList<GeofenceItem> items) {
        geofences = new ArrayList<Geofence>();
        for(GeofenceItem item : items) {
            // The request id is the item's JSON, so a triggered geofence gives the receiver its
            // shop id, radius and center without another lookup. Regions never expire and report
            // both entering and exiting.
            geofences.add(new Geofence.Builder().setRequestId(item.toJson()).setCircularRegion(
                    item.latLng.latitude, item.latLng.longitude, item.radius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }
    }

    public void addGeofences(int requestCode) {
        try {
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            // Makes an enter event fire at once for any region the device is already inside at
            // registration time.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            builder.addGeofences(geofences);
            geofencingClient.addGeofences(builder.build(), getPendingIntent(requestCode)).
                    addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override public void onSuccess(Void aVoid) {
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override public void onFailure(Exception e) {
                    e.printStackTrace(); }
            });
        } catch (SecurityException e) { e.printStackTrace(); }
    }

    public void removeGeofences(int requestCode) {
        // Removes every geofence registered with the cached PendingIntent, not only those from the
        // last build.
        try { geofencingClient.removeGeofences(getPendingIntent(requestCode)).
                addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override public void onSuccess(Void aVoid) {
                    }}).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace(); } });
        } catch (SecurityException e) { e.printStackTrace(); }
    }

    public final PendingIntent getPendingIntent(int requestCode) {
        // The first requestCode fixes the intent. Later calls return the cached one whatever code
        // they pass, so add and remove always share it.
        if (pendingIntent != null) return pendingIntent;
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT); return pendingIntent; }
}
