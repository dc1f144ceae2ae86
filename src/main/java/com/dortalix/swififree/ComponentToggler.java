/*
 * Switches the boot receiver and the Wi-Fi scanner receiver on or off together through
 * PackageManager, so the scanner only reacts while the app is set to run. enable turns both on and
 * then broadcasts straight to WifiScanner so a signal check runs at once, while disable turns both
 * off. Each method does nothing when shouldAct is false.
 */
package com.dortalix.swififree;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

//common functionality of enabling, disabling components extracted as this class

public class ComponentToggler{

    //allow BootReceiver...
    public void enable(Context context, boolean shouldAct){
        if(shouldAct){
            ComponentName bootReceiver=new ComponentName(context, BootReceiver.class);
            ComponentName wifiScanner=new ComponentName(context, WifiScanner.class);
            PackageManager packageManager=context.getPackageManager();
            // DONT_KILL_APP lets the app's process keep running while its component states change.
            packageManager.setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(wifiScanner, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            // Sent only after enabling, because a disabled receiver gets no broadcasts.
            Intent i=new Intent(context, WifiScanner.class);
            context.sendBroadcast(i);
        }
    }

    //if swifi is OFF, disable BootReceiver...
    public void disable(Context context, boolean shouldAct){
        if(shouldAct){
            ComponentName bootReceiver=new ComponentName(context, BootReceiver.class);
            ComponentName wifiScanner=new ComponentName(context, WifiScanner.class);
            PackageManager packageManager=context.getPackageManager();
            packageManager.setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(wifiScanner, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
