/*
 * Stand-in for the ads server (stubs/): the real one can't be had here. It serves the paths of
 * AdsConstants on 127.0.0.1 from the sample shops and banners in ads-server-data.json, prints each
 * request and keeps it for tests to read.
 */
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsServerStub {

    /** Paths that record the request and answer {"status": true}. */
    static final List<String> RECORD_PATHS = Arrays.asList("/app/postDeviceInfo", "/app/registDeviceToken",
            "/app/api/banner/markDisplayed", "/app/api/banner/onclick", "/app/api/banner/onremove",
            "/app/postGeoFenceTransitionTrigger");

    private final JSONObject data;
    private final HttpServer server;
    /** Each request received, as {"path": ..., "request": {...}}. */
    private final List<JSONObject> received = new ArrayList<>();

    public AdsServerStub() throws IOException, JSONException {
        data = new JSONObject(read(AdsServerStub.class.getResourceAsStream("ads-server-data.json")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = read(exchange.getRequestBody());
                System.out.println("ads server: " + exchange.getRequestMethod() + " " + path + " " + body);
                int code = 200;
                String answer;
                try {
                    answer = answer(path, new JSONObject(body).getJSONObject("request"));
                    if (answer == null) {
                        code = 404;
                        answer = "{\"status\": false}";
                    }
                } catch (JSONException e) {
                    code = 400;
                    answer = "{\"status\": false}";
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    /** Starts the server and returns its base URL, for the ads.host.url setting. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The request objects posted to path so far, oldest first. */
    public synchronized List<JSONObject> requests(String path) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : received) {
            if (item.getString("path").equals(path)) {
                list.add(item.getJSONObject("request"));
            }
        }
        return list;
    }

    /** The answer for a known path, or null. */
    String answer(String path, JSONObject request) throws JSONException {
        if (!RECORD_PATHS.contains(path) && !path.equals("/app/collectAroundLocations")
                && !path.equals("/app/api/banner/getUserBanner")) {
            return null;
        }
        synchronized (this) {
            received.add(new JSONObject().put("path", path).put("request", request));
        }
        if (path.equals("/app/collectAroundLocations")) {
            return aroundLocations(request.optJSONObject("GPS")).toString();
        }
        if (path.equals("/app/api/banner/getUserBanner")) {
            JSONObject banner = data.getJSONObject("banners").optJSONObject(request.optString("memberCode"));
            return banner != null ? banner.toString() : "{\"status\": false}";
        }
        return "{\"status\": true}";
    }

    /** The shops within around_distance metres of the posted position. */
    JSONObject aroundLocations(JSONObject gps) throws JSONException {
        if (gps == null || !gps.has("latitude") || !gps.has("longitude")) {
            return new JSONObject().put("status", false);
        }
        JSONArray shops = data.getJSONArray("shops");
        JSONArray around = new JSONArray();
        for (int i = 0; i < shops.length(); i++) {
            JSONObject location = shops.getJSONObject(i).getJSONObject("location");
            if (distance(gps.getDouble("latitude"), gps.getDouble("longitude"),
                    location.getDouble("lat"), location.getDouble("long")) <= data.getDouble("around_distance")) {
                around.put(shops.getJSONObject(i));
            }
        }
        return new JSONObject().put("status", true)
                .put("get_store_distance", data.getInt("get_store_distance"))
                .put("listLocations", around);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
