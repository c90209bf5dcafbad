/*
 * A React Native bridge module: each @ReactMethod forwards its JavaScript arguments to a static
 * AdsSdk call, adding the React application context. Calls that return data take a Promise and
 * wrap it in a DataSenderListener. Its onResponse resolves the promise with the raw response body,
 * and its onFailed rejects it with the numeric code as a string. getUserAds also passes the parsed
 * response to AdsSdk.loadAd before resolving.
 */
package jp.co.velrezo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import jp.co.melvono.ads.AdsSdk;
import jp.co.melvono.ads.DataSenderListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes the AdsSdk calls of the app to JavaScript as "RNShopSdk".
 */
public class RNShopSdkModule extends ReactContextBaseJavaModule {

    public RNShopSdkModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods under this name, so renaming it breaks every caller on
        // the JavaScript side.
        return "RNShopSdk";
    }

    @ReactMethod
    public void saveMemberCode(String memberCode) {
        AdsSdk.saveMemberCode(getReactApplicationContext(), memberCode);
    }

    @ReactMethod
    public void registDeviceToken(String deviceToken, String memberCode) {
        AdsSdk.registDeviceToken(getReactApplicationContext(), deviceToken, memberCode);
    }

    /**
     * Resolves with the response body; rejects with the error code.
     */
    @ReactMethod
    public void collectDeviceInfo(boolean isGPSRequired, String memCode, String name, String address,
                                  String tel, String email, String birthDay, String gender,
                                  final Promise promise) {
        // The promise is settled only from this listener, so it stays pending until AdsSdk calls
        // one of the two methods.
        AdsSdk.collectDeviceInfo(getReactApplicationContext(), isGPSRequired, memCode, name, address,
                tel, email, birthDay, gender, new DataSenderListener() {
                    @Override
                    public void onResponse(String response) {
                        promise.resolve(response);
                    }

                    @Override
                    public void onFailed(int code) {
                        // The numeric code becomes the rejection code string; for example, code 3
                        // reaches JavaScript as "3".
                        promise.reject(String.valueOf(code), "Request failed: " + code);
                    }
                });
    }

    /**
     * Resolves with the member's banner and shows it over the attached banner view.
     */
    @ReactMethod
    public void getUserAds(final Promise promise) {
        AdsSdk.getUserAds(getReactApplicationContext(), new DataSenderListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON object is only printed. The promise below still
                    // resolves with the same text either way.
                    AdsSdk.loadAd(getReactApplicationContext(), new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                promise.resolve(response);
            }

            @Override
            public void onFailed(int code) {
                promise.reject(String.valueOf(code), "Request failed: " + code);
            }
        });
    }

    @ReactMethod
    public void hasPendingAd(Promise promise) {
        // Resolves synchronously with the boolean AdsSdk returns; this method has no reject path.
        promise.resolve(AdsSdk.hasPendingAd(getReactApplicationContext()));
    }

    @ReactMethod
    public void loadAd() {
        AdsSdk.loadAd(getReactApplicationContext());
    }

    @ReactMethod
    public void locationUpdateBackgroundMode(boolean isEnabled) {
        AdsSdk.locationUpdateBackgroundMode(getReactApplicationContext(), isEnabled);
    }
}
