package jp.co.velrezo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * Sets up the modules used in the app.
 */
public class RNShopSdkPackage implements ReactPackage {

    /** A list of modules to use in the application. */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // React Native calls this for each application context; it exposes RNShopSdkModule as the
        // package's only native module.
        return Arrays.<NativeModule>asList(
                new RNShopSdkModule(reactContext)
        );
    }

    /** A list of view managers should be registered with {@link UIManagerModule} */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Registers ReactBannerManager as this package's only view manager.
        return Arrays.<ViewManager>asList(
                new ReactBannerManager(reactContext)
        );
    }
}
