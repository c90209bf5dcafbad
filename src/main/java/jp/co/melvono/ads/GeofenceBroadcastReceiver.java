/*
 * Forwards every received intent unchanged to GeofenceTransitionsJobIntentService.enqueueWork, so
 * the geofence work runs in that service instead of inside onReceive.
 */
package jp.co.melvono.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of GeofenceManager's PendingIntent; hands each geofence event to the job intent service.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceTransitionsJobIntentService.enqueueWork(context, intent);
    }
}
