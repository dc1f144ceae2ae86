package com.dortalix.swififree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.util.List;

/**
 * Enabled and disabled together with BootReceiver by ComponentToggler. On each broadcast it starts
 * a scan once the current RSSI is at or below -minSignal.
 */
public class WifiScanner extends BroadcastReceiver{

    WifiManager wifiManager;
    WifiInfo wifiInfo;
    List<NetworkCandidate> scanResults;
    String ssid, bestSsid, best5ghzSsid;
    int currentNetworkId, best5ghzFrequency, best5ghzLevel, bestLevel, lastFrequency, bestNetworkId,
            best5ghzNetworkId, minSignal;
    boolean hasSwitched=false, hasIgnoredNetworks=false;

    //static because must be remembered across multiple broadcasts
    static boolean scanInProgress=false;

    @Override
    public void onReceive(Context context, Intent intent) {
        //if we have began a new scan-connect process, do not initiate any more
        //...we need our current process to complete first
        if(!scanInProgress) {

            //initialise WifiManager & instances
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            //if wifi is not enabled, don't bother...
            if (wifiManager.isWifiEnabled()) {
                wifiInfo = wifiManager.getConnectionInfo();
                int rssi = wifiInfo.getRssi(); //all we need from wifiInfo -- other info is not required

                //access user-saved SharedPrefs for signal-threshold...
                SharedPreferences settings = context.getSharedPreferences("SHARED_SETTINGS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                minSignal = settings.getInt("settings_min", 70);
                //if rssi is less than (minimum user-defined rssi*-1)...
                if (rssi <= -minSignal) {
                    //tell wifiManager to start scanning for new wifi points, receive queued result
                    boolean wifiRequest = wifiManager.startScan();
                    //if all checks passed, continue with scan operation...
                    if(wifiRequest) {
                        //stops redundant scans
                        scanInProgress = true;
                        //create instance of the custom WifiScanTask class and start execution...
                        WifiScanTask wifiScanTask=new WifiScanTask(this, context, settings, editor);
                        // Runs on the thread pool instead of the default serial queue, so other
                        // AsyncTasks cannot hold it back.
                        wifiScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    }
}
