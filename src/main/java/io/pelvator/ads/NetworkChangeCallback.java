/*
 * ConnectivityManager callback that keeps the shared network state in ClientTypeHolder current.
 * onAvailable appends the network to a bounded history list, refreshes the client type, then
 * toggles the PubTimerReport timer. onCapabilitiesChanged only refreshes the client type. onLost
 * records the lost network before refreshing. Each step has its own try block, so a failure in the
 * list or field bookkeeping still lets the refresh run.
 */
package io.pelvator.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.LinkedList;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final Context context;

    public NetworkChangeCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        try {
            LinkedList<Network> networks = ClientTypeHolder.networks;
            // Keep at most the 10 most recent networks
            if (networks.size() == 10) {
                // Dropping the oldest entry before adding keeps the list at its limit; for
                // example, with 10 entries the head is polled and the new network becomes the
                // tenth.
                networks.poll();
            }
            networks.offer(network);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        try {
            ClientTypeHolder.updateClientType(context);
            // The timer is enabled and then immediately disabled. The second call matches the
            // setTimerEnabled(false) that PubMessageManager makes after queuing events.
            PubTimerReport.getInstance().setTimerEnabled(true);
            PubTimerReport.getInstance().setTimerEnabled(false);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        try {
            ClientTypeHolder.updateClientType(context);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onLost(Network network) {
        super.onLost(network);
        try {
            // The lost network is stored before the client type is refreshed. This sits in a
            // separate try block, so a failure here does not skip the refresh.
            ClientTypeHolder.lostNetwork = network;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        try {
            ClientTypeHolder.updateClientType(context);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
