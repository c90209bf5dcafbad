package app.ads.collector;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

import jp.co.melvono.ads.AdsSdk;
import jp.co.melvono.ads.AdsSdkJobService;

public class JobLocationListener implements LocationListener {

    public final AdsSdkJobService service;

    public JobLocationListener(AdsSdkJobService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only every second fix triggers a refresh: the counter goes to 1, then to 2, which clears
        // geofences, requests new locations and resets it to 0.
        if (++service.locationCount > 1) {
            service.geofenceManager.removeGeofences(0);
            AdsSdk.collectAroundLocation(service, new JobResponseListener(service));
            service.locationCount = 0;
        }
    }
}
