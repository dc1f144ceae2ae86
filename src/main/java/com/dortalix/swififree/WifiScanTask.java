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
            Thread.sleep(6000);
        } catch (InterruptedException e) {
        }

        if (receiver.wifiManager.isWifiEnabled()) {
            collectNetworks();
            // hasScanned is true only when a switch was requested, so the toast shows only then.
            // publishProgress moves it to the UI thread.
            if (receiver.hasScanned) {
                publishProgress();
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            // If Wi-Fi was turned off during the pause, networks are left as they are.
            if(!receiver.wifiManager.isWifiEnabled()) {
                WifiScanner.scanInProgress = false;
                return null;
            }

            // This undoes the exclusive enableNetwork(..., true) so the other saved networks can
            // be chosen again.
            disableNetworks();

            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                WifiScanner.scanInProgress = false;
            }
        }
        // scanInProgress is cleared on every return path, including after an interrupted wait.
        WifiScanner.scanInProgress = false;
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        showConnectedToast();
    }


    public void collectNetworks() {
        receiver.hasScanned = false;
        receiver.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // SCAN
        List<ScanResult> scanResults;
        if (android.os.Build.VERSION.SDK_INT >= 23)
        {
            // On API 23+ scan results need location permission. Without it nothing is collected
            // and hasScanned stays false.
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

        // When this is null, receiver.scanResults keeps its previous list and no preferences are
        // applied.
        if (configuredNetworks != null) {

            // scanCount holds the current network id, which disableNetworks re-enables. maxSignal
            // holds a network id, retryCount a level and bssid an SSID.
            receiver.scanCount = receiver.wifiInfo.getNetworkId();
            receiver.ssid = receiver.wifiInfo.getSSID();
            //filling scanResults with known networks only (configuredNetworks)
            receiver.scanResults = new ArrayList<>();

            SharedPreferences ignorePrefs = context.getSharedPreferences("IGNORE_LIST", 0);

            // hasConnected here means the ignore list has entries. Below API 23 it keeps its
            // earlier value.
            if (android.os.Build.VERSION.SDK_INT >= 23) {

                try {
                    // If this works as expected, the ignore list is populated.

                    receiver.hasConnected = true;
                    Map whyIsThisA = ignorePrefs.getAll();
                    if (whyIsThisA == null || whyIsThisA.isEmpty()) {
                        // Otherwise the ignore list has no entries.
                        receiver.hasConnected = false;
                    }
                } catch (NullPointerException n) {
                    // Assume exception means not populated
                    receiver.hasConnected = false;
                }
            }

            if (receiver.hasConnected) {

                for (int m = 0; m < scanResults.size(); m++) {
                    // getSSID returns the name in quotes, so the quotes are stripped before
                    // comparing. The current network is never a candidate. A name seen on several
                    // access points adds one candidate each.
                    if (!scanResults.get(m).SSID.equals(receiver.wifiInfo.getSSID().replace("\"", ""))) {
                        for (int i = 0; i < configuredNetworks.size(); i++) {
                            if (scanResults.get(m).SSID.equals(configuredNetworks.get(i).SSID.replace("\"", ""))) {
                                // Skip networks that are on the ignore list
                                if (!ignorePrefs.getString(configuredNetworks.get(i).networkId + "", ".").equals(configuredNetworks.get(i).SSID)) {
                                    receiver.scanResults.add(new NetworkCandidate(configuredNetworks.get(i).networkId, scanResults.get(m).level, scanResults.get(m).SSID, scanResults.get(m).frequency));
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

            if (receiver.scanResults.size() > 0) {
                // Finds the strongest level. On a tie the earlier candidate is kept.
                receiver.maxSignal = receiver.scanResults.get(0).getNetworkId();
                receiver.retryCount = receiver.scanResults.get(0).getLevel();
                receiver.bssid = receiver.scanResults.get(0).getSsid();

                for (int i = 1; i < receiver.scanResults.size(); i++) {
                    if (receiver.scanResults.get(i).getLevel() > receiver.retryCount) {
                        receiver.retryCount = receiver.scanResults.get(i).getLevel();
                        receiver.maxSignal = receiver.scanResults.get(i).getNetworkId();
                        receiver.bssid = receiver.scanResults.get(i).getSsid();
                    }
                }

                // The key spelling must match wherever this preference is written.
                boolean prioritize5ghz = prefs.getBoolean("priortize5ghz", false);
                int ssidIDtoPick = -300;
                int connectIDtoPick = -300;

                // The 5 GHz preference needs Lollipop, since WifiInfo.getFrequency is API 21.
                if (!prioritize5ghz || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    ssidIDtoPick = -300;
                    connectIDtoPick = -300;
                } else {
                    // Prefer the strongest 5 GHz network if it is at most 8 dBm weaker than the best network found.
                    if (receiver.lastRssi <= 2484) {
                        receiver.connectCount = -300; // keep track internally of the counter that checks for the best signal
                        boolean hasFiveghz = false;
                        for (int m = 0; m < receiver.scanResults.size(); m++) {
                            if (receiver.scanResults.get(m).getFrequency() >= 4915) {
                                // Check if must connect based on this
                                if (receiver.scanResults.get(m).getLevel() > receiver.connectCount) {
                                    hasFiveghz = true;
                                    receiver.scanIndex = receiver.scanResults.get(m).getFrequency();
                                    receiver.bestRssi = receiver.scanResults.get(m).getNetworkId();
                                    receiver.connectCount = receiver.scanResults.get(m).getLevel();
                                    receiver.ipAddress = receiver.scanResults.get(m).getSsid();
                                }

                            }
                        }
                        if (hasFiveghz) {
                            // For example, best overall -60 and best 5 GHz -66 gives -66 + 8 =
                            // -58, which is at least -60, so the 5 GHz network replaces the pick
                            // and scores -58.
                            if (receiver.connectCount + 8 >= receiver.retryCount) {
                                // Connect to the 5GHz network even though it seems weaker
                                ssidIDtoPick = receiver.connectCount + 8;
                                receiver.retryCount = receiver.connectCount;
                                receiver.lastRssi = receiver.scanIndex;
                                receiver.maxSignal = receiver.bestRssi;
                                receiver.bssid = receiver.ipAddress;
                            } else {
                                ssidIDtoPick = -300;
                            }
                        } else ssidIDtoPick = -300;
                    } else {
                        // The last pick was not 2.4 GHz, so the strongest candidate gets the 8 dB
                        // bonus directly.
                        ssidIDtoPick = receiver.retryCount + 8;
                    }
                    // if >= 4915 based on actual frequency, substitute with that.
                    if (receiver.wifiInfo.getFrequency() >= 4915) {
                        connectIDtoPick = receiver.wifiInfo.getRssi() + 8;
                        } else connectIDtoPick = -300;
                }

                int diff = prefs.getInt("settings_diff",10);

                // -300 is below any real level and means no bonus applied, so raw levels are used
                // instead.
                if (ssidIDtoPick == -300) {
                    ssidIDtoPick = receiver.retryCount;
                }
                if (connectIDtoPick == -300) {
                    connectIDtoPick = receiver.wifiInfo.getRssi();
                }

                // Switches only when the candidate beats the current signal by at least diff. For
                // example, current -75, diff 10 and candidate -65 switches. enableNetwork with
                // true disables all other networks.
                if (connectIDtoPick + diff <= ssidIDtoPick) {
                    receiver.wifiManager.enableNetwork(receiver.maxSignal, true);
                    receiver.hasScanned = true;


                    receiver.wifiManager.reconnect();


                    int nConnect = prefs.getInt("connects", 0);
                    prefsEdit.putInt("connects",nConnect+1);
                }
            }
            // apply runs even when no switch happened.
            prefsEdit.apply();
        }
    }

    /**
     * Re-enables every saved network, and the one that was current last, without disabling the
     * others.
     */
    public void disableNetworks() {
        List<WifiConfiguration> configuredNetworks = receiver.wifiManager.getConfiguredNetworks();
        if (receiver.scanResults != null && configuredNetworks != null) {
            receiver.wifiManager.reconnect();
            for (int m = 0; m < configuredNetworks.size(); m++) {
                receiver.wifiManager.enableNetwork(configuredNetworks.get(m).networkId, false);
            }
            receiver.wifiManager.enableNetwork(receiver.scanCount, false);
        }
    }
    /**
     * Shows the SSID and level picked in collectNetworks.
     */
    protected void showConnectedToast(Void... none) {
        Toast.makeText(context, "SWIFI: Connected to " + receiver.bssid +
                        " (" + receiver.retryCount + ")",
                Toast.LENGTH_LONG).show();
    }
}
