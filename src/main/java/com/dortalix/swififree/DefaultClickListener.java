/*
 * Resets the settings screen's two seekbars and their labels to their default values on click,
 * then redraws the signal bars image.
 */
package com.dortalix.swififree;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

//custom OnClickListener to set controls to default values
class DefaultClickListener implements View.OnClickListener {

    final MainActivity activity;
    final TextView signalText;
    final SeekBar signalBar;
    final TextView diffText;
    final SeekBar diffBar;

    DefaultClickListener(MainActivity mainActivity, TextView mSignalText, SeekBar mSignalBar, TextView mDiffText, SeekBar mDiffBar){
        activity=mainActivity;
        signalText=mSignalText;
        signalBar=mSignalBar;
        diffText=mDiffText;
        diffBar=mDiffBar;
    }

    @Override
    public void onClick(View v) {
        //apply default settings to controls
        signalText.setText("-70 dBm");
        // Progress 15 plus the signal bar's offset of 55 gives the -70 dBm shown above.
        signalBar.setProgress(15);
        diffText.setText("10 dBm");
        // Progress 5 plus the difference bar's offset of 5 gives 10 dBm.
        diffBar.setProgress(5);
        // Uses the activity's current minSignal, which this method itself never sets to 70.
        activity.updateSignalBars(activity.minSignal);
    }
}
