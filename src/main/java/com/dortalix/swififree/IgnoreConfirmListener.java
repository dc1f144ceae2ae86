/*
 * Handles the Yes button of the row dialog. Where the adapter uses an ignore list, it records the
 * chosen saved network in the IGNORE_LIST preferences. Otherwise it removes the network from the
 * system's saved configurations. Either way DuplicatesDialog.refreshAll() is called afterwards.
 */
package com.dortalix.swififree;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

class IgnoreConfirmListener implements DialogInterface.OnClickListener {

    final RowClickListener parent;

    IgnoreConfirmListener(RowClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // User clicked Yes button
        if (parent.adapter.useIgnoreList) {
            SharedPreferences.Editor ignoreEdit = parent.adapter.ignorePrefs.edit();
            // The key is the network id as text and the value is the SSID exactly as the
            // configuration stores it. WifiScanTask skips a network only when both this key and
            // this raw SSID match.
            ignoreEdit.putString(((WifiConfiguration) parent.adapter.configs.get(parent.position)).networkId + "", ((WifiConfiguration) parent.adapter.configs.get(parent.position)).SSID);
            ignoreEdit.apply();
            DuplicatesDialog.refreshAll();
        } else {
            WifiManager wifiManager = (WifiManager) parent.adapter.context.getSystemService(Context.WIFI_SERVICE);
            wifiManager.removeNetwork(((WifiConfiguration) parent.adapter.configs.get(parent.position)).networkId);
            // Persists the removal to the platform's saved network store.
            wifiManager.saveConfiguration();
            DuplicatesDialog.refreshAll();
        }
    }
}
