/*
 * Runs one delayed roaming pass in the background for a WifiScanner. After 6 s, if Wi-Fi is on,
 * collectNetworks matches the latest scan results against saved networks and picks the strongest,
 * optionally favouring 5 GHz. It switches when that network beats the current signal by the
 * configured margin. If a switch happened a toast is posted to the UI thread; after 2 s
 * reenableNetworks re-enables the saved networks, then a 20 s wait follows. Results live in fields
 * of the shared WifiScanner, and every return path of doInBackground clears the static
 * scanInProgress flag.
 */
package com.dortalix.swififree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WifiScanTask extends AsyncTask<Void, Void, Void> {

    final WifiScanner receiver;
    final Context context;
    final SharedPreferences prefs;
    final SharedPreferences.Editor prefsEdit;

    WifiScanTask(WifiScanner owner, Context context, SharedPreferences prefs, SharedPreferences.Editor prefsEdit) {
        this.receiver = owner;
        this.context = context;
        this.prefs = prefs;
        this.prefsEdit = prefsEdit;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Delay scan

        try {
            // An interrupt is swallowed and the pass continues as if the delay had elapsed.
            Thread.sleep(6000);
        } catch (InterruptedException e) {
        }

        // If Wi-Fi is off after the delay, nothing is scanned or re-enabled.
        if (receiver.wifiManager.isWifiEnabled()) {
            collectNetworks();
            // hasSwitched is true only when a switch was requested, so the toast shows only then.
            // publishProgress moves it to the UI thread.
            if (receiver.hasSwitched) {
                publishProgress();
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            // Wi-Fi may have been turned off during the pause; in that case networks are not
            // re-enabled.
            if(!receiver.wifiManager.isWifiEnabled()) {
                WifiScanner.scanInProgress = false;
                return null;
            }

            reenableNetworks();

            try {
                // scanInProgress stays true through this wait and is cleared only once it ends or
                // is interrupted.
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                WifiScanner.scanInProgress = false;
            }
        }
        WifiScanner.scanInProgress = false;
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        showConnectedToast();
    }


    public void collectNetworks() {
        // Reset first, so every early return below leaves hasSwitched false and no toast is
        // posted.
        receiver.hasSwitched = false;
        // The manager is fetched again from the context on each pass and stored back on the
        // receiver.
        receiver.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // SCAN
        List<ScanResult> scanResults;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // On API 23+ scan results need location permission. Without it nothing is collected
            // and hasSwitched stays false.
            if (context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            scanResults = receiver.wifiManager.getScanResults();
        } else {
            scanResults = receiver.wifiManager.getScanResults();
        }
        // CONFIGURED NETWORKS
        List<WifiConfiguration> configuredNetworks = receiver.wifiManager.getConfiguredNetworks();
        // CONNECTION INFO
        receiver.wifiInfo = receiver.wifiManager.getConnectionInfo();

        if (configuredNetworks != null) {

            // reenableNetworks re-enables the current network last.
            receiver.currentNetworkId = receiver.wifiInfo.getNetworkId();
            receiver.ssid = receiver.wifiInfo.getSSID();
            //filling scanResults with known networks only (configuredNetworks)
            receiver.scanResults = new ArrayList<>();

            SharedPreferences ignorePrefs = context.getSharedPreferences("IGNORE_LIST", Context.MODE_PRIVATE);

            // Below API 23 hasIgnoredNetworks keeps its earlier value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                try {
                    // If this works as expected, the ignore list is populated.

                    receiver.hasIgnoredNetworks = true;
                    Map ignoredEntries = ignorePrefs.getAll();
                    if (ignoredEntries == null || ignoredEntries.isEmpty()) {
                        // Otherwise the ignore list has no entries.
                        receiver.hasIgnoredNetworks = false;
                    }
                } catch (NullPointerException n) {
                    // Assume exception means not populated
                    receiver.hasIgnoredNetworks = false;
                }
            }

            if (receiver.hasIgnoredNetworks) {

                for (int m = 0; m < scanResults.size(); m++) {
                    // Quotes are removed from the WifiInfo and configured SSIDs before comparing
                    // them with the scan result SSID. The network currently connected is skipped
                    // as a candidate.
                    if (!scanResults.get(m).SSID.equals(receiver.wifiInfo.getSSID().replace("\"", ""))) {
                        for (int i = 0; i < configuredNetworks.size(); i++) {
                            if (scanResults.get(m).SSID.equals(configuredNetworks.get(i).SSID.replace("\"", ""))) {
                                // Skip networks that are on the ignore list
                                if (!ignorePrefs.getString(configuredNetworks.get(i).networkId + "", ".").equals(configuredNetworks.get(i).SSID)) {
                                    receiver.scanResults.add(new NetworkCandidate(configuredNetworks.get(i).networkId, scanResults.get(m).level, scanResults.get(m).SSID, scanResults.get(m).frequency));
                                    // Only the first usable saved config per scan result is taken.
                                    // An ignored config does not break the loop, so a later config
                                    // with the same SSID can still match. Each scan result entry
                                    // adds at most one candidate, so an SSID seen several times
                                    // adds several.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                for (int m = 0; m < scanResults.size(); m++) {
                    if (!scanResults.get(m).SSID.equals(receiver.wifiInfo.getSSID().replace("\"", ""))) {
                        for (int i = 0; i < configuredNetworks.size(); i++) {
                            if (scanResults.get(m).SSID.equals(configuredNetworks.get(i).SSID.replace("\"", ""))) {
                                receiver.scanResults.add(new NetworkCandidate(configuredNetworks.get(i).networkId, scanResults.get(m).level, scanResults.get(m).SSID, scanResults.get(m).frequency));
                                break;
                            }
                        }
                    }
                }
            }

            // Without candidates, the best fields keep their values from an earlier pass and no
            // switch is attempted.
            if (receiver.scanResults.size() > 0) {
                receiver.bestNetworkId = receiver.scanResults.get(0).getNetworkId();
                receiver.bestLevel = receiver.scanResults.get(0).getLevel();
                receiver.bestSsid = receiver.scanResults.get(0).getSsid();

                // The strict comparison keeps the earliest candidate on ties: levels -70, -60, -60
                // select the second entry.
                for (int i = 1; i < receiver.scanResults.size(); i++) {
                    if (receiver.scanResults.get(i).getLevel() > receiver.bestLevel) {
                        receiver.bestLevel = receiver.scanResults.get(i).getLevel();
                        receiver.bestNetworkId = receiver.scanResults.get(i).getNetworkId();
                        receiver.bestSsid = receiver.scanResults.get(i).getSsid();
                    }
                }

                boolean prioritize5ghz = prefs.getBoolean("priortize5ghz", false);
                // -300 marks "no score yet". Scores still at -300 later fall back to the raw best
                // level and the current RSSI.
                int candidateScore = -300;
                int currentScore = -300;

                if (!prioritize5ghz || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    candidateScore = -300;
                    currentScore = -300;
                } else {
                    // Prefer the strongest 5 GHz network if it is at most 8 dBm weaker than the best network found.
                    if (receiver.lastFrequency <= 2484) {
                        // This branch runs only when lastFrequency is 2484 MHz or below, and it
                        // looks at candidates at 4915 MHz and up.
                        receiver.best5ghzLevel = -300; // the best 5 GHz level found so far
                        boolean hasFiveghz = false;
                        for (int m = 0; m < receiver.scanResults.size(); m++) {
                            if (receiver.scanResults.get(m).getFrequency() >= 4915) {
                                // Check if must connect based on this
                                if (receiver.scanResults.get(m).getLevel() > receiver.best5ghzLevel) {
                                    hasFiveghz = true;
                                    receiver.best5ghzFrequency = receiver.scanResults.get(m).getFrequency();
                                    receiver.best5ghzNetworkId = receiver.scanResults.get(m).getNetworkId();
                                    receiver.best5ghzLevel = receiver.scanResults.get(m).getLevel();
                                    receiver.best5ghzSsid = receiver.scanResults.get(m).getSsid();
                                }

                            }
                        }
                        if (hasFiveghz) {
                            // Example: best overall -60 and best 5 GHz -66 give -66 + 8 = -58 >=
                            // -60. The 5 GHz network becomes the candidate with score -58, and
                            // bestLevel is set to -66.
                            if (receiver.best5ghzLevel + 8 >= receiver.bestLevel) {
                                // Connect to the 5GHz network even though it seems weaker
                                candidateScore = receiver.best5ghzLevel + 8;
                                receiver.bestLevel = receiver.best5ghzLevel;
                                receiver.lastFrequency = receiver.best5ghzFrequency;
                                receiver.bestNetworkId = receiver.best5ghzNetworkId;
                                receiver.bestSsid = receiver.best5ghzSsid;
                            } else {
                                candidateScore = -300;
                            }
                        } else candidateScore = -300;
                    } else {
                        // When lastFrequency is above 2484, the best network gets the 8 dB bonus
                        // directly, whatever its band.
                        candidateScore = receiver.bestLevel + 8;
                    }
                    // if >= 4915 based on actual frequency, substitute with that.
                    if (receiver.wifiInfo.getFrequency() >= 4915) {
                        // The current link gets the same 8 dB bonus only when it is on 5 GHz.
                        currentScore = receiver.wifiInfo.getRssi() + 8;
                        } else currentScore = -300;
                }

                // The margin defaults to 10 dB when no setting is stored.
                int diff = prefs.getInt("settings_diff",10);

                if (candidateScore == -300) {
                    candidateScore = receiver.bestLevel;
                }
                if (currentScore == -300) {
                    currentScore = receiver.wifiInfo.getRssi();
                }

                // Example with diff 10 and candidate -62: current -75 gives -65 <= -62, so it
                // switches. Current -70 gives -60, which is above -62, so it stays.
                if (currentScore + diff <= candidateScore) {
                    // Passing true asks the platform to disable the other saved networks;
                    // reenableNetworks enables them again later in the pass.
                    receiver.wifiManager.enableNetwork(receiver.bestNetworkId, true);
                    receiver.hasSwitched = true;


                    receiver.wifiManager.reconnect();


                    // The connect counter is only placed in the editor here; the apply below
                    // commits it.
                    int nConnect = prefs.getInt("connects", 0);
                    prefsEdit.putInt("connects",nConnect+1);
                }
            }
            prefsEdit.apply();
        }
    }

    /**
     * Re-enables every saved network, and the one that was current last, without disabling the
     * others.
     */
    public void reenableNetworks() {
        List<WifiConfiguration> configuredNetworks = receiver.wifiManager.getConfiguredNetworks();
        // Skipped when no candidate list has been built on the receiver or the saved network list
        // is unavailable.
        if (receiver.scanResults != null && configuredNetworks != null) {
            receiver.wifiManager.reconnect();
            for (int m = 0; m < configuredNetworks.size(); m++) {
                // Passing false enables each network without connecting to it or disabling the
                // others.
                receiver.wifiManager.enableNetwork(configuredNetworks.get(m).networkId, false);
            }
            receiver.wifiManager.enableNetwork(receiver.currentNetworkId, false);
        }
    }
    /**
     * Shows the SSID and level chosen by the latest switch. With 5 GHz preference the level is the
     * raw 5 GHz level, not the boosted score.
     */
    protected void showConnectedToast() {
        Toast.makeText(context, "SWIFI: Connected to " + receiver.bestSsid +
                        " (" + receiver.bestLevel + ")",
                Toast.LENGTH_LONG).show();
    }
}
