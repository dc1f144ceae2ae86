package com.dortalix.swififree;

import android.view.View;

class DuplicatesDismissListener implements View.OnClickListener {

    final DuplicatesDialog dialog;

    DuplicatesDismissListener(DuplicatesDialog dialog){
        this.dialog=dialog;
    }

    //onClick method to listen for button clicks on the duplicates dialog.
    @Override
    public void onClick(View v) {
        // Closes the dialog the same way the back key does.
        dialog.onBackPressed();
    }
}
