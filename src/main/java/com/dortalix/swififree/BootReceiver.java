/*
 * When the boot-completed broadcast arrives, reads the saved check flag from SHARED_SETTINGS
 * (false if it was never written) and passes it to ComponentToggler, which turns the scanner and
 * this receiver on when it is true.
 */
package com.dortalix.swififree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled and disabled together with WifiScanner by ComponentToggler. After a reboot it resumes
 * the checks when the switch was left on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            boolean running = context.getSharedPreferences("SHARED_SETTINGS", Context.MODE_PRIVATE)
                    .getBoolean("check", false);
            new ComponentToggler().enable(context, running);
        }
    }
}
