package com.jalromex.vpndetection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.unity3d.player.UnityPlayer;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * VPN detector with pull and push access.
 *
 * Pull ({@link #isVpnActive()}): checks for a network with TRANSPORT_VPN, plus a
 * fallback scan of tun/ppp/tap/wg interfaces that are up.
 *
 * Push ({@link #startWatching(VpnChangeListener)}): registers network callbacks
 * and notifies the listener only when the VPN state actually changes.
 */
public final class VpnDetector {

    /** Watching is active and covers every VPN on the device. */
    public static final int WATCH_ALL_VPNS = 2;

    /** Watching is active, but may only see VPN networks visible to this app. */
    public static final int WATCH_OWN_VPNS = 1;

    /** Watching is not active (no context, no ConnectivityManager, or registration failed). */
    public static final int WATCH_NONE = 0;

    // Guards the watch state, the last known VPN state and the listener reference.
    private static final Object LOCK = new Object();

    /**
     * Volatile because getContext() also runs on network-callback and broadcast threads outside
     * LOCK. Once the application context is cached here, this field is only ever overwritten with
     * null-checked values.
     */
    private static volatile Context sAppContext;
    private static boolean sWatching;
    private static boolean sWatchingAllVpns;
    private static boolean sLastKnownActive;
    private static VpnChangeListener sListener;

    private VpnDetector() {}

    // ---------------- Pull ----------------

    public static boolean isVpnActive() {
        Context ctx = getContext();
        // With no Unity activity yet there is nothing to query, so this reports "no VPN" rather
        // than failing.
        if (ctx == null) return false;
        return isVpnActive(ctx);
    }

    private static boolean isVpnActive(Context ctx) {
        // Either signal alone counts as active. The transport check runs first, and the interface
        // scan runs only when it finds nothing.
        return hasVpnTransport(ctx) || hasVpnInterface();
    }

    // ---------------- Push ----------------

    // Registers (idempotent) NetworkCallbacks that report VPN state changes
    // through `listener`. Returns the watch level.
    public static int startWatching(VpnChangeListener listener) {
        synchronized (LOCK) {
            // The listener is replaced even when already watching. A second call swaps the
            // receiver without registering again, and passing null silences notifications.
            sListener = listener;
            if (sWatching) {
                // Later calls report the level fixed by the first successful registration.
                return sWatchingAllVpns ? WATCH_ALL_VPNS : WATCH_OWN_VPNS;
            }

            Context ctx = getContext();
            if (ctx == null) return WATCH_NONE;

            ConnectivityManager cm =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return WATCH_NONE;

            // Prime the cache so the first real event can compute an edge
            // instead of always firing a spurious "changed" signal.
            sLastKnownActive = isVpnActive(ctx);

            try {
                NetworkRequest.Builder builder = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);

                // Try to observe other apps' VPN networks too; the setter is
                // looked up reflectively because it may be missing.
                boolean allRequestAccepted = includeOtherUidNetworks(builder);
                // If this throws, sWatching stays false and WATCH_NONE is returned, so a later
                // call tries the whole registration again.
                cm.registerNetworkCallback(builder.build(), newCallback());
                sWatching = true;

                // Otherwise fall back to the connectivity broadcast.
                sWatchingAllVpns = allRequestAccepted || watchConnectivityBroadcast(ctx);
            } catch (Throwable t) {
                return WATCH_NONE;
            }

            // Best effort: also react to default network changes.
            try {
                // With two callbacks, plus possibly the broadcast, one change can trigger
                // onNetworkEvent several times. The edge check there turns them into one
                // notification.
                cm.registerDefaultNetworkCallback(newCallback());
            } catch (Throwable t) {
                // no-op
            }

            return sWatchingAllVpns ? WATCH_ALL_VPNS : WATCH_OWN_VPNS;
        }
    }

    private static boolean includeOtherUidNetworks(NetworkRequest.Builder builder) {
        try {
            // Any failure counts as "not accepted": a missing method, or an invocation that
            // throws.
            NetworkRequest.Builder.class
                    .getMethod("setIncludeOtherUidNetworks", boolean.class)
                    .invoke(builder, true);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean watchConnectivityBroadcast(Context ctx) {
        try {
            ctx.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // The intent's contents are not read; each broadcast only triggers a fresh
                    // recompute.
                    onNetworkEvent();
                }
            }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static ConnectivityManager.NetworkCallback newCallback() {
        return new ConnectivityManager.NetworkCallback() {
            @Override public void onAvailable(Network network) { onNetworkEvent(); }
            @Override public void onLost(Network network)      { onNetworkEvent(); }
            @Override public void onCapabilitiesChanged(Network network, NetworkCapabilities nc) {
                onNetworkEvent();
            }
        };
    }

    // Re-computes VPN state and notifies the listener only if it actually
    // changed since the last event. The listener is called outside LOCK.
    // Events run one at a time, so an older result never overwrites a newer one.
    private static synchronized void onNetworkEvent() {
        Context ctx = getContext();
        if (ctx == null) return;
        // Computed before taking LOCK so the interface scan does not hold up startWatching.
        boolean active = isVpnActive(ctx);
        VpnChangeListener notify;
        synchronized (LOCK) {
            // An unchanged result ends here, which drops duplicate events.
            if (active == sLastKnownActive) return;
            sLastKnownActive = active;
            notify = sListener;
        }
        // The listener is captured under LOCK but called outside it, so a slow listener never
        // blocks other threads waiting on LOCK.
        if (notify != null) {
            try {
                notify.onVpnStateChanged(active);
            } catch (Throwable ignored) {
                // Never let a bad listener kill the callback thread.
            }
        }
    }

    private static Context getContext() {
        Activity activity = UnityPlayer.currentActivity;
        // The application context is cached the first time an activity is seen, so it outlives
        // that activity. Until then the activity itself is used, or null when there is none.
        if (activity != null && sAppContext == null) {
            sAppContext = activity.getApplicationContext();
        }
        // Returns null if UnityPlayer hasn't set currentActivity yet.
        // Callers treat null as "no detection".
        return sAppContext != null ? sAppContext : activity;
    }

    private static boolean hasVpnTransport(Context ctx) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            // One network carrying TRANSPORT_VPN is enough; networks whose capabilities are null
            // are skipped.
            for (Network net : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // Treat any failure as "no VPN transport".
        }
        return false;
    }

    // Fallback for VPNs that only show up as an active tun/ppp/tap/wg interface.
    private static boolean hasVpnInterface() {
        try {
            for (NetworkInterface iface :
                    Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!iface.isUp()) continue;
                String n = iface.getName();
                if (n == null) continue;
                // Prefix match: "tun0" and "wg1" both count. Interfaces that are down were already
                // skipped above.
                if (n.startsWith("tun") || n.startsWith("ppp") || n.startsWith("tap") || n.startsWith("wg")) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // Interface enumeration failed; treat as no VPN interface.
        }
        return false;
    }
}
