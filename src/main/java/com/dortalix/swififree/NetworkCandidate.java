/*
 * Holds one saved network matched to a scan result: the id from the saved configuration, next to
 * the level, SSID and frequency that the scan gave. All fields are final and set once in the
 * constructor.
 */
package com.dortalix.swififree;

/**
 * A saved network seen in a scan: its configured network id with the level, SSID and frequency
 * that the scan reported.
 */
class NetworkCandidate {

    final int networkId;
    final int level;
    final String ssid;
    final int frequency;

    NetworkCandidate(int networkId, int level, String ssid, int frequency) {
        this.networkId = networkId;
        this.level = level;
        this.ssid = ssid;
        this.frequency = frequency;
    }

    int getNetworkId() {
        return networkId;
    }

    int getLevel() {
        return level;
    }

    String getSsid() {
        return ssid;
    }

    int getFrequency() {
        return frequency;
    }
}
