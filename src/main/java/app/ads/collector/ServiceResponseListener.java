package app.ads.collector;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.Comparator;

import jp.co.melvono.ads.AdsSdkService;
import jp.co.melvono.ads.DataSenderListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the same response as JobResponseListener but fills service.geofences and checks them
 * against lastLocation instead of registering them.
 */
public class ServiceResponseListener implements DataSenderListener {

    public final AdsSdkService service;

    public ServiceResponseListener(AdsSdkService service) {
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
            // Cleared only after a true status; a JSONException from here on leaves the list
            // partly rebuilt and skips the check.
            service.geofences.clear();
            service.storeDistance = json.getInt("get_store_distance");
            JSONArray array = json.getJSONArray("listLocations");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String shopId = item.getString("shop_id");
                String shopName = item.getString("name");
                String shopAddress = item.getString("address");
                JSONObject jsonLoc = item.getJSONObject("location");
                JSONArray radiusArray = item.getJSONArray("push_noti_radius");
                // One non-visit item per notification radius plus one visit item per shop, so
                // radii [100, 500] give three items.
                for (int j = 0; j < radiusArray.length(); j++) {
                    service.geofences.add(new GeofenceItem(
                            shopId, shopName, shopAddress,
                            new LatLng(jsonLoc.getDouble("lat"), jsonLoc.getDouble("long")),
                            radiusArray.getInt(j), false));
                }
                service.geofences.add(new GeofenceItem(
                        shopId, shopName, shopAddress,
                        new LatLng(jsonLoc.getDouble("lat"), jsonLoc.getDouble("long")),
                        item.getInt("visit_store_radius"), true));
            }
            // Largest radius first, before checkGeofences runs.
            Collections.sort(service.geofences, new Comparator<GeofenceItem>() {
                @Override
                public int compare(GeofenceItem o1, GeofenceItem o2) {
                    return Integer.compare(o2.radius, o1.radius);
                }
            });
            AdsSdkService.checkGeofences(service, service.lastLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int code) {
        // A failed request restarts location collection.
        AdsSdkService.startLocationCollection(service);
    }

}
