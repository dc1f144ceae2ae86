package com.dortalix.swififree;

import android.view.View;

//custom OnClickListener to listen to overflow button clicks
class OverflowClickListener implements View.OnClickListener {

    final MainActivity activity;

    OverflowClickListener(MainActivity mainActivity){
        activity=mainActivity;
    }

    @Override
    public void onClick(View v) {
        // Builds a new popup menu on every click.
        activity.showOverflowMenu();
    }
}
