/*
 * Closes its StatsDialog on click by calling the dialog's onBackPressed.
 */
package com.dortalix.swififree;

import android.view.View;

class StatsDismissListener implements View.OnClickListener {

    final StatsDialog statsDialog;

    StatsDismissListener(StatsDialog thisDialog){
        statsDialog=thisDialog;
    }

    @Override
    public void onClick(View v) {
        statsDialog.onBackPressed();
    }
}
