/*
 * Handles the No button of the ignore dialog built by RowClickListener; it keeps a reference to
 * that row listener but changes nothing.
 */
package com.dortalix.swififree;

import android.content.DialogInterface;

class IgnoreCancelListener implements DialogInterface.OnClickListener {

    final RowClickListener parent;

    IgnoreCancelListener(RowClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog -- do nothing
    }
}
