/*
 * Holds one shop's circular geofence (shop id, name, address, center and radius in meters) and
 * renders it as JSON or as a readable string. GeofenceManager uses the JSON as each geofence's
 * request id.
 */
package app.ads.collector;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceItem {
        public String shopId;
        public String name;
        public String address;
        public LatLng latLng;
        public int radius;
        public boolean active;

        public GeofenceItem() {}

public GeofenceItem(String shopId, String name, String address, LatLng latLng, int radius, boolean active) {
        this.shopId = shopId;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.radius = radius;
        this.active = false;
        }

/**
 * The JSON carries only the shop id under the key "shopID", plus radius, lat and lng; name,
 * address and active are left out. latLng must be set, because only JSONException is caught here.
 */
public String toJson() {
        JSONObject obj = new JSONObject();
        try {
        obj.put("shopID", shopId);
        obj.put("radius", radius);
        obj.put("lat", latLng.latitude);
        obj.put("lng", latLng.longitude);
        } catch (JSONException e) { e.printStackTrace(); }
        return obj.toString();
        }

@Override
public String toString() {
        return "GeofenceItem{" +
        "shopID='" + shopId + '\'' +
        ", name='" + name + '\'' +
        ", address='" + address + '\'' +
        ", latLng=" + latLng +
        ", radius=" + radius +
        '}';
        }
        }
