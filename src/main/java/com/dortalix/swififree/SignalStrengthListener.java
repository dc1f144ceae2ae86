/*
 * Maps the signal seek bar to the activity's minimum signal, offset by 55: progress 0 gives -55
 * dBm and progress 20 gives -75 dBm. The label is updated and the signal bars are redrawn with the
 * new value.
 */
package com.dortalix.swififree;

import android.widget.SeekBar;
import android.widget.TextView;

class SignalStrengthListener implements SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;
    final TextView label;

    SignalStrengthListener(MainActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // minSignal is kept as a positive number; the minus sign is added only for display.
        activity.minSignal = progress + 55;
        label.setText("-" + activity.minSignal + " dBm");
        activity.updateSignalBars(activity.minSignal);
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
