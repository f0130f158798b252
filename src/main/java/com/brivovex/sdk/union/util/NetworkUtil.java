/*
 * Reads device network facts for the SDK. getIpAddress walks every interface's addresses in
 * enumeration order and returns the first 4-byte non-loopback one, and getLocalIp only delegates
 * to it. getNetworkType asks the ConnectivityManager for the active network and maps it to one of
 * three labels.
 */
package com.brivovex.sdk.union.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    /**
     * The first non-loopback IPv4 address of the device, or "" when there is none.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A 4-byte raw address is IPv4, and 16-byte IPv6 addresses are skipped, so a
                    // device with only IPv6 addresses gets the empty string.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while enumerating ends in the same empty string as finding no address.
            e.printStackTrace();
        }
        return "";
    }

    public static String getLocalIp() {
        return getIpAddress();
    }

    /**
     * "WIFI", "MOBILE" or "NONE".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Every connected type other than TYPE_WIFI, ethernet for example, reports MOBILE.
        return "MOBILE";
    }
}
