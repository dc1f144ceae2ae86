/*
 * Builds one list row per saved network from two parallel lists: ssids gives the title and configs
 * gives the WifiConfiguration at the same index, so both must stay aligned. Each row shows the
 * network id and a label from getSecurityType. Its delete view gets a RowClickListener holding
 * this adapter and the row position, and the dialog listeners read configs, context, useIgnoreList
 * and ignorePrefs back from here. On API 23 and above the adapter uses an ignore list in private
 * preferences instead of deleting networks.
 */
package com.dortalix.swififree;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NetworkListAdapter extends ArrayAdapter {
    // Object that generates a listview based on the entries in the original ssid array.

    Boolean useIgnoreList = false;
    private ArrayList ssids;
    List configs;

    final Context context;
    SharedPreferences ignorePrefs;


    public NetworkListAdapter(Context context, ArrayList ssidsIn, List confs) {
        super(context, R.layout.editrow, ssidsIn);
        this.context = context;
        ssids = ssidsIn;
        configs = confs;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            useIgnoreList = true;
            // WifiScanTask opens the same IGNORE_LIST name, so entries written through this
            // adapter are the ones the scan filters out.
            ignorePrefs = context.getSharedPreferences("IGNORE_LIST", Context.MODE_PRIVATE);
        }
    }

    /**
     * Checks run in order, so an EAP config with RSN shows WPA2.
     */
    public String getSecurityType(WifiConfiguration config) {
        String st;
        // With key management NONE, the network is labelled WEP when shared authentication or a
        // WEP40/WEP104 group cipher is allowed, and OPEN otherwise.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
            if (config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED) || config.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40) || config.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104)) {
                st = "WEP";
            } else st = "OPEN";
        } else {
            // Key management is not NONE here. The label is the first match among RSN, WPA_EAP,
            // IEEE8021X and WPA, falling back to OPEN.
            if (config.allowedProtocols.get(WifiConfiguration.Protocol.RSN))
                st = "WPA2";
            else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP))
                st = "WPA_EAP";
            else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
                st = "IEEE8021X";
            else if (config.allowedProtocols.get(WifiConfiguration.Protocol.WPA))
                st = "WPA";
            else st = "OPEN";
        }
        return st;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        final View rowView = inflater.inflate(R.layout.editrow, parent, false);
        final TextView ssidView = (TextView) rowView.findViewById(R.id.edit_ssid);
        final TextView detailsView = (TextView) rowView.findViewById(R.id.edit_details);
        View deleteView = rowView.findViewById(R.id.edit_deleteRow);

        ssidView.setText((CharSequence) ssids.get(position));

        detailsView.setText("ID: " + ((WifiConfiguration) configs.get(position)).networkId + " - " + getSecurityType((WifiConfiguration) configs.get(position)));

        // The listener captures this position, so the dialog acts on configs.get(position) when it
        // is clicked.
        deleteView.setOnClickListener(new RowClickListener(this, position, ssidView));

        return rowView;
    }

}
