/*
 * Base class for the Robolectric tests. Before each test it starts an AdsServerStub and points the
 * ads.host.url system property at its address. After each test it drains pending work, stops the
 * server and clears the property. Tests give GPS positions with moveTo, wait for asynchronous work
 * with drain, read what the server received with posted, and record listener callbacks in a
 * Result.
 */
package jp.co.melvono.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adsserver.AdsServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against the ads server stand-in, with ads.host.url pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AdsServerStub server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AdsServerStub();
        System.setProperty("ads.host.url", server.start());
    }

    @After
    public void stopServer() {
        drain();
        server.stop();
        System.clearProperty("ads.host.url");
    }

    /** Waits until the SDK's worker thread and the main looper have nothing left to run. */
    protected void drain() {
        // The round is repeated four times so that work one queue adds to the other also runs,
        // such as a response handled on the main looper that starts another post on the executor.
        for (int i = 0; i < 4; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            // A marker task is queued and awaited; drain relies on it running after the tasks
            // queued before it.
            AdsSdk.executor.execute(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            try {
                // await gives up after 20 seconds, and drain carries on either way. The 50 ms
                // sleep gives the task that just finished time to hand off its result.
                done.await(20, TimeUnit.SECONDS);
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Gives the device a GPS fix, as the platform would. */
    protected void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The main looper's clock is advanced by a second before the position is stamped, so
        // consecutive positions carry different times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        // Idling delivers the position to listeners on the main looper before moveTo returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<JSONObject> posted(String path) throws Exception {
        return server.requests(path);
    }

    /** Records what a DataSenderListener is given. */
    public static class Result implements DataSenderListener {
        public String body;
        /**
         * failed stays -1 until onFailed is called, so a test can tell a failure code from no
         * failure; body likewise stays null until onResponse.
         */
        public int failed = -1;

        @Override
        public void onResponse(String response) {
            body = response;
        }

        @Override
        public void onFailed(int code) {
            failed = code;
        }
    }
}
