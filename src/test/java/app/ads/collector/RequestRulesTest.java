/*
 * Tests how AdsRequestBuilder and HttpPoster turn HTTP outcomes into LocationErrorCode values, and
 * which codes the two exception types accept. It also checks that a shop-radius post sends nothing
 * when there is no location. Besides the base class's server, rawServer opens a one-shot socket
 * that replies with fixed bytes or stays silent, and it repoints ads.host.url at that socket. Each
 * check therefore talks to whichever server was set last.
 */
package app.ads.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import jp.co.melvono.ads.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class RequestRulesTest extends SdkTestBase {

    /** A server that answers every connection with reply, or never answers when reply is null. */
    private ServerSocket rawServer(final String reply) throws IOException {
        // Port 0 picks any free port, and binding to loopback with a backlog of 1 serves the
        // single connection each check makes.
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            @Override
            public void run() {
                try {
                    Socket client = socket.accept();
                    if (reply != null) {
                        client.getOutputStream().write(reply.getBytes("UTF-8"));
                    }
                    // Holding the connection open for three seconds lets a silent server outlast
                    // the short timeouts passed to post below, and gives a written reply time to
                    // be read before the close.
                    Thread.sleep(3000);
                    client.close();
                } catch (Exception e) {
                    // closed by the test
                }
            }
        }.start();
        // This overrides the address set by SdkTestBase for the rest of the test, and stopServer
        // clears the property afterwards.
        System.setProperty("ads.host.url", "http://127.0.0.1:" + socket.getLocalPort());
        return socket;
    }

    private LocationErrorCode postTo(String path, Result result) throws Exception {
        // Posts the body {"request":{}} and returns the code that post reports; result receives a
        // body only for a 2xx answer.
        return new AdsRequestBuilder(app, "id", "key", "name", "company", path, result)
                .post(new JSONObject().put("request", new JSONObject()));
    }

    @Test
    public void httpStatusesMapToErrorCodes() throws Exception {
        Result result = new Result();
        assertEquals(LocationErrorCode.SUCCESS, postTo("/app/registDeviceToken", result));
        assertEquals("{\"status\": true}", result.body.trim());
        result.body = null;
        // A 4xx is unretriable: no body for the listener, and post still reports SUCCESS.
        assertEquals(LocationErrorCode.SUCCESS, postTo("/app/unknown", result));
        assertNull(result.body);
        try {
            // Called directly, HttpPoster throws for the same 404 instead of returning a code, so
            // the SUCCESS above is decided by AdsRequestBuilder.
            new HttpPoster("/app/unknown").post("{}", 5000, 5000);
            throw new AssertionError("no exception for a 404");
        } catch (AdsException e) {
            assertEquals(LocationErrorCode.NETWORK_UNRETRIABLE, e.errorCode);
        }
        ServerSocket failing = rawServer("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\n\r\n");
        // A 503 maps to the retriable code, unlike the 4xx above.
        assertEquals(LocationErrorCode.NETWORK_RETRIABLE_ERROR, postTo("/app/registDeviceToken", result));
        failing.close();
        ServerSocket silent = rawServer(null);
        try {
            // The silent server accepts the connection but never writes, so the read runs out and
            // NETWORK_TIMEOUT is reported.
            new HttpPoster("/app/registDeviceToken").post("{}", 1000, 300);
            throw new AssertionError("no timeout");
        } catch (AdsException e) {
            assertEquals(LocationErrorCode.NETWORK_TIMEOUT, e.errorCode);
        }
        silent.close();
    }

    @Test
    public void exceptionsRefuseCodesOutsideTheirSets() {
        assertEquals(LocationErrorCode.NETWORK_TIMEOUT, new AdsException(LocationErrorCode.NETWORK_TIMEOUT).errorCode);
        assertEquals(LocationErrorCode.LOCATION_FAILED,
                new LocationException(LocationErrorCode.LOCATION_FAILED, "x").errorCode);
        // Each exception type has its own allowed set. SUCCESS and null are refused by both, and
        // each type also refuses a code from the other's family.
        LocationErrorCode[] refusedByAds = {LocationErrorCode.SUCCESS, LocationErrorCode.LOCATION_DISABLED, null};
        for (LocationErrorCode code : refusedByAds) {
            try {
                new AdsException(code);
                throw new AssertionError("AdsException took " + code);
            } catch (IllegalArgumentException expected) {
            }
        }
        LocationErrorCode[] refusedByLocation = {LocationErrorCode.SUCCESS, LocationErrorCode.NETWORK_TIMEOUT, null};
        for (LocationErrorCode code : refusedByLocation) {
            try {
                new LocationException(code, new Exception());
                throw new AssertionError("LocationException took " + code);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void shopRadiusWithoutAFixIsNotSent() throws Exception {
        moveTo(35.0, 139.0);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off after a position was given. postShopRadius then returns
        // LOCATION_DISABLED, records LOCATION_FAILED in errors, and posts nothing.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AdsRequestBuilder builder = new AdsRequestBuilder(app, "id", "key", "name", "company",
                "/app/postGeoFenceTransitionTrigger", null);
        assertEquals(LocationErrorCode.LOCATION_DISABLED, builder.postShopRadius("S001", 100, 1));
        assertEquals(LocationErrorCode.LOCATION_FAILED, builder.errors.get(0));
        assertTrue(posted("/app/postGeoFenceTransitionTrigger").isEmpty());
    }
}
