package com.dortalix.swififree;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// This class handles the Duplicates Dialog screen functionality
// Its primary purpose to detect any duplicate networks, and list
// them via the NetworkListAdapter custom adapter class

public class DuplicatesDialog extends Dialog{

    Typeface typeface;
    /**
     * These statics are shared by the static refresh methods. They are filled by the constructor
     * and onCreate, so refreshDuplicates and refreshAll need a dialog that has already been
     * created.
     */
    static Context context;
    static WifiManager wifiManager;
    static TextView statusText, colorText;
    static ArrayList ssids;
    static List configs, configuredNetworks;
    ListView duplicatesList;
    static NetworkListAdapter adapter;
    static SharedPreferences ignorePrefs;
    /**
     * Once set true it stays true for the life of the process. Below API 23, ignorePrefs is never
     * assigned.
     */
    static Boolean sdk23Mode=false;


    public DuplicatesDialog(Context context){
        super(context, R.style.transparent_theme);
        this.context=context;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            sdk23Mode=true;
            ignorePrefs=context.getSharedPreferences("IGNORE_LIST", Context.MODE_PRIVATE);
        }
    }


    //refreshDuplicates() determines what networks are duplicates, parsing the WifiConfiguration objects
    //if a duplicate is found, it is added to the ArrayList.
    //lastly we sort the networks by ID (ascending)
    public static int refreshDuplicates(){
        //clear current data
        ssids.clear();
        // Clears the lists created in onCreate. The adapter holds these same instances, so it sees
        // the changes after notifyDataSetChanged.
        configs.clear();

        // Holds boxed network ids; contains matches them by value.
        List dupIds=new ArrayList();

        //first make sure wifi is enabled. if not, exit and settle for error message
        if(wifiManager.isWifiEnabled()) {
            //read the list of saved profiles, if it is empty skip section
            configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null) {
                //compare all configured networks and find duplicates...
                for (int i = 0; i < configuredNetworks.size(); i++) {
                    // Checks every ordered pair of saved profiles. A profile counts when any other
                    // profile has the same quoted SSID: three "Home" profiles with ids 2, 5 and 9
                    // each appear once.
                    for (int j = 0; j < configuredNetworks.size(); j++) {
                        if (i != j) {
                            WifiConfiguration oneConfig=(WifiConfiguration)configuredNetworks.get(i);
                            WifiConfiguration twoConfig=(WifiConfiguration)configuredNetworks.get(j);
                            if (oneConfig.SSID.equals(twoConfig.SSID)) {
                                    //make sure that the duplicate is unique in the list
                                    if (!dupIds.contains(oneConfig.networkId)){
                                        //if this is sdk23, make sure we didn't set it to ignore list
                                        if(sdk23Mode)
                                            if(ignorePrefs.getString(""+oneConfig.networkId, "null").equals(oneConfig.SSID) ||
                                                    ignorePrefs.getString(""+twoConfig.networkId, "null").equals(twoConfig.SSID))
                                                continue; //if it is in the ignore-list, skip to next loop iteration...
                                        //store this network's id to avoid additional duplicates of this network
                                        dupIds.add(oneConfig.networkId);
                                        //if a duplicate is found, add to ArrayList(s)
                                        //data is added from each object class in the saved profile list
                                        //striped string enclosing double-quotes, format not as prefered
                                        ssids.add(oneConfig.SSID.replace("\"", ""));
                                        configs.add(oneConfig);
                                    }
                            }
                        }
                    }
                }
                //networks are in no particular order, so sort by id by comparing
                //the objects in the list...
                for(int i=0;i<configs.size();i++){
                    for(int j=0;j<configs.size();j++){
                        if(((WifiConfiguration)configs.get(i)).networkId<((WifiConfiguration)configs.get(j)).networkId){
                            WifiConfiguration tempConfig=(WifiConfiguration)configs.get(i);
                            String tempSsid=(String)ssids.get(i);
                            configs.set(i, configs.get(j));
                            ssids.set(i, ssids.get(j));
                            configs.set(j, tempConfig);
                            ssids.set(j, tempSsid);
                        }
                    }
                }
                //if after refreshing and verifying, still no dupes
                if(ssids.size()==0){
                    statusText.setText("you're good, no duplicates.");
                }
                // A count is returned only when a configured list was read. A null list or wifi
                // off both give 0.
                return ssids.size();
                //if wifi is enabled but no networks available...
            } else {
                statusText.setText("no configured networks available."); //show no networks message...
            }
        } else { //if wifi is disabled, show error message...
            statusText.setText("please enable wifi.");
            colorText.setTextColor(context.getResources().getColor(R.color.dupsgray));
        }
        // The message shows even when an earlier refresh with duplicates hid it.
        statusText.setVisibility(View.VISIBLE);
        return 0;
    }

    //very self-explanatory method. changes the color to red/green/gray depending on if there are dupes/error/all is well
    public static void updateStatusColor(){
        // Red when duplicates exist, green when none were found with wifi on, grey otherwise.
        if(ssids.size()>0){
            colorText.setTextColor(context.getResources().getColor(R.color.dupsred));
        } else if (ssids.size()==0&&wifiManager.isWifiEnabled()){
            colorText.setTextColor(context.getResources().getColor(R.color.dupsgreen));
            statusText.setText("you're good, no duplicates.");
            statusText.setVisibility(View.VISIBLE);
        } else {
            colorText.setTextColor(context.getResources().getColor(R.color.dupsgray));
        }
    }

    //refresh all data including list and indicator colors
    public static void refreshAll(){
        // Uses adapter, which onCreate creates only when the first refresh found duplicates.
        refreshDuplicates();
        adapter.notifyDataSetChanged();
        updateStatusColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //custom transparent theme applied in previous constructor
        //requests no window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_dups); //set custom XML Layout

        typeface=Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        ssids=new ArrayList();
        configs=new ArrayList();
        colorText=(TextView)findViewById(R.id.circleIndicator);
        TextView offlineText=(TextView)findViewById(R.id.dups_maintext);
        Button dismissButton=(Button)findViewById(R.id.dialog_dups_ok);
        statusText=(TextView)findViewById(R.id.yougood);
        duplicatesList=(ListView)findViewById(R.id.duplicatesList);
        offlineText.setTypeface(typeface);
        statusText.setTypeface(typeface);
        wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE); //grab an instance of wifi manager

        //refresh dialog data and create list adapter instance
        int count = refreshDuplicates();
        // With no duplicates no adapter is set, so the list stays empty and the status text stays
        // visible.
        if(count>0) {
            //hide the status text
            statusText.setVisibility(View.GONE);
            adapter=new NetworkListAdapter(context, ssids, configs);
            duplicatesList.setAdapter(adapter);
        }

        //set circular text view color depending on duplicate status
        updateStatusColor();


        // The same listener pattern as the other dialogs: the button closes the dialog like the
        // back key.
        dismissButton.setOnClickListener(new DuplicatesDismissListener(this));
    }

    @Override
    public void show() {
        super.show();
    }
}
