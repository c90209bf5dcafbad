package app.ads.collector;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import jp.co.melvono.ads.AdsSdk;
import jp.co.melvono.ads.AdsSdkJobService;

public class JobConnectionListener implements GoogleApiClient.ConnectionCallbacks
{
    public final AdsSdkJobService service;
    
    public JobConnectionListener(AdsSdkJobService service)
    {
        this.service = service;
    }
    
    @Override
    public void onConnected(Bundle bundle)
    {
        // Existing geofences are removed before the new request; JobResponseListener registers the
        // replacements when the response arrives.
        service.geofenceManager.removeGeofences(0);
        AdsSdk.collectAroundLocation(service, new JobResponseListener(service));
    }
    
    @Override
    public void onConnectionSuspended(int cause) {}
}
