/*
 * Static, stateless helpers that prepare values for a JSON request. Null strings become JSON null
 * and strings are clipped to a length. The device's own IP address and advertising id are also
 * read here, and each of those falls back to an empty string on any failure instead of throwing.
 */
package app.ads.collector;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Static helpers that turn device values into the fields of a request.
 */
public final class ValueSanitizer {

    /**
     * The private constructor leaves the static methods as the only way to use the class.
     */
    private ValueSanitizer() { }

    /**
     * A null value becomes JSONObject.NULL, so the key is still sent.
     */
    public static Object toJsonValue(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * At most maxLength characters; null stays null.
     */
    public static String truncate(String value, int maxLength) {
        // For example, truncate("abcdef", 4) gives "abcd", and a string of exactly maxLength is
        // returned unchanged. A negative maxLength reaches substring and throws.
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength);
    }

    /**
     * The first non-loopback address of this device of the asked family, or "" when none.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            // Interfaces and addresses are walked in the order the platform lists them, so with
            // several candidates the first match wins. A null interface list makes
            // Collections.list throw, and the catch turns that into the empty result.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // The family test compares instanceof Inet4Address with useIPv4, so passing
                    // false accepts every non-IPv4 address, IPv6 ones included.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // No address
        }
        return "";
    }

    /**
     * The advertising id, or "" when ad tracking is limited or the id can't be read.
     */
    public static String getAdvertisingId(Context context) {
        try {
            // getAdvertisingIdInfo blocks on Play services and throws when called on the main
            // thread. That failure, like any other, falls to the catch and gives the empty result.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info == null || info.isLimitAdTrackingEnabled()) {
                return "";
            }
            return info.getId();
        } catch (Exception e) {
            return "";
        }
    }
}
