/*
 * Unit-tests the app's React Native bridge modules under Robolectric. Each test takes a module
 * from its package's createNativeModules, calls it with an Answer in place of the JavaScript
 * promise, and checks the recorded outcome. It also checks side effects seen through shadows, such
 * as started activities and broadcasts. createContext gives every test a new
 * ReactApplicationContext over the app.
 */
package jp.co.velrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import alarm.YakuodoAlarmModule;
import alarm.YakuodoAlarmPackage;
import app.ads.collector.ValueSanitizer;
import idfa.IDFA;
import idfa.IDFAPackage;
import jp.co.melvono.ads.SdkTestBase;
import jp.co.melvono.ads.banner.AdsBannerView;
import rennovel.RennoVelModule;
import rennovel.RennoVelPackage;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReactModulesTest extends SdkTestBase {
    private ReactApplicationContext react;

    /** Records what JavaScript would get back. */
    static class Answer extends PromiseImpl {
        /**
         * Only the latest outcome is kept, since each resolve or reject overwrites it, so one
         * Answer can be reused across calls.
         */
        Object value;

        Answer() {
            super(null, null);
        }

        @Override
        public String toString() {
            // Fixed text, so ShopAppExample's printed call lines show this argument as "promise".
            return "promise";
        }

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(Throwable error) {
            // The error itself is kept, so a test can check its type.
            value = error;
        }

        @Override
        public void reject(String code, String message) {
            value = code;
        }
    }

    @Before
    public void createContext() {
        react = new ReactApplicationContext(app);
    }

    @Test
    public void alarmModuleAnswersAndAsksForExactAlarms() {
        YakuodoAlarmModule module = (YakuodoAlarmModule) new YakuodoAlarmPackage().createNativeModules(react).get(0);
        // This shadow state is static and is set before each query, so the module sees false first
        // and then true.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Answer answer = new Answer();
        module.canScheduleExactAlarms(answer);
        assertEquals(false, answer.value);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        module.canScheduleExactAlarms(answer);
        assertEquals(true, answer.value);
        module.requestScheduleExactAlarmsPermission(answer);
        // The answer still held true, so null shows the request resolved with null.
        assertEquals(null, answer.value);
        // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which the assert two
        // lines down checks.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void idfaGivesTheAdvertisingIdUnlessLimitedAndRejectsOnError() {
        IDFA idfa = (IDFA) new IDFAPackage().createNativeModules(react).get(0);
        assertEquals("PTRIDFA", idfa.getName());
        Answer answer = new Answer();
        idfa.getIDFA(answer);
        assertEquals(ValueSanitizer.getAdvertisingId(app), answer.value);
        assertEquals(36, ((String) answer.value).length());
        app.getSharedPreferences("gms_stub_advertising_id", 0).edit().putBoolean("limit_ad_tracking", true).commit();
        idfa.getIDFA(answer);
        assertEquals("", answer.value);
        ContextWrapper broken = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returning itself keeps a module that switches to the application context on this
                // wrapper, so it still reaches the throwing store below.
                return this;
            }

            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                throw new IllegalStateException("no store");
            }
        };
        new IDFA(new ReactApplicationContext(broken)).getIDFA(answer);
        assertTrue(answer.value instanceof IllegalStateException);
    }

    @Test
    public void rennoVelTellsWhetherBatteryOptimizationIsIgnored() {
        RennoVelModule module = (RennoVelModule) new RennoVelPackage().createNativeModules(react).get(0);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertTrue(module.isIgnoreBatteryOptimization());
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        assertEquals(false, module.isIgnoreBatteryOptimization());
    }

    @Test
    public void shopSdkPackageBridgesTheSdkAndTheBanner() throws Exception {
        RNShopSdkPackage sdkPackage = new RNShopSdkPackage();
        RNShopSdkModule module = (RNShopSdkModule) sdkPackage.createNativeModules(react).get(0);
        assertEquals("RNShopSdk", module.getName());
        ViewManager manager = sdkPackage.createViewManagers(react).get(0);
        assertEquals("RNBannerView", manager.getName());
        // The three nulls give the view no initial props, state or JS responder handler.
        View view = manager.createView(1, new ThemedReactContext(react, app), null, null, null);
        assertTrue(((ReactBannerView) view).bannerView instanceof AdsBannerView);
        module.saveMemberCode("M001");
        Answer answer = new Answer();
        module.getUserAds(answer);
        drain();
        assertEquals("B001", new JSONObject((String) answer.value).getString("ads_id"));
        // Receiving the ads also sent this broadcast, the first one in this test.
        assertEquals(AdsBannerView.RECEIVED_MESSAGE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        module.hasPendingAd(answer);
        assertEquals(false, answer.value);
    }
}
