/*
 * Tests AdsBannerView attached as an activity's content. AdsSdk.loadAd takes either a banner JSON
 * or the banner stored in the package's shared preferences. It broadcasts the banner height and
 * shows the banner in popupWindow. The view posts markDisplayed, onclick or onremove to the server
 * as the banner is shown, touched or closed. Non-numeric sizes, a missing url and a top banner
 * must each show nothing and post nothing.
 */
package jp.co.melvono.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.co.melvono.ads.AdsSdk;
import jp.co.melvono.ads.R;
import jp.co.melvono.ads.SdkTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsBannerViewTest extends SdkTestBase {
    /**
     * A 300x250 banner of type 1, whose popup is expected to match the parent's height; the
     * pending banner below is type 0 and wraps its content instead.
     */
    static final String BANNER = "{\"content\":\"<p>Sale</p>\",\"width\":300,\"height\":250,\"type\":1,"
            + "\"url\":\"https://shop.example/coupon\",\"ads_id\":\"B002\"}";

    private Activity activity;
    private AdsBannerView banner;

    @Before
    public void attachBanner() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new AdsBannerView(activity);
        // The banner is set as the activity's content so that its popup has a window to appear
        // over.
        activity.setContentView(banner);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast() {
        // Returns the newest broadcast, so each test reads the one its own loadAd sent.
        return shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
    }

    @Test
    public void loadAdShowsTheBannerAndMarksItDisplayed() throws Exception {
        AdsSdk.loadAd(app, new JSONObject(BANNER));
        drain();
        // The height travels as an int extra under AdsBannerView.KEY_HEIGHT, and the default of -1
        // would show it was absent.
        assertEquals(250, lastBroadcast().getIntExtra(AdsBannerView.KEY_HEIGHT, -1));
        assertTrue(banner.popupWindow.isShowing());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, banner.popupWindow.getHeight());
        assertEquals("B002", posted("/app/api/banner/markDisplayed").get(0).getString("bannerId"));
        // Closing the activity takes the popup with it.
        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        assertFalse(banner.popupWindow.isShowing());
    }

    @Test
    public void pendingAdIsShownFromThePreferences() throws Exception {
        assertFalse(AdsSdk.hasPendingAd(app));
        // The pending banner is stored in the preferences file named after the package, in mode 0,
        // under keys that mirror the banner JSON fields.
        SharedPreferences.Editor editor = app.getSharedPreferences(app.getPackageName(), 0).edit();
        editor.putString("content", "<p>Pending</p>").putInt("width", 320).putInt("height", 50)
                .putInt("type", 0).putString("url", "https://shop.example/sale").putString("ads_id", "B001").commit();
        // hasPendingAd becomes true once these keys are committed.
        assertTrue(AdsSdk.hasPendingAd(app));
        AdsSdk.loadAd(app);
        drain();
        assertEquals(50, lastBroadcast().getIntExtra(AdsBannerView.KEY_HEIGHT, -1));
        assertTrue(banner.popupWindow.isShowing());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.popupWindow.getHeight());
    }

    @Test
    public void touchOnTheBannerOpensItsUrl() throws Exception {
        AdsSdk.loadAd(app, new JSONObject(BANNER));
        drain();
        // A single ACTION_DOWN at (5, 5) on the web view counts as a click. The popup closes, the
        // url opens through an ACTION_VIEW activity, and onclick is posted.
        banner.popupWindow.getContentView().findViewById(R.id.webView).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5f, 5f, 0));
        drain();
        assertFalse(banner.popupWindow.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/coupon", opened.getDataString());
        assertEquals("B002", posted("/app/api/banner/onclick").get(0).getString("bannerId"));
    }

    @Test
    public void closeButtonRemovesTheBanner() throws Exception {
        // The saved member code is sent with onremove, together with the banner id.
        AdsSdk.saveMemberCode(app, "M002");
        AdsSdk.loadAd(app, new JSONObject(BANNER));
        drain();
        banner.popupWindow.getContentView().findViewById(R.id.ivClose).performClick();
        drain();
        assertFalse(banner.popupWindow.isShowing());
        JSONObject request = posted("/app/api/banner/onremove").get(0);
        assertEquals("B002", request.getString("bannerId"));
        assertEquals("M002", request.getString("memberCode"));
    }

    @Test
    public void badBannerDataShowsNothing() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("width", "wide");
        data.put("height", "50");
        data.put("type", "0");
        // createIntent parses numbers from the string map and lets the NumberFormatException for
        // "wide" pass through.
        try {
            AdsBannerView.createIntent(data);
            throw new AssertionError("a non-numeric width was accepted");
        } catch (NumberFormatException expected) {
        }
        JSONObject noUrl = new JSONObject(BANNER);
        noUrl.remove("url");
        // Without a url nothing is broadcast and popupWindow is never created, so it stays null.
        AdsSdk.loadAd(app, noUrl);
        drain();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(null, banner.popupWindow);
        // A top banner is not shown, so it is not marked displayed either.
        JSONObject top = new JSONObject(BANNER);
        top.put("type", AdsBannerView.ADS_TYPE_TOP);
        // After this call popupWindow exists, since isShowing is called on it, but it is not
        // showing.
        AdsSdk.loadAd(app, top);
        drain();
        assertFalse(banner.popupWindow.isShowing());
        assertTrue(posted("/app/api/banner/markDisplayed").isEmpty());
    }
}
