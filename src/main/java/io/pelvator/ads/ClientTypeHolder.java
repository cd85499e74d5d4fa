/*
 * Holds the current connection facts in static volatile fields that updateClientType rewrites from
 * the active network's capabilities, so any thread reads the latest values without locking.
 */
package io.pelvator.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.LinkedList;

/**
 * The device's connection: whether there is one (uploads wait for it), its kind for the SDK's
 * events (clientType) and its OpenRTB connection type for bid requests (0 unknown, 1 ethernet,
 * 2 wifi, 3 cellular).
 */
public abstract class ClientTypeHolder {
    public static final LinkedList<Network> networks = new LinkedList<>();
    public static volatile Network lostNetwork;
    public static volatile boolean networkAvailable;
    public static volatile String clientType = "";
    public static volatile int connectionType;

    public static void updateClientType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No ConnectivityManager or no capabilities for the active network means no
            // connection: clientType becomes empty and connectionType 0.
            NetworkCapabilities capabilities = manager != null ? manager.getNetworkCapabilities(manager.getActiveNetwork()) : null;
            networkAvailable = capabilities != null;
            if (capabilities == null) {
                clientType = "";
                connectionType = 0;
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                clientType = "wifi";
                connectionType = 2;
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                clientType = "mobile";
                connectionType = 3;
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                clientType = "ethernet";
                connectionType = 1;
            } else {
                // Any other transport still counts as available but maps to the unknown connection
                // type 0.
                clientType = "other";
                connectionType = 0;
            }
        } catch (Throwable e) {
            // If the lookup throws, the fields keep their previous values.
            CrashHandler.reportException(e);
        }
    }
}
