/*
 * Registers ReactBannerView as the native view behind the JavaScript component "RNBannerView".
 * React Native calls createViewInstance once for each mounted component, so each component gets
 * its own view built on the themed context.
 */
package jp.co.velrezo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

/**
 * Makes ReactBannerView available to JavaScript as "RNBannerView".
 */
public class ReactBannerManager extends ViewGroupManager<ReactBannerView> {

    public ReactBannerManager(ReactApplicationContext reactContext) {
    }

    @Override
    public String getName() {
        return "RNBannerView";
    }

    @Override
    protected ReactBannerView createViewInstance(ThemedReactContext context) {
        return new ReactBannerView(context);
    }
}
