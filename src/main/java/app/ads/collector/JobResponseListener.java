package app.ads.collector;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.Comparator;

import jp.co.melvono.ads.AdsSdkJobService;
import jp.co.melvono.ads.DataSenderListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds the job service's pending geofence list from a collectAroundLocations response, hands
 * it to the geofence manager and restarts location updates.
 */
public class JobResponseListener implements DataSenderListener {

    public final AdsSdkJobService service;

    public JobResponseListener(AdsSdkJobService service) {
        this.service = service;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            boolean status = json.getBoolean("status");
            if (!status) {
                return;
            }
            // Cleared only after a true status, so a false status keeps the old list; a
            // JSONException from here on leaves the list partly rebuilt, skips the geofence
            // manager calls and restarts location updates as a failed request does.
            service.pendingLocations.clear();
            service.storeDistance = json.getInt("get_store_distance");
            JSONArray array = json.getJSONArray("listLocations");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String shopId = item.getString("shop_id");
                String shopName = item.getString("name");
                String shopAddress = item.getString("address");
                JSONObject jsonLoc = item.getJSONObject("location");
                JSONArray radiusArray = item.getJSONArray("push_noti_radius");
                // One non-visit item per notification radius, then one visit item per shop, so a
                // shop with radii [100, 500] yields three items.
                for (int j = 0; j < radiusArray.length(); j++) {
                    service.pendingLocations.add(new GeofenceItem(
                            shopId, shopName, shopAddress,
                            new LatLng(jsonLoc.getDouble("lat"), jsonLoc.getDouble("long")),
                            radiusArray.getInt(j), false));
                }
                service.pendingLocations.add(new GeofenceItem(
                        shopId, shopName, shopAddress,
                        new LatLng(jsonLoc.getDouble("lat"), jsonLoc.getDouble("long")),
                        item.getInt("visit_store_radius"), true));
            }
            // Largest radius first.
            Collections.sort(service.pendingLocations, new Comparator<GeofenceItem>() {
                @Override
                public int compare(GeofenceItem o1, GeofenceItem o2) {
                    return Integer.compare(o2.radius, o1.radius);
                }
            });
            service.geofenceManager.buildGeofences(service.pendingLocations);
            service.geofenceManager.addGeofences(0);
            // The get_store_distance value just stored is passed on.
            AdsSdkJobService.startLocationUpdates(service, service.storeDistance);
        } catch (JSONException e) {
            e.printStackTrace();
            onFailed(0);
        } catch (LocationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int code) {
        try {
            // After a failed request, updates restart with 0.
            AdsSdkJobService.startLocationUpdates(service, 0.0F);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
