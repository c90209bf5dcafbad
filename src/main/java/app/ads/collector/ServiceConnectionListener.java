package app.ads.collector;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import jp.co.melvono.ads.AdsSdkService;

public class ServiceConnectionListener implements GoogleApiClient.ConnectionCallbacks
{
    public final AdsSdkService service;
    
    public ServiceConnectionListener(AdsSdkService service)
    {
        this.service = service;
    }
    
    @Override
    public void onConnected(Bundle bundle)
    {
        try {
            // High accuracy, updates at least 3 m apart, 16 ms interval.
            LocationRequest request = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setSmallestDisplacement(3.0F).setInterval(16L);
            // Replace any previously registered listener
            LocationListener oldListener = service.locationListener;
            // Removing before re-requesting keeps a reconnect from leaving two listeners that both
            // send requests.
            if (oldListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(service.googleApiClient, oldListener);
            }
            service.locationListener = new ServiceLocationListener(service);
            // Callbacks run on the worker thread's looper, not the main thread.
            LocationServices.FusedLocationApi.requestLocationUpdates(service.googleApiClient, request, service.locationListener,
                    service.listenerThread.getLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onConnectionSuspended(int cause) {}
}
