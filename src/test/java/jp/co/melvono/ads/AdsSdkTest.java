/*
 * Drives the public AdsSdk entry points against the server started by SdkTestBase, checking the
 * JSON each call posts and what its DataSenderListener receives. Where a position is needed, a
 * test gives one with moveTo before making the call. It then drains the SDK executor and the main
 * looper before reading the recorded requests, because the calls return before their posts finish.
 * The last test checks how background mode chooses between a scheduled job and a started service
 * by API level.
 */
package jp.co.melvono.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import app.ads.collector.ValueSanitizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AdsSdkTest extends SdkTestBase {

    @Test
    public void collectDeviceInfoPostsTheDeviceAndMember() throws Exception {
        // The GPS block posted below must carry this latitude, compared within 1e-6.
        moveTo(35.6909, 139.7003);
        Result result = new Result();
        AdsSdk.collectDeviceInfo(app, true, "M001", "Hanako", "Tokyo", "0312345678", "h@shop.example",
                "1990-01-01", "F", result);
        drain();
        assertEquals("{\"status\": true}", result.body.trim());
        JSONObject request = posted("/app/postDeviceInfo").get(0);
        assertEquals("sample-app-id", request.getString("APPID"));
        assertEquals("sample-company", request.getString("COMPANYID"));
        assertEquals("M001", request.getJSONObject("USERINFO").getString("memCode"));
        assertEquals(35.6909, request.getJSONObject("GPS").getDouble("latitude"), 1e-6);
        // ADID is compared with what ValueSanitizer reads in the same environment, so the test
        // does not depend on whether an advertising id is available under Robolectric.
        assertEquals(ValueSanitizer.getAdvertisingId(app), request.getString("ADID"));
    }

    @Test
    public void collectAroundLocationGetsTheNearbyShops() throws Exception {
        moveTo(35.6909, 139.7003);
        Result result = new Result();
        AdsSdk.collectAroundLocation(app, result);
        drain();
        JSONArray shops = new JSONObject(result.body).getJSONArray("listLocations");
        // The server's answer lists two shops with S001 first. The longitude check confirms that
        // the posted GPS block used the position given by moveTo.
        assertEquals(2, shops.length());
        assertEquals("S001", shops.getJSONObject(0).getString("shop_id"));
        assertEquals(139.7003, posted("/app/collectAroundLocations").get(0).getJSONObject("GPS").getDouble("longitude"), 1e-6);
    }

    @Test
    public void collectAroundLocationWithoutAFixFailsAndSendsNothing() throws Exception {
        // No moveTo is called here, so the device has no position. The listener gets code 3 and
        // nothing is posted.
        Result result = new Result();
        AdsSdk.collectAroundLocation(app, result);
        drain();
        assertEquals(3, result.failed);
        assertTrue(posted("/app/collectAroundLocations").isEmpty());
    }

    @Test
    public void registDeviceTokenPostsTokenAndMember() throws Exception {
        AdsSdk.registDeviceToken(app, "token-1", "M001");
        drain();
        JSONObject request = posted("/app/registDeviceToken").get(0);
        assertEquals("token-1", request.getString("deviceToken"));
        assertEquals("M001", request.getString("memberCode"));
    }

    @Test
    public void getUserAdsAsksForTheSavedMembersBanner() throws Exception {
        // getUserAds takes no member code; it sends the one saved earlier with saveMemberCode.
        AdsSdk.saveMemberCode(app, "M002");
        Result result = new Result();
        AdsSdk.getUserAds(app, result);
        drain();
        assertEquals("M002", posted("/app/api/banner/getUserBanner").get(0).getString("memberCode"));
        assertEquals("B002", new JSONObject(result.body).getString("ads_id"));
    }

    @Test
    public void backgroundModeSchedulesAndCancelsTheJob() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        AdsSdk.locationUpdateBackgroundMode(app, true);
        // 10001 is the id the background job is scheduled under, and the test reads the job back
        // by that id.
        JobInfo job = scheduler.getPendingJob(10001);
        assertEquals(AdsSdkJobService.class.getName(), job.getService().getClassName());
        AdsSdk.locationUpdateBackgroundMode(app, false);
        assertNull(scheduler.getPendingJob(10001));
        // Below API 26 the service itself is started and stopped.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            AdsSdk.locationUpdateBackgroundMode(app, true);
            assertEquals(AdsSdkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            AdsSdk.locationUpdateBackgroundMode(app, false);
            assertEquals(AdsSdkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
