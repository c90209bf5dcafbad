package app.ads.collector;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

import jp.co.melvono.ads.AdsSdk;
import jp.co.melvono.ads.AdsSdkService;

public class ServiceLocationListener implements LocationListener {

    public final AdsSdkService service;

    public ServiceLocationListener(AdsSdkService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix, or a move of at least storeDistance metres while it is positive, becomes
        // lastLocation and triggers a new request. With storeDistance 0, later fixes only recheck
        // geofences.
        if (service.lastLocation == null) {
            service.lastLocation = location;
        } else if (service.storeDistance > 0 &&
                service.lastLocation.distanceTo(location) >= service.storeDistance) {
            service.lastLocation = location;
        } else {
            AdsSdkService.checkGeofences(service, location);
            return;
        }
        AdsSdk.collectAroundLocation(service, new ServiceResponseListener(service));
    }
}
