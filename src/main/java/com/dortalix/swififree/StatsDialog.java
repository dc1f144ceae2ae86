/*
 * Shows how many connections are stored under "connects" in the shared settings, plus fixed
 * version text, in a transparent dialog whose button closes it.
 */
package com.dortalix.swififree;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class StatsDialog extends Dialog {

    Context context;

    public StatsDialog(Context context){
        super(context, R.style.transparent_theme);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since window features can't be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statslog);

        Button dismissButton=(Button)findViewById(R.id.dialog_stats_ok);
        TextView statsCon=(TextView)findViewById(R.id.stats_connects);
        TextView statsConCount=(TextView)findViewById(R.id.stats_connects_d);
        TextView versionText=(TextView)findViewById(R.id.versionText);

        //grab save connect count
        SharedPreferences statsPrefs=context.getSharedPreferences("SHARED_SETTINGS", Context.MODE_PRIVATE);
        // Shows 0 when no count has been stored yet.
        statsConCount.setText(String.valueOf(statsPrefs.getInt("connects", 0)));

        versionText.setText("Version: "+ "1.4"+"\n"+"\u00a9 example 2015");

        //set OnClickListener for button...
        dismissButton.setOnClickListener(new StatsDismissListener(this));
    }

    @Override
    public void show() {
        super.show();
    }
}
