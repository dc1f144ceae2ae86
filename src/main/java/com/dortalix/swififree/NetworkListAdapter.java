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

/**
 * getView indexes ssids and configs by the same position, so both lists must have the same length
 * and order.
 */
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

        // Below API 23 ignorePrefs stays null and confirming removes the saved network instead.
        if (Build.VERSION.SDK_INT >= 23) {
            useIgnoreList = true;
            ignorePrefs = context.getSharedPreferences("IGNORE_LIST", 0);
        }
    }

    /**
     * Bit indices are WifiConfiguration constants. Key management is 0 NONE, 2 WPA_EAP and 3
     * IEEE8021X. Protocol is 0 WPA and 1 RSN. Auth algorithm 1 is SHARED. Group cipher is 0 WEP40
     * and 1 WEP104. Checks run in order, so an EAP config with RSN shows WPA2.
     */
    public String getSecurityType(WifiConfiguration config) {
        String st;
        if (config.allowedKeyManagement.get(0)) {
            if (config.allowedAuthAlgorithms.get(1) || config.allowedGroupCiphers.get(0) || config.allowedGroupCiphers.get(1)) {
                st = "WEP";
            } else st = "OPEN";
        } else {
            if (config.allowedProtocols.get(1))
                st = "WPA2";
            else if (config.allowedKeyManagement.get(2))
                st = "WPA_EAP";
            else if (config.allowedKeyManagement.get(3))
                st = "IEEE8021X";
            else if (config.allowedProtocols.get(0))
                st = "WPA";
            else st = "OPEN";
        }
        return st;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        final View rowView = inflater.inflate(R.layout.editrow, parent, false);
        final TextView ssidView = (TextView) rowView.findViewById(R.id.edit_ssid);
        final TextView detailsView = (TextView) rowView.findViewById(R.id.edit_details);
        View deleteView = rowView.findViewById(R.id.edit_deleteRow);

        ssidView.setText((CharSequence) ssids.get(position));

        detailsView.setText("ID: " + ((WifiConfiguration) configs.get(position)).networkId + " - " + getSecurityType((WifiConfiguration) configs.get(position)));

        deleteView.setOnClickListener(new RowClickListener(this, position, ssidView));

        return rowView;
    }

}
