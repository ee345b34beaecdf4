/*
 * Fakes a VPN network on Robolectric's ConnectivityManager and checks that VpnDetector reads its
 * state and reports each change to its listener once. The tests invoke the registered network
 * callbacks themselves to make them fire.
 */
package com.jalromex.vpndetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.dalravia.utils.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VpnDetectorTest {
    /**
     * Network id 42 is only a handle; the same object is added, removed and passed to the
     * callbacks.
     */
    private final Network vpn = ShadowNetwork.newInstance(42);
    private ShadowConnectivityManager connectivity;

    private void connectVpn() {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The VPN transport on the capabilities and the TYPE_VPN info on the network are both set,
        // each through its own shadow.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        connectivity.addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        connectivity.setNetworkCapabilities(vpn, capabilities);
        // The registered callbacks are called by hand to announce the new network.
        connectivity.getNetworkCallbacks().forEach(callback -> callback.onAvailable(vpn));
    }

    private void disconnectVpn() {
        connectivity.removeNetwork(vpn);
        connectivity.getNetworkCallbacks().forEach(callback -> callback.onLost(vpn));
    }

    @Test
    public void vpnStateIsReadAndEachChangeHeardOnce() throws Exception {
        connectivity = shadowOf(AppStartTest.startLauncher().getSystemService(ConnectivityManager.class));
        assertFalse(VpnDetector.isVpnActive());

        List<Boolean> heard = new ArrayList<>();
        assertEquals(VpnDetector.WATCH_ALL_VPNS, VpnDetector.startWatching(heard::add));
        int callbacks = connectivity.getNetworkCallbacks().size();
        // A second startWatching returns the same mode and registers no further callback.
        assertEquals(VpnDetector.WATCH_ALL_VPNS, VpnDetector.startWatching(heard::add));
        assertEquals(callbacks, connectivity.getNetworkCallbacks().size());

        connectVpn();
        assertTrue(VpnDetector.isVpnActive());
        // A capabilities change while the VPN stays up must not be reported again, so heard keeps
        // just true then false.
        connectivity.getNetworkCallbacks().forEach(callback -> callback.onCapabilitiesChanged(vpn, null));
        disconnectVpn();
        assertFalse(VpnDetector.isVpnActive());
        assertEquals(List.of(true, false), heard);

        // A null listener stops reports: the later connect adds nothing to heard.
        VpnDetector.startWatching(null);
        connectVpn();
        assertEquals(List.of(true, false), heard);
    }
}
