/*
 * Tests the location paths that turn nearby shops into geofence triggers. AdsSdkJobService and
 * AdsSdkService fetch shops from /app/collectAroundLocations and build fences from them.
 * GeofenceManager registers fences whose platform events go through GeofenceBroadcastReceiver to
 * GeofenceTransitionsJobIntentService, while AdsSdkService.checkGeofences compares positions
 * itself. Each transition is posted to /app/postGeoFenceTransitionTrigger, and triggers() reads
 * these back as shopId/radius/type, with 1 for enter and 0 for exit. The response listeners are
 * checked for keeping the old list on a false status and for ordering fences by falling radius.
 */
package jp.co.melvono.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.collector.GeofenceItem;
import app.ads.collector.GeofenceManager;
import app.ads.collector.JobResponseListener;
import app.ads.collector.ServiceResponseListener;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GeofenceJobsTest extends SdkTestBase {

    /**
     * One shop, S9, with two notification radii and a visit radius, so the listeners build three
     * fences from it: 500, 100 and 30.
     */
    static final String SHOP = "{\"status\":true,\"get_store_distance\":500,\"listLocations\":[{\"shop_id\":\"S9\","
            + "\"name\":\"n\",\"address\":\"a\",\"location\":{\"lat\":35.0,\"long\":139.0},"
            + "\"push_noti_radius\":[100,500],\"visit_store_radius\":30}]}";

    private String triggers() throws Exception {
        StringBuilder out = new StringBuilder();
        // Requests are joined in the order the server received them, so the expected strings below
        // also check the order of the posts.
        for (JSONObject request : posted("/app/postGeoFenceTransitionTrigger")) {
            out.append(request.getString("shopId")).append('/').append(request.getInt("radius"))
                    .append('/').append(request.getInt("type")).append(' ');
        }
        return out.toString().trim();
    }

    private static int[] radii(List<GeofenceItem> items) {
        int[] radii = new int[items.size()];
        for (int i = 0; i < radii.length; i++) {
            radii[i] = items.get(i).radius;
        }
        return radii;
    }

    private void idle(AdsSdkJobService service) {
        // The job's location listener runs on its own looper thread, so that looper is idled first
        // and drain then lets the posts it started finish.
        shadowOf(service.listenerThread.getLooper()).idle();
        drain();
    }

    @Test
    public void jobServiceRegistersTheShopsFencesAndRefreshesOnEverySecondFix() throws Exception {
        moveTo(35.6909, 139.7003);
        AdsSdkJobService service = Robolectric.buildService(AdsSdkJobService.class).create().get();
        service.onStartJob(null);
        drain();
        assertEquals(1, posted("/app/collectAroundLocations").size());
        // The two shops returned near this position give five pending fences between them.
        assertEquals(5, service.pendingLocations.size());
        // The device stands at S001, so its three fences are entered at once.
        Intent event = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(GeofenceBroadcastReceiver.class.getName(), event.getComponent().getClassName());
        assertEquals(3, event.getStringArrayListExtra(
                "com.google.android.gms.location.stub.REQUEST_IDS").size());
        // The first new position after start leaves the count at one request, and the second
        // fetches shops again, so the job refreshes on every second position.
        moveTo(35.70, 139.70);
        idle(service);
        assertEquals(1, posted("/app/collectAroundLocations").size());
        moveTo(35.71, 139.70);
        idle(service);
        assertEquals(2, posted("/app/collectAroundLocations").size());
    }

    @Test
    public void serviceChecksTheShopsFencesOnEachFix() throws Exception {
        moveTo(35.6909, 139.7003);
        AdsSdkService service = Robolectric.buildService(AdsSdkService.class).create().get();
        drain();
        // Giving the same position again makes the service's listener check the fences. All three
        // S001 fences are entered, largest radius first, in the order the fences are sorted.
        moveTo(35.6909, 139.7003);
        shadowOf(service.listenerThread.getLooper()).idle();
        drain();
        assertEquals(1, posted("/app/collectAroundLocations").size());
        assertEquals("S001/500/1 S001/100/1 S001/30/1", triggers());
        // About 230 m north: still in the 500 m fence, out of the others, no new shop request.
        moveTo(35.6930, 139.7003);
        shadowOf(service.listenerThread.getLooper()).idle();
        drain();
        assertEquals(1, posted("/app/collectAroundLocations").size());
        // Only the 100 m and 30 m fences post exits; the 500 m fence stays entered and adds
        // nothing.
        assertEquals("S001/500/1 S001/100/1 S001/30/1 S001/100/0 S001/30/0", triggers());
    }

    @Test
    public void geofenceEventPostsATriggerPerFence() throws Exception {
        moveTo(35.70, 139.70);
        GeofenceManager manager = new GeofenceManager(app);
        ArrayList<GeofenceItem> items = new ArrayList<>();
        items.add(new GeofenceItem("S001", "Shinjuku Store", "", new LatLng(35.6909, 139.7003), 500, false));
        items.add(new GeofenceItem("S002", "Yoyogi Store", "", new LatLng(35.6830, 139.7020), 200, false));
        manager.buildGeofences(items);
        // addGeofences(0) registers the built fences with the platform. Moving next to S001 then
        // yields one broadcast, after which a job with id 573 is expected to be pending.
        manager.addGeofences(0);
        moveTo(35.6909, 139.7004);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(573));
        GeofenceTransitionsJobIntentService service =
                Robolectric.buildService(GeofenceTransitionsJobIntentService.class).create().get();
        // onHandleWork is called directly with the broadcast intent, so the trigger is posted
        // without waiting for the scheduled job to run.
        service.onHandleWork(sent.get(0));
        drain();
        assertEquals("S001/500/1", triggers());
        // S002 is about 890 m from S001, so this move leaves S001's 500 m fence and enters S002's
        // 200 m one. The two new broadcasts give one enter post and one exit post.
        moveTo(35.6830, 139.7020);
        service.onHandleWork(shadowOf(app).getBroadcastIntents().get(1));
        service.onHandleWork(shadowOf(app).getBroadcastIntents().get(2));
        drain();
        assertEquals("S001/500/1 S002/200/1 S001/500/0", triggers());
    }

    @Test
    public void checkGeofencesEntersAtTheRadiusAndExitsPastIt() throws Exception {
        moveTo(35.0, 139.0);
        AdsSdkService service = Robolectric.buildService(AdsSdkService.class).get();
        // A bisection of 100 rounds narrows hi to the smallest latitude north of center whose
        // float distance reaches 100 m, which puts at(hi) exactly on the fence's edge.
        Location center = at(35.0);
        double lo = 35.0;
        double hi = 35.01;
        for (int i = 0; i < 100; i++) {
            double mid = (lo + hi) / 2;
            if (at(mid).distanceTo(center) >= 100f) {
                hi = mid;
            } else {
                lo = mid;
            }
        }
        // Exactly 100f confirms that the boundary point sits at the radius, not past it.
        assertEquals(100f, at(hi).distanceTo(center), 0f);
        service.geofences.add(new GeofenceItem("S9", "n", "a", new LatLng(35.0, 139.0), 100, false));
        // Two calls at the radius post a single enter, so a point at exactly the radius counts as
        // inside and a repeated state posts nothing. The two calls just past it post a single
        // exit.
        AdsSdkService.checkGeofences(service, at(hi));
        AdsSdkService.checkGeofences(service, at(hi));
        AdsSdkService.checkGeofences(service, at(hi + 1e-6));
        AdsSdkService.checkGeofences(service, at(hi + 1e-6));
        drain();
        assertEquals("S9/100/1 S9/100/0", triggers());
    }

    /**
     * Every point lies on longitude 139.0, the meridian through the test fence, so only the
     * latitude changes its distance.
     */
    private static Location at(double latitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(139.0);
        return location;
    }

    @Test
    public void responseListenersKeepTheListOnFalseAndSortByRadius() throws Exception {
        AdsSdkService service = Robolectric.buildService(AdsSdkService.class).create().get();
        service.lastLocation = at(40.0);
        AdsSdkJobService job = Robolectric.buildService(AdsSdkJobService.class).create().get();
        job.onStartJob(null);
        GeofenceItem old = new GeofenceItem("S0", "n", "a", new LatLng(1, 1), 10, false);
        service.geofences.add(old);
        job.pendingLocations.add(old);
        // A false status must not replace either list, so the fence added by hand is still present
        // afterwards.
        new ServiceResponseListener(service).onResponse("{\"status\":false}");
        new JobResponseListener(job).onResponse("{\"status\":false}");
        assertTrue(service.geofences.contains(old) && job.pendingLocations.contains(old));
        new ServiceResponseListener(service).onResponse(SHOP);
        new JobResponseListener(job).onResponse(SHOP);
        // Fences come back sorted from the largest radius to the smallest, and the job keeps
        // get_store_distance as storeDistance.
        assertEquals("[500, 100, 30]", Arrays.toString(radii(service.geofences)));
        assertEquals("[500, 100, 30]", Arrays.toString(radii(job.pendingLocations)));
        assertEquals(500, job.storeDistance);
        // 18 shops give 54 fences, enough for the sort to check its comparator's contract.
        JSONObject many = new JSONObject(SHOP);
        for (int i = 0; i < 17; i++) {
            many.getJSONArray("listLocations").put(many.getJSONArray("listLocations").get(0));
        }
        new ServiceResponseListener(service).onResponse(many.toString());
        new JobResponseListener(job).onResponse(many.toString());
        // 18 shops times 3 fences gives 54, so after sorting index 53 holds a 30 m fence and index
        // 0 a 500 m one.
        assertEquals(30, service.geofences.get(53).radius);
        assertEquals(500, job.pendingLocations.get(0).radius);
        // A shop with a field missing still restarts the job's location updates.
        job.locationListener = null;
        // This shop has only shop_id, so building its fence fails, yet locationListener must be
        // set again afterwards.
        new JobResponseListener(job).onResponse("{\"status\":true,\"get_store_distance\":500,"
                + "\"listLocations\":[{\"shop_id\":\"S9\"}]}");
        assertNotNull(job.locationListener);
    }
}
