/*
 * Maps the threshold seek bar to the activity's signalDiff, offset by 5: progress 0 means 5 dBm
 * and progress 10 means 15 dBm. The label shows the new value.
 */
package com.dortalix.swififree;

import android.widget.SeekBar;
import android.widget.TextView;

class ThresholdListener implements SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;
    final TextView value;

    ThresholdListener(MainActivity activity, TextView value) {
        this.activity = activity;
        this.value = value;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the field and the label change here; nothing is redrawn.
        activity.signalDiff = progress + 5;
        value.setText(activity.signalDiff + " dBm");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }
}
