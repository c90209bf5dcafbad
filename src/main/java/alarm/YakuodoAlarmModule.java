/*
 * Exposes to JavaScript, as a React Native module, a check of whether the app may schedule exact
 * alarms and a way to open the system screen where the user grants that permission. Both methods
 * answer through a Promise and use the ReactApplicationContext kept at construction.
 */
package alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class YakuodoAlarmModule extends ReactContextBaseJavaModule {
    /**
     * Also returned by getName, so it is the name JavaScript uses to look up this module.
     */
    private final String TAG = "YakuodoAlarmModule";
    ReactApplicationContext context;

    public YakuodoAlarmModule(ReactApplicationContext reactContext) {
        context = reactContext;
    }

    @ReactMethod
    public void canScheduleExactAlarms(Promise promise){
        try {
            // Below API 31 this resolves true without asking AlarmManager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
                promise.resolve(true);
                return;
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            boolean canScheduleExactAlarms = alarmManager.canScheduleExactAlarms();
            promise.resolve(canScheduleExactAlarms);
        }
        catch(Exception e){
            // A thrown exception is reported as false rather than as a rejection, so JavaScript
            // always receives a boolean.
            promise.resolve(false);
        }

    }

    @ReactMethod
    public void requestScheduleExactAlarmsPermission(Promise promise){
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        // The context is not an Activity, so the settings screen has to be started in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Resolves as soon as the screen is launched, not after the user decides, so callers
        // re-check with canScheduleExactAlarms afterwards.
        promise.resolve(null);
    }

    @Override
    public String getName() {
        return TAG;
    }
}
