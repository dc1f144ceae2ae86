package com.dortalix.swififree;

import android.view.View;
import android.widget.Toast;

//custom OnClickListener to handle save button clicks to save currently preferences
//this action will store current settings user data to SharedPreferences storage
class SaveClickListener implements View.OnClickListener {

    final MainActivity activity;

    SaveClickListener(MainActivity mainActivity){
        activity=mainActivity;
    }

    @Override
    public void onClick(View v) {
        // Writes the current minSignal, signalDiff and checkbox state. Until this runs,
        // loadSettings brings back the old values.
        activity.saveSettings(); //save current settings to SharedPrefs file...
        Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show();
    }
}
