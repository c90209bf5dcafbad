package jp.co.melvono.ads;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns platform geofence events into enter/exit triggers for each fence's shop.
 */
public class GeofenceTransitionsJobIntentService extends JobIntentService {

    @Override
    public void onHandleWork(Intent intent) {
        // Handling errors
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An event with an error posts no trigger and is not described.
        if (event.hasError()) {
            return;
        }

        // Retrieve GeofenceTransition
        int geofenceTransition = event.getGeofenceTransition();

        // Get the geofences that were triggered. A single event can trigger multiple geofences.
        List<Geofence> triggeringGeofences = event.getTriggeringGeofences();

        // Post a trigger for each triggered geofence.
        for (Geofence item : triggeringGeofences) {
            int radius = 0;
            String shopId = null;

            try {
                // The request id is expected to be a JSON object, for example
                // {"shopID":"s1","lat":35.0,"lng":139.0,"radius":200}. Keys are read in order, so
                // a failure leaves later values at their defaults. A missing "lat" keeps shopId
                // but leaves radius at 0, and the trigger is still posted.
                JSONObject json = new JSONObject(item.getRequestId());
                shopId = json.getString("shopID");
                new LatLng(json.getDouble("lat"), json.getDouble("lng"));
                radius = json.getInt("radius");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /* If enter in geofence. */
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                AdsSdk.postGeoFenceTransitionTrigger(this, shopId, radius, 1);
            }
            /* If exit out geofence. */
            else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                AdsSdk.postGeoFenceTransitionTrigger(this, shopId, radius, 0);
            }
        }

        // Dwell and other transitions post nothing and are not described.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            describeTransition(geofenceTransition, triggeringGeofences);
        }
    }

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService needs one fixed job id per service class, so every enqueue for this
        // class uses 573.
        enqueueWork(context, GeofenceTransitionsJobIntentService.class, 573, intent);
    }

    /**
     * Gets transition details and returns them as a formatted string.
     *
     * @param geofenceTransition The ID of the geofence transition.
     * @param triggeringGeofences The geofence(s) triggered.
     * @return The transition details formatted as String.
     */
    public final String describeTransition(int geofenceTransition,
                                      List<Geofence> triggeringGeofences) {
        String transitionString;
        // Example result for an enter event with two fences: "Entered: idA, idB".
        switch(geofenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                transitionString = "Entered";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                transitionString = "Exited";
                break;
            default:
                transitionString = "Unknown Transition";
        }

        // Get the Ids of each geofence that was triggered.
        ArrayList<String> triggeringGeofencesIdsList = new ArrayList<String>();
        for (Geofence fence : triggeringGeofences) {
            triggeringGeofencesIdsList.add(fence.getRequestId());
        }
        String triggeringGeofencesIdsString = TextUtils.join(", ",
                triggeringGeofencesIdsList);

        return transitionString + ": " + triggeringGeofencesIdsString;
    }
}
