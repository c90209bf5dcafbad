/*
 * Lets React Native JavaScript check synchronously whether the app is exempt from battery
 * optimization.
 */
package rennovel;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RennoVelModule extends ReactContextBaseJavaModule  {

    ReactApplicationContext context;

    public RennoVelModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    /**
     * Because the method blocks, the result returns directly to JavaScript rather than through a
     * promise.
     */
    @ReactMethod (isBlockingSynchronousMethod = true)
    public boolean isIgnoreBatteryOptimization() {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        // Before API 23 there is no battery optimization to be exempt from, so the app is reported
        // as exempt.
        return true;
    }

    @Override
    public String getName() {
        return "RennoVelModule";
    }
}
