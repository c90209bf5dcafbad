/*
 * Stand-in for Google Play services' AdvertisingIdClient (stubs/). The advertising id is a random
 * UUID made once and kept in this stand-in's own preferences, with limit-ad-tracking read from the
 * same store (off unless set there).
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    static final String PREFERENCES = "gms_stub_advertising_id";
    static final String KEY_ID = "advertising_id";
    static final String KEY_LIMIT_AD_TRACKING = "limit_ad_tracking";

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Reads no Play services data and never throws, whereas Play services' version throws
     * IllegalStateException on the main thread and IOException or Play services errors.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, id).commit();
        }
        return new Info(id, preferences.getBoolean(KEY_LIMIT_AD_TRACKING, false));
    }
}
