package com.dortalix.swififree;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CompoundButton;

//custom onCheckedChangeListener for the running switch
class MainSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    MainSwitchListener(MainActivity mainActivity){
        activity=mainActivity;
    }

    //when the switch is toggled...
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //if the switch is set to ON, both BootReceiver and WifiScanner must be enabled
        if(activity.runningSwitch.isChecked()){
            //if android v6.0+...
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                //request permission to use the ACCESS_COARSE_LOCATION service
                if(activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_DENIED) {
                    String[] permissions={Manifest.permission.ACCESS_COARSE_LOCATION};
                    // The request is asynchronous; components are enabled below without waiting
                    // for the answer.
                    activity.requestPermissions(permissions, 1010);
                }
            }

            // Uses the application context so the components are not tied to this activity
            // instance.
            activity.toggler.enable(activity.getApplicationContext(), true);
            //reset the scan flag so a new scan can be started
            WifiScanner.scanInProgress=false;
            //if switch is set to OFF...
        } else {
            activity.toggler.disable(activity.getApplicationContext(), true);
        }

        //save current status to SharedPrefs for persistent-run functionality
        activity.saveCheckedState(activity.runningSwitch.isChecked());
        activity.animateDivider();
    }
}
