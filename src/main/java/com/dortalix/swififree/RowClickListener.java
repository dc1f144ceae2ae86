/*
 * Opens a confirmation dialog when a row's delete view is clicked. The dialog shows the network id
 * and security type of configs.get(position) and is titled with the SSID shown in the row. Yes
 * goes to IgnoreConfirmListener and No to IgnoreCancelListener, and both get this listener so they
 * can read the adapter and position.
 */
package com.dortalix.swififree;

import android.app.AlertDialog;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.TextView;

class RowClickListener implements View.OnClickListener {

    final NetworkListAdapter adapter;
    /**
     * Index into both adapter lists, fixed when the row was built.
     */
    final int position;
    final TextView ssidView;

    RowClickListener(NetworkListAdapter adapter, int position, TextView ssidView) {
        this.adapter = adapter;
        this.position = position;
        this.ssidView = ssidView;
    }
    @Override
    public void onClick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage("NET ID   :  " + ((WifiConfiguration) adapter.configs.get(position)).networkId + "\n" +
                "Security :  " + adapter.getSecurityType((WifiConfiguration) adapter.configs.get(position)))
                .setTitle("Ignore " + ssidView.getText() + "?");

        builder.setPositiveButton("Yes", new IgnoreConfirmListener(this));
        builder.setNegativeButton("No", new IgnoreCancelListener(this));
        // Create the AlertDialog object and show it
        AlertDialog ignoreDialog = builder.create();
        ignoreDialog.show();

    }
}
