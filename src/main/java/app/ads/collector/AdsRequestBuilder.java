package app.ads.collector;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.melvono.ads.DataSenderListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each send method builds one JSON payload, wraps it as {"request": {...}} and posts it to
 * endpoint; the listener gets the response body.
 */
public class AdsRequestBuilder {

    public Context context;

    public String appId;

    public String appKey;

    public String appName;

    public UserInfo userInfo;

    public String companyId;

    /**
     * post clears this before sending, so location errors added by buildGpsInfo never reach the
     * returned code.
     */
    public List<LocationErrorCode> errors;

    public String endpoint;

    public DataSenderListener listener = null;

    public AdsRequestBuilder(Context context, String appId, String appKey, String appName, String companyId,
                      UserInfo userInfo, String endpoint, DataSenderListener listener) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.appName = appName;
        this.userInfo = userInfo;
        this.companyId = companyId;
        this.listener = listener;
        this.errors = new ArrayList<LocationErrorCode>();
        this.endpoint = endpoint;
    }

    /**
     * Leaves userInfo null; sendRequest then puts a null USERINFO, which JSONObject.put treats as
     * removing the key, so the field is omitted.
     */
    public AdsRequestBuilder(Context context, String appId, String appKey, String appName, String companyId,
                      String endpoint, DataSenderListener listener) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.appName = appName;
        this.companyId = companyId;
        this.listener = listener;
        this.errors = new ArrayList<LocationErrorCode>();
        this.endpoint = endpoint;
    }

    /**
     * If no fix is obtained, the listener gets onFailed(3) and nothing is posted.
     */
    public LocationErrorCode sendGpsRequest() {
        JSONObject obj = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            JSONObject gps = buildGpsInfo(true);
            if (gps.length() == 0) {
                listener.onFailed(3);
                return LocationErrorCode.LOCATION_FAILED;
            }
            request.put("APPID", ValueSanitizer.toJsonValue(appId));
            request.put("GPS", gps);
            obj.put("request", request);
        } catch (JSONException exp) {
            // Ignore
        }
        return post(obj);
    }

    /**
     * With includeGps false, GPS is sent as an empty object.
     */
    public LocationErrorCode sendRequest(boolean includeGps) {
        JSONObject obj = new JSONObject();
        JSONObject req = new JSONObject();
        // DATE and TIME come from one Date so they cannot straddle midnight.
        Date now = new Date();
        try {
            req.put("DATE", formatDate(now));
            req.put("TIME", formatTime(now));
            req.put("APPID", ValueSanitizer.toJsonValue(appId));
            req.put("APPKEY", ValueSanitizer.toJsonValue(appKey));
            req.put("APPNAME", ValueSanitizer.toJsonValue(appName));
            req.put("IPv4", ValueSanitizer.getIpAddress(true));
            req.put("IPv6", ValueSanitizer.getIpAddress(false));
            String adId = ValueSanitizer.getAdvertisingId(context);
            // Fixed placeholder sent when no advertising ID is available.
            req.put("ADID", TextUtils.isEmpty(adId) ? "00000000" : adId);
            req.put("UA", buildDeviceInfo());
            req.put("GPS", buildGpsInfo(includeGps));	
            JSONObject otherInfo = new JSONObject();
            // Inner catch so a failure here still sends OTHER, possibly with only some fields.
            try {
                otherInfo.put("buildId", ValueSanitizer.toJsonValue(ValueSanitizer.truncate(Build.DISPLAY, 64)));
                otherInfo.put("maker", ValueSanitizer.toJsonValue(ValueSanitizer.truncate(Build.MANUFACTURER, 64)));
                otherInfo.put("brand", ValueSanitizer.toJsonValue(ValueSanitizer.truncate(Build.BRAND, 64)));
            } catch (JSONException exp) {}
            req.put("OTHER", otherInfo);
            req.put("USERINFO", userInfo != null ? userInfo.toJson() : null);
            req.put("COMPANYID", ValueSanitizer.toJsonValue(companyId));
            obj.put("request", req);
        } catch (JSONException exp) {
            // Ignore
        }
        return post(obj);
    }

    public LocationErrorCode postDeviceToken(String deviceToken, String memberCode) {
        JSONObject obj = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            req.put("APPID", ValueSanitizer.toJsonValue(appId));
            req.put("deviceToken", ValueSanitizer.toJsonValue(deviceToken));
            req.put("memberCode", ValueSanitizer.toJsonValue(memberCode));
            String adId = ValueSanitizer.getAdvertisingId(context);
            req.put("deviceId", TextUtils.isEmpty(adId) ? "00000000" : adId);
            req.put("os", ValueSanitizer.toJsonValue(ValueSanitizer.truncate("Android", 64)));
            obj.put("request", req);
        } catch (JSONException exp) {
            // Ignore
        }
        return post(obj);
    }

    public LocationErrorCode postMemberCode(String memberCode) {
        JSONObject obj = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            req.put("APPID", ValueSanitizer.toJsonValue(appId));
            req.put("memberCode", ValueSanitizer.toJsonValue(memberCode));
            String adId = ValueSanitizer.getAdvertisingId(context);
            req.put("deviceId", TextUtils.isEmpty(adId) ? "00000000" : adId);
            obj.put("request", req);
        } catch (JSONException exp) {
            // Ignore
        }
        return post(obj);
    }

    /**
     * Unlike sendGpsRequest, a missing fix returns LOCATION_DISABLED without notifying the
     * listener.
     */
    public LocationErrorCode postShopRadius(String shopId, int radius, int status) {
        JSONObject obj = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            JSONObject gps = buildGpsInfo(true);
            if (gps.length() == 0) {
                return LocationErrorCode.LOCATION_DISABLED;
            }
            req.put("APPID", ValueSanitizer.toJsonValue(appId));
            req.put("shopId", ValueSanitizer.toJsonValue(shopId));
            String adId = ValueSanitizer.getAdvertisingId(context);
            req.put("deviceId", TextUtils.isEmpty(adId) ? "00000000" : adId);
            req.put("radius", radius);
            req.put("type", status);
            req.put("GPS", gps);	
            obj.put("request", req);
        } catch (JSONException exp) {
            // Ignore
        }
        return post(obj);
    }

    public LocationErrorCode postBannerDisplayed(String bannerId, String memberCode) {
        JSONObject obj = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            req.put("APPID", ValueSanitizer.toJsonValue(appId));
            req.put("bannerId", ValueSanitizer.toJsonValue(bannerId));
            req.put("memberCode", ValueSanitizer.toJsonValue(memberCode));
            String adId = ValueSanitizer.getAdvertisingId(context);
            req.put("deviceId", TextUtils.isEmpty(adId) ? "00000000" : adId);
            obj.put("request", req);
        } catch (JSONException exp) {
            // Ignore
        }
        return post(obj);
    }

    public LocationErrorCode postBannerClick(String bannerId, String memberCode) {
        JSONObject obj = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            req.put("APPID", ValueSanitizer.toJsonValue(appId));
            req.put("bannerId", ValueSanitizer.toJsonValue(bannerId));
            req.put("memberCode", ValueSanitizer.toJsonValue(memberCode));
            String adId = ValueSanitizer.getAdvertisingId(context);
            req.put("deviceId", TextUtils.isEmpty(adId) ? "00000000" : adId);
            obj.put("request", req);
        } catch (JSONException exp) {
            // Ignore
        }
        return post(obj);
    }

    public LocationErrorCode postBannerRemoval(String bannerId, String memberCode) {
        JSONObject obj = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            req.put("APPID", ValueSanitizer.toJsonValue(appId));
            req.put("bannerId", ValueSanitizer.toJsonValue(bannerId));
            req.put("memberCode", ValueSanitizer.toJsonValue(memberCode));
            String adId = ValueSanitizer.getAdvertisingId(context);
            req.put("deviceId", TextUtils.isEmpty(adId) ? "00000000" : adId);
            obj.put("request", req);
        } catch (JSONException exp) {
            // Ignore
        }
        return post(obj);
    }

    public final JSONObject buildDeviceInfo() {
        JSONObject obj = new JSONObject();
        try {
            final Locale locale = Locale.getDefault();
            obj.put("locale", ValueSanitizer.toJsonValue(ValueSanitizer.truncate(locale == null ? null : locale.toString(), 128)));
            final TimeZone tz = TimeZone.getDefault();
            obj.put("timezone", ValueSanitizer.toJsonValue(ValueSanitizer.truncate(tz != null ? tz.getID() : null, 128)));
            obj.put("os", ValueSanitizer.toJsonValue(ValueSanitizer.truncate("Android", 64)));
            obj.put("osVersion", ValueSanitizer.toJsonValue(ValueSanitizer.truncate(Build.VERSION.RELEASE, 64)));
            obj.put("device", ValueSanitizer.toJsonValue(ValueSanitizer.truncate(Build.DEVICE, 64)));
        } catch (JSONException exp) {
            // Ignore
        }
        return obj;
    }

    /**
     * Returns an empty object when checkGps is false or no location is found; callers test
     * length() == 0 for the latter.
     */
    public final JSONObject buildGpsInfo(boolean checkGps) {
        JSONObject obj = new JSONObject();
        if (!checkGps) {
            return obj;
        }
        Location loc = null;
        try {
            LocationFetcher fetcher = new LocationFetcher(context, 1000L, 1000L, 5000L);
            loc = fetcher.getLocation();
        } catch (LocationException e) {
            errors.add(e.errorCode);
        }
        if (loc == null) {
            return obj;
        }
        try {
            // Only the upper bound is capped, so an altitude of 1500 is sent as 999.999999.
            // Math.min keeps NaN, which the check drops; positive infinity is already capped, so
            // only negative infinity is filtered here.
            double latitude = Math.min(loc.getLatitude(), 999.999999);
            if (!Double.isInfinite(latitude) && !Double.isNaN(latitude)) {
                obj.put("latitude", latitude);
            }
            double longitude = Math.min(loc.getLongitude(), 999.999999);
            if (!Double.isInfinite(longitude) && !Double.isNaN(longitude)) {
                obj.put("longitude", longitude);
            }
            double accuracy = Math.min(loc.getAccuracy(), 999.999999);
            if (!Double.isInfinite(accuracy) && !Double.isNaN(accuracy)) {
                obj.put("accuracy", accuracy);
            }
            double altitude = Math.min(loc.getAltitude(), 999.999999);
            if (!Double.isInfinite(altitude) && !Double.isNaN(altitude)) {
                obj.put("altitude", altitude);
            }
            double speed = Math.min(loc.getSpeed(), 999.999999);
            if (!Double.isInfinite(speed) && !Double.isNaN(speed)) {
                obj.put("speed", speed);
            }
            // The fix time is formatted in the default time zone, like DATE and TIME.
            Date date = new Date(loc.getTime());
            obj.put("gpsDate", formatDate(date));
            obj.put("gpsTime", formatTime(date));
        } catch (JSONException exp) {
            // Ignore
        }
        return obj;
    }

    /**
     * Returns SUCCESS or the first recorded error. Only timeout, retriable and problem errors are
     * recorded, so NETWORK_UNRETRIABLE, e.g. an HTTP 404, returns SUCCESS.
     */
    public LocationErrorCode post(JSONObject json) {
        errors.clear();
        String body = json.toString();
        HttpPoster httpPost = new HttpPoster(endpoint);
        httpPost.listener = listener;
        try {
            // 30 s each for connect and read.
            int connectionTimeout = 30 * 1000;
            int readTimeout = 30 * 1000;
            httpPost.post(body, connectionTimeout, readTimeout);
        } catch (AdsException e) {
            LocationErrorCode errorCode = e.errorCode;
            if (errorCode == LocationErrorCode.NETWORK_TIMEOUT
                    || errorCode == LocationErrorCode.NETWORK_RETRIABLE_ERROR
                    || errorCode == LocationErrorCode.NETWORK_PROBLEM_ERROR) {
                errors.add(e.errorCode);
            }
        }
        if (errors.isEmpty()) {
            return LocationErrorCode.SUCCESS;
        } else {
            return errors.get(0);
        }
    }

    /**
     * Zero-padded year-month-day with Locale.US digits, in the default time zone.
     */
    public final String formatDate(Date date) {
        return String.format(Locale.US, "%tY-%tm-%td", date, date, date);
    }

    /**
     * 24-hour, zero-padded hours, minutes and seconds.
     */
    public final String formatTime(Date time) {
        return String.format(Locale.US, "%tH:%tM:%tS", time, time, time);
    }

}
