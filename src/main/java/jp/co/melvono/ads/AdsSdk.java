/*
 * Static entry point of an ads client. Each network call reloads app credentials from manifest
 * meta-data, then queues a request built by AdsRequestBuilder on one shared background thread.
 * Banner display data and the member code go through the app's private SharedPreferences file
 * named after the package. The credentials are static fields: initApp overwrites them on every
 * call, and queued tasks read them only when they run. Queued tasks hold the application context
 * weakly and swallow their own exceptions, so this class reports no failure back to the caller.
 * locationUpdateBackgroundMode chooses a scheduled job or a started service depending on the API
 * level.
 */
package jp.co.melvono.ads;

import app.ads.collector.AdsConstants;
import app.ads.collector.AdsRequestBuilder;
import app.ads.collector.LogHelper;
import app.ads.collector.UserInfo;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.co.melvono.ads.banner.AdsBannerView;

import org.json.JSONObject;

public class AdsSdk {

    /**
     * A single thread runs queued requests one at a time in submission order. For example, a
     * registDeviceToken call made before getUserAds starts first. No request runs on the caller's
     * thread.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Set by initApp from manifest meta-data. It stays null until the first successful read and
     * keeps its last value if a later read throws.
     */
    public static String appId;
    public static String appKey;
    public static String appName;
    public static String companyId;

    /**
     * On API 26 and above, enabling schedules job 10001 for AdsSdkJobService and disabling cancels
     * that same ID, so both branches must keep the ID in step. Older versions start or stop
     * AdsSdkService directly instead.
     */
    public static void locationUpdateBackgroundMode(Context context, boolean isEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isEnabled) {
                // Start Service
                ComponentName service = new ComponentName(context, AdsSdkJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(10001, service);
                // The job becomes eligible after 1000 ms and is forced to run by 3000 ms. It
                // therefore runs roughly one to three seconds after scheduling.
                builder.setMinimumLatency(1000);
                builder.setOverrideDeadline(3000);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // getSystemService may return null, in which case enabling does nothing.
                if (jobScheduler != null) {
                    // Scheduling again with the same ID replaces any earlier job with that ID, so
                    // repeated enable calls do not stack jobs.
                    jobScheduler.schedule(builder.build());
                }
            } else {
                // Stop Service
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.cancel(10001);
                }
            }
        } else {
            if (isEnabled) {
                // Below API 26 the service is started directly from the given context.
                context.startService(new Intent(context, AdsSdkService.class));
            } else {
                context.stopService(new Intent(context, AdsSdkService.class));
            }
        }
    }

    /**
     * A null context returns at once without queuing anything. The listener is passed through
     * unchanged to AdsRequestBuilder.
     */
    public static void collectAroundLocation(Context context,
                                             final DataSenderListener listener) {
        if (context == null)
            return;
        // Credentials are reloaded before queuing, but the task reads the static fields when it
        // runs. A later call's initApp can therefore change what this task sends.
        initApp(context);

        // Only the application context is kept, and only weakly, so a queued task does not hold
        // the caller's Activity. If the context has been collected by run time, the task exits
        // without sending.
        final Reference<Context> contextRef = new WeakReference<>(context.getApplicationContext());

        // Debug logging is enabled on the caller's thread before the task is queued.
        if (AdsConstants.DEBUG_LOG_FILE_OUTPUT) {
            LogHelper.enableDebugLog(context);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                try {
                    new AdsRequestBuilder(context,
                            appId,
                            appKey,
                            appName,
                            companyId,
                            AdsConstants.ADS_SDK_URL_COLLECT_AROUND_LOCATIONS,
                            listener).sendGpsRequest();
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }

    /**
     * Queues a click report for bannerId together with the stored member code. No listener is
     * given, so nothing reports the outcome.
     */
    public static void clickAds(Context context, final String bannerId) {
        if (context == null)
            return;
        initApp(context);

        final Reference<Context> contextRef = new WeakReference<>(context.getApplicationContext());

        if (AdsConstants.DEBUG_LOG_FILE_OUTPUT) {
            LogHelper.enableDebugLog(context);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                try {
                    // The member code is read on the executor thread. If saveMemberCode was never
                    // called, it is sent as an empty string.
                    new AdsRequestBuilder(context,
                            appId,
                            appKey,
                            appName,
                            companyId,
                            AdsConstants.ADS_SDK_URL_CLICK_BANNER,
                            null).postBannerClick(bannerId,
                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("memberCode", ""));
                } catch (Exception e) {
                    // do nothing
                }
            }
        });

    }

    /**
     * Core device-info upload. isGPSRequired and userInfo are captured as final values and handed
     * to the builder and sendRequest when the task runs.
     */
    public static void collectDeviceInfo(Context context,
                                         final boolean isGPSRequired,
                                         final UserInfo userInfo,
                                         final DataSenderListener listener) {
        if (context == null)
            return;
        initApp(context);

        final Reference<Context> contextRef = new WeakReference<>(context.getApplicationContext());

        if (AdsConstants.DEBUG_LOG_FILE_OUTPUT) {
            LogHelper.enableDebugLog(context);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }

                try {
                    // Unlike the other requests here, this builder call also receives the user
                    // profile.
                    new AdsRequestBuilder(context,
                            appId,
                            appKey,
                            appName,
                            companyId,
                            userInfo,
                            AdsConstants.ADS_SDK_URL_POST_DEVICE_INFO,
                            listener).sendRequest(isGPSRequired);
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }

    /**
     * Convenience overload that packs the seven user fields, in this order, into a UserInfo and
     * defers to the overload above. Null-context handling and queuing are therefore identical.
     */
    public static void collectDeviceInfo(Context context,
                                         boolean isGPSRequired,
                                         String memCode,
                                         String name,
                                         String address,
                                         String tel,
                                         String email,
                                         String birthDay,
                                         String gender,
                                         DataSenderListener listener) {
        UserInfo userInfo = new UserInfo(memCode, name, address, tel, email, birthDay, gender);
        collectDeviceInfo(context, isGPSRequired, userInfo, listener);
    }

    /**
     * Queues a user banner request keyed by the stored member code and forwards the listener to
     * the builder.
     */
    public static void getUserAds(Context context, final DataSenderListener listener) {
        if (context == null)
            return;
        initApp(context);

        final Reference<Context> contextRef = new WeakReference<>(context.getApplicationContext());

        if (AdsConstants.DEBUG_LOG_FILE_OUTPUT) {
            LogHelper.enableDebugLog(context);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }

                try {
                    new AdsRequestBuilder(context,
                            appId,
                            appKey,
                            appName,
                            companyId,
                            AdsConstants.ADS_SDK_URL_GET_USER_BANNER,
                            listener).postMemberCode(
                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("memberCode", ""));
                } catch (Exception e) {
                    // do nothing
                }
            }
        });

    }

    /**
     * Returns true when a banner body is cached under "content". loadAd(Context) uses the same
     * test, so a true result means that call will broadcast. Unlike the network methods, this
     * needs a non-null context.
     */
    public static boolean hasPendingAd(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.contains("content");
    }

    /**
     * Reads the four credentials from the application's manifest meta-data. If the app has no
     * meta-data, bundle is null and the caught NullPointerException leaves all four fields
     * unchanged.
     */
    public static void initApp(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // Each key is read independently. For example, if only ads_app_id is declared, appId
            // gets its value and the other three become null.
            appId = bundle.getString("ads_app_id");
            appKey = bundle.getString("ads_app_key");
            appName = bundle.getString("ads_app_name");
            companyId = bundle.getString("ads_company_id");
        } catch (PackageManager.NameNotFoundException nnfe) {
            // Ignore
        } catch (NullPointerException npe) {
            // Ignore
        }
    }

    /**
     * Rebuilds the cached banner as a string map and broadcasts it; if nothing is cached under
     * "content", it does nothing.
     */
    public static void loadAd(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (sharedPreferences.contains("content")) {
            HashMap<String, String> data = new HashMap<>();
            data.put("content", sharedPreferences.getString("content", ""));
            // Missing numbers default to 0 and missing strings to empty. For example, a cached
            // width of 320 with no height gives width "320" and height "0".
            data.put("width", String.valueOf(sharedPreferences.getInt("width", 0)));
            data.put("height", String.valueOf(sharedPreferences.getInt("height", 0)));
            data.put("type", String.valueOf(sharedPreferences.getInt("type", 0)));
            data.put("url", sharedPreferences.getString("url", ""));
            data.put("ads_id", sharedPreferences.getString("ads_id", ""));
            loadAd(context, data);
        }
    }

    /**
     * Every loadAd variant ends here. AdsBannerView.createIntent turns the map into an Intent,
     * which is sent as a broadcast for a receiver to display.
     */
    public static void loadAd(Context context, Map<String, String> data) {
        Intent intent = AdsBannerView.createIntent(data);
        context.sendBroadcast(intent);
    }

    /**
     * Builds the same map as the cached variant, but every key is required. A missing or mistyped
     * field throws before the broadcast, so the stack trace is printed and nothing is shown.
     * Nothing is written to preferences here.
     */
    public static void loadAd(Context context, JSONObject bannerInfo) {
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("content", bannerInfo.getString("content"));
            // getInt also accepts numeric strings, so "250" becomes 250 and then "250". A
            // non-numeric value aborts the whole load.
            data.put("width", String.valueOf(bannerInfo.getInt("width")));
            data.put("height", String.valueOf(bannerInfo.getInt("height")));
            data.put("type", String.valueOf(bannerInfo.getInt("type")));
            data.put("url", bannerInfo.getString("url"));
            data.put("ads_id", bannerInfo.getString("ads_id"));

            loadAd(context, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports that bannerId was shown, with the stored member code, without waiting for or
     * reporting the outcome.
     */
    public static void markDisplayedAds(Context context, final String bannerId) {
        if (context == null)
            return;
        initApp(context);

        final Reference<Context> contextRef = new WeakReference<>(context.getApplicationContext());

        if (AdsConstants.DEBUG_LOG_FILE_OUTPUT) {
            LogHelper.enableDebugLog(context);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                try {
                    new AdsRequestBuilder(context,
                            appId,
                            appKey,
                            appName,
                            companyId,
                            AdsConstants.ADS_SDK_URL_MARK_DISPLAYED_BANNER,
                            null).postBannerDisplayed(bannerId,
                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("memberCode", ""));
                } catch (Exception e) {
                    // Do nothing
                }
            }
        });
    }

    /**
     * Queues a geofence transition report for shopCode. radius and geofenceType are captured as
     * final values and sent exactly as given.
     */
    public static void postGeoFenceTransitionTrigger(Context context,
                                                     final String shopCode,
                                                     final int radius,
                                                     final int geofenceType) {
        if (context == null)
            return;
        initApp(context);

        final Reference<Context> contextRef = new WeakReference<>(context.getApplicationContext());

        if (AdsConstants.DEBUG_LOG_FILE_OUTPUT) {
            LogHelper.enableDebugLog(context);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }

                try {
                    new AdsRequestBuilder(context,
                            appId,
                            appKey,
                            appName,
                            companyId,
                            AdsConstants.ADS_SDK_URL_POST_GEO_FENCE_TRANSITION_TRIGGER,
                            null).postShopRadius(shopCode, radius, geofenceType);
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }

    /**
     * The member code here comes from the caller rather than from preferences, and it is not
     * saved. Later banner requests read only what saveMemberCode stored.
     */
    public static void registDeviceToken(Context context,
                                         final String deviceToken,
                                         final String memberCode) {
        if (context == null)
            return;
        initApp(context);

        final Reference<Context> contextRef = new WeakReference<>(context.getApplicationContext());

        if (AdsConstants.DEBUG_LOG_FILE_OUTPUT) {
            LogHelper.enableDebugLog(context);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }

                try {
                    new AdsRequestBuilder(context,
                            appId,
                            appKey,
                            appName,
                            companyId,
                            AdsConstants.ADS_SDK_URL_REGIST_DEVICE_TOKEN,
                            null).postDeviceToken(deviceToken, memberCode);
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }

    /**
     * Queues a banner removal report for bannerId with the stored member code.
     */
    public static void removeAds(Context context, final String bannerId) {
        if (context == null)
            return;
        initApp(context);

        final Reference<Context> contextRef = new WeakReference<>(context.getApplicationContext());

        if (AdsConstants.DEBUG_LOG_FILE_OUTPUT) {
            LogHelper.enableDebugLog(context);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if (context == null) {
                    return;
                }
                try {
                    new AdsRequestBuilder(context,
                            appId,
                            appKey,
                            appName,
                            companyId,
                            AdsConstants.ADS_SDK_URL_REMOVE_BANNER,
                            null).postBannerRemoval(bannerId,
                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("memberCode", ""));
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }

    /**
     * Stores the member code that clickAds, getUserAds, markDisplayedAds and removeAds attach to
     * their requests. commit writes synchronously on the calling thread, and its boolean result is
     * ignored. Passing null removes the key, after which those calls send an empty string.
     */
    public static void saveMemberCode(Context context, String memberCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("memberCode", memberCode);
        editor.commit();
    }

}
