package com.jalromex.vpndetection;

/**
 * Handed to VpnDetector.startWatching by the game's script; hears each change of the VPN state.
 */
public interface VpnChangeListener {
    void onVpnStateChanged(boolean active);
}
