/*
 * Exposes the device advertising ID to React Native JavaScript through a promise. When the user
 * has limited ad tracking, it resolves with an empty string instead of the ID.
 */
package idfa;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class IDFA extends ReactContextBaseJavaModule {
    public IDFA(ReactApplicationContext reactContext) {
        super(reactContext); 
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "PTRIDFA";
    } 

    @ReactMethod 
    public void getIDFA(Promise promise) {
        try{
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getReactApplicationContext());
            // An empty string, not a rejection, is the "no ID available" signal.
            if(adInfo==null || adInfo.isLimitAdTrackingEnabled()){
                promise.resolve("");
            }else{
                promise.resolve(adInfo.getId());
            }            
        }catch(Exception err){
            // Any lookup failure rejects the promise with the exception.
            promise.reject(err);
        }
    }
}
