/*
 * Exercises the app's native side as a runnable example rather than a strict test. It registers
 * the modules and view managers of four React packages by name and shows the RNBannerView in a
 * resumed Activity. It then calls methods through js(). Only the banner popup is asserted, and
 * every other result is only printed. The calls after saveMemberCode rely on the member code M001
 * it stores.
 */
package jp.co.velrezo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alarm.YakuodoAlarmPackage;
import idfa.IDFAPackage;
import jp.co.melvono.ads.SdkTestBase;
import rennovel.RennoVelPackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: does the host's part (React Native loads the packages, Android shows the activity)
 * against the ads server stand-in, then calls each module as the app's JavaScript would.
 * Run with: mvn -B test -Dtest=ShopAppExample
 */
public class ShopAppExample extends SdkTestBase {
    /**
     * Keyed by getName(), the name JavaScript uses, such as "PTRIDFA"; a later module with the
     * same name replaces the earlier one.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final Map<String, ViewManager> viewManagers = new HashMap<>();

    /** Calls a @ReactMethod by name, as the bridge does for JavaScript, and prints its result. */
    private Object js(String module, String method, Object... args) throws Exception {
        // Only public methods are searched, and the first with the name and @ReactMethod wins, so
        // overloads are not told apart; an unknown module name gives a NullPointerException here.
        for (Method candidate : modules.get(module).getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
                Object result = candidate.invoke(modules.get(module), args);
                drain();
                // When the last argument is an Answer, the method reports through it, so its value
                // is taken; otherwise the return value is used, such as
                // isIgnoreBatteryOptimization's boolean.
                Object answer = args.length > 0 && args[args.length - 1] instanceof ReactModulesTest.Answer
                        ? ((ReactModulesTest.Answer) args[args.length - 1]).value : result;
                System.out.println(module + "." + method + Arrays.toString(args) + " -> " + answer);
                return answer;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    @Test
    public void runTheShopApp() throws Exception {
        // Prints null if ads.host.url is not set.
        System.out.println("ads server stand-in at " + System.getProperty("ads.host.url"));
        ReactApplicationContext react = new ReactApplicationContext(app);
        List<ReactPackage> packages = Arrays.<ReactPackage>asList(new RNShopSdkPackage(), new IDFAPackage(),
                new RennoVelPackage(), new YakuodoAlarmPackage());
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(react)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(react)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
        System.out.println("native modules " + modules.keySet() + ", view managers " + viewManagers.keySet());

        // setup() takes the activity through create, start and resume, so the banner is attached
        // to a visible window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactBannerView view = (ReactBannerView) viewManagers.get("RNBannerView")
                .createView(1, new ThemedReactContext(react, activity), null, null, null);
        activity.setContentView(view);
        // Runs main-looper work queued by setup and by attaching the view before any call is made.
        shadowOf(Looper.getMainLooper()).idle();
        moveTo(35.6909, 139.7003);

        js("RNShopSdk", "saveMemberCode", "M001");
        // Needs the member code saved just before; the banner popup it leads to is checked below.
        js("RNShopSdk", "getUserAds", new ReactModulesTest.Answer());
        System.out.println("banner popup showing: " + view.bannerView.popupWindow.isShowing());
        assertTrue(view.bannerView.popupWindow.isShowing());
        js("RNShopSdk", "collectDeviceInfo", true, "M001", "Hanako Yamada", "Tokyo", "0312345678",
                "hanako@shop.example", "1990-01-01", "F", new ReactModulesTest.Answer());
        // There is no Answer argument, so the printed result is the method's own return value.
        js("RNShopSdk", "registDeviceToken", "push-token-1", "M001");
        js("PTRIDFA", "getIDFA", new ReactModulesTest.Answer());
        js("RennoVelModule", "isIgnoreBatteryOptimization");
        js("YakuodoAlarmModule", "canScheduleExactAlarms", new ReactModulesTest.Answer());
    }
}
