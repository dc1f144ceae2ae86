package com.dortalix.swififree;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

/**
 * Main screen: shows the current connection, the always-running switch and the signal settings.
 * Every setting lives in the "SHARED_SETTINGS" prefs file, which WifiScanner and the dialogs read
 * as well.
 */
public class MainActivity extends AppCompatActivity {


    //create variables and instances to access main screen views
    Switch runningSwitch;
    TextView tvRunning, connInfoText, warningText, ssidText, ipText, netIdText, rssiText, linkSpeedText,
            macText, freqText, freqLabelText, rssiLabelText, netIdLabelText, settingsTitle;
    View dividerView, swifiSettingsView, overflowView, infoRefresherView, mainUiView, anchorView, warnView;
    Button saveButton, defaultButton;
    ImageView barsImage;
    WifiManager wifiManager;
    WifiInfo wifiInfo;
    SharedPreferences ignoreListPrefs;
    CheckBox priority5ghzCheck;
    /**
     * Both hold positive magnitudes: minSignal 70 stands for -70 dBm. The seek bars show them
     * offset by 55 and 5 respectively.
     */
    int minSignal, signalDiff;
    boolean sdk23Warned = false;
    PopupMenu overflowMenu;
    CompoundButton.OnCheckedChangeListener checkedListener;
    ComponentToggler toggler= new ComponentToggler();


    //converts the int ip address of the current connection into its dotted string form
    private String localIpAddress(){
        int ip=wifiManager.getConnectionInfo().getIpAddress();
        String ipAddress="-----";
        // toByteArray gives the minimal two's-complement form. When not connected the int is 0,
        // which becomes a single byte; getByAddress rejects that length and the "-----"
        // placeholder is returned.
        byte[] bytes=BigInteger.valueOf(
                ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(ip):ip).toByteArray();
        try{
            ipAddress= InetAddress.getByAddress(bytes).getHostAddress();
        }catch (UnknownHostException e){}
        return ipAddress;
    }


    //updates the signal strength bar on the settings page, based on current rssi threshold (minsignal)
    //ex: if the signal strength threshold is set to -70, the bars half at bar 3 to visually reflect the current level
    public void updateSignalBars(int level){
        // level is a positive magnitude, so smaller means stronger. For example, 64 shows 4 bars,
        // 70 shows 3 bars, 80 shows 2 bars, and 84 or more shows 1 bar.
        if(level<65){
            barsImage.setImageResource(R.drawable.ic_4bars);
        } else if (level<74){
            barsImage.setImageResource(R.drawable.ic_3bars);
        } else if (level<84){
            barsImage.setImageResource(R.drawable.ic_2bars);
        } else {
            barsImage.setImageResource(R.drawable.ic_1bar);
        }
    }

    //saves whether swifi is running in SharedPrefs to be accessed by other classes.
    //this is a boolean value of always true (running) or false (not running)
    public void saveCheckedState(boolean checkedState){
        // isRunningEnabled reads this same key from the same file. apply() updates the in-memory
        // copy at once, so that read sees the new value even before the disk write ends.
        SharedPreferences settings=getSharedPreferences("SHARED_SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor=settings.edit();
        editor.putBoolean("check", checkedState);
        editor.apply();
    }

    //this method is called to update the current information of the connection points
    public void refreshConnectionInfo(){
        // Re-fetched on every call, so this method does not depend on onCreate having set the
        // field.
        wifiManager=(WifiManager)getSystemService(WIFI_SERVICE);

        //if wifi is enabled, show the connection data on the main screen
        if(wifiManager.isWifiEnabled()) {
            //if a valid signal strength is found, show the connection info
            if(wifiManager.getConnectionInfo().getRssi()>-100) {
                wifiInfo = wifiManager.getConnectionInfo();
                // getSSID wraps the name in double quotes; they are stripped for display only.
                ssidText.setText(wifiInfo.getSSID().replace("\"", ""));
                ipText.setText(localIpAddress());
                netIdText.setText(String.valueOf(wifiInfo.getNetworkId()));
                rssiText.setText(wifiInfo.getRssi()+" dBm");
                linkSpeedText.setText(wifiInfo.getLinkSpeed()+" Mbps");
                macText.setText(wifiInfo.getBSSID());

                //android versions lollipop and above get the Frequency info (2.4 or 5 Ghz)
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    freqText.setText(wifiInfo.getFrequency() + " MHz");
                    //if version below lollipop, hide this info from the layout
                } else {
                    // Hides the frequency row and moves the grey row background from the RSSI
                    // label to the network-id label.
                    freqText.setVisibility(View.GONE);
                    freqLabelText.setVisibility(View.GONE);
                    rssiLabelText.setBackgroundResource(0);
                    netIdLabelText.setBackgroundResource(R.color.greyrow);
                }
                //if no valid signal strength is found, display no connection
            } else {
                ssidText.setText("Disconnected");
                ipText.setText("-----");
                netIdText.setText("-----");
                rssiText.setText("-----");
                linkSpeedText.setText("-----");
                macText.setText("-----");
                freqText.setText("-----");
            }

            //if wifi is disabled, display...
        } else {
            // Only a toast is shown; the text fields keep whatever they last held.
            Toast.makeText(this, "please enable wifi.", Toast.LENGTH_SHORT).show();
        }
    }

    //if user clicks the overflow item on the first page, start the popup menu
    //this menu contains a link to the SWIFI app
    public void showOverflowMenu() {
        //create popup menu object and inflate with the menu_main.xml
        overflowMenu=new PopupMenu(this, anchorView);
        // The menu is anchored to anchorView, and its clicks go to OverflowItemClickListener with
        // this activity.
        MenuInflater inflater=overflowMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_main, overflowMenu.getMenu());
        //create and assign OverflowItemClickListener custom listener to handle user clicks
        overflowMenu.setOnMenuItemClickListener(new OverflowItemClickListener(this));
        //show the popup menu
        overflowMenu.show();
    }


    //animates the vertical color divider during a switch toggle by cross-dissolving the 2 drawables
    public void animateDivider(){
        // Layer 0 is grey and layer 1 is colourful. A fresh TransitionDrawable starts out showing
        // layer 0.
        Drawable[] layers=new Drawable[2];
        Resources resources=getResources();
        layers[0]=resources.getDrawable(R.drawable.colorfullinebnw); //grey colored drawable
        layers[1]=resources.getDrawable(R.drawable.colorfulline); //colorful drawable
        TransitionDrawable transitionDrawable=new TransitionDrawable(layers);
        dividerView.setBackgroundDrawable(transitionDrawable); //set as custom background

        if(isRunningEnabled()) {
            transitionDrawable.startTransition(300); //colorful
        } else {
            // Jumps to the colourful layer instantly so the reverse fade has a colourful start
            // point; without it the divider would stay grey with no visible fade.
            transitionDrawable.startTransition(0);
            transitionDrawable.reverseTransition(300); //grey colored
        }
    }

    //check if swifi app is to stay "always running"
    //this method returns the saved "check" value, false if none is set in the prefs
    public boolean isRunningEnabled(){
        // Defaults to false when the key was never written, so a first launch shows the switch
        // off.
        SharedPreferences settings=getSharedPreferences("SHARED_SETTINGS", MODE_PRIVATE);
        return settings.getBoolean("check", false);
    }

    //load user-defined signal strength settings
    //we have minimumSignal (saved as "settings_min"), relativeSignalStrength (saved as "settings_diff")
    //and priortize_5GHz (saved as "priortize5ghz")
    public void loadSettings(){
        SharedPreferences settings=getSharedPreferences("SHARED_SETTINGS", MODE_PRIVATE);
        // The defaults 70 and 10 match WifiScanner's default for "settings_min" and the values
        // DefaultClickListener puts on the controls.
        minSignal =settings.getInt("settings_min", 70);
        signalDiff =settings.getInt("settings_diff", 10);
        priority5ghzCheck.setChecked(settings.getBoolean("priortize5ghz", false));
    }

    //save user-defined signal strength settings to prefs
    public void saveSettings(){
        SharedPreferences settings=getSharedPreferences("SHARED_SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("settings_min", minSignal);
        editor.putInt("settings_diff", signalDiff);
        editor.putBoolean("priortize5ghz", priority5ghzCheck.isChecked());
        // Nothing here is persisted until this runs; moving the sliders alone saves nothing.
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //initialize views with instances for access by this class
        tvRunning = (TextView)findViewById(R.id.tv_running);
        runningSwitch=(Switch)findViewById(R.id.running);
        swifiSettingsView=findViewById(R.id.swifi_settings);
        connInfoText=(TextView)findViewById(R.id.con_info);
        ssidText=(TextView)findViewById(R.id.con_ssid_d);
        ipText=(TextView)findViewById(R.id.con_ip_d);
        netIdText=(TextView)findViewById(R.id.con_netid_d);
        rssiText=(TextView)findViewById(R.id.con_rssi_d);
        linkSpeedText=(TextView)findViewById(R.id.con_link_d);
        macText=(TextView)findViewById(R.id.con_mac_d);
        freqText=(TextView)findViewById(R.id.con_freq_d);
        freqLabelText=(TextView)findViewById(R.id.con_freq);
        rssiLabelText=(TextView)findViewById(R.id.con_rssi);
        netIdLabelText=(TextView)findViewById(R.id.con_netid);
        infoRefresherView=findViewById(R.id.info_refresher);
        dividerView=findViewById(R.id.dividerView);
        settingsTitle=(TextView)findViewById(R.id.settings_title);
        mainUiView=findViewById(R.id.mainUI);
        overflowView=findViewById(R.id.overflow);
        anchorView=findViewById(R.id.dAnchor);
        final TextView signalText=(TextView)findViewById(R.id.valueOne);
        final TextView diffText=(TextView)findViewById(R.id.valueTwo);
        final SeekBar signalBar=(SeekBar)findViewById(R.id.seekBar);
        final SeekBar diffBar =(SeekBar)findViewById(R.id.seekBar2);
        barsImage=(ImageView)findViewById(R.id.bars_settings);
        saveButton=(Button)findViewById(R.id.dialog_btn_save);
        defaultButton =(Button)findViewById(R.id.dialog_default);
        final PullRefreshLayout refreshLayout =(PullRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        priority5ghzCheck=(CheckBox)findViewById(R.id.prioritycheck);
        TextView priortize5ghzSmallText=(TextView)findViewById(R.id.tv_smallpriortize);
        TextView priortize5ghzBigText=(TextView)findViewById(R.id.tv_priortize5ghz);
        warningText=(TextView)findViewById(R.id.txtx2);
        warnView=findViewById(R.id.warn);

        //adjust the main text this way to use the custom roboto light typeface
        Typeface robotoLight= Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        tvRunning.setTypeface(robotoLight);
        connInfoText.setTypeface(robotoLight);
        settingsTitle.setTypeface(robotoLight);

        //if android v6.0+... warn user of a temporary issue (only once)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            sdk23Warned=true; //set flag
            SharedPreferences warningPrefs=getSharedPreferences("SHARED_SETTINGS", MODE_PRIVATE);
            // The flag is written right after the banner is first shown, so the banner appears on
            // the first launch at API 23+ only.
            if(warningPrefs.getBoolean("SDK23_Warning", false)) //if the warning was already presented, dismiss
                warnView.setVisibility(View.GONE);
            else { //if this is the first launch, present the warnings...
                warnView.setVisibility(View.VISIBLE);
                warningText.setText(Html.fromHtml("<b>Temporary issue:</b> Devices running Android 6.0 must have 'Location' enabled for SWIFI to work..."));
                SharedPreferences.Editor editor=warningPrefs.edit();
                editor.putBoolean("SDK23_Warning", true);
                editor.apply();
            }
            //initialize SharedPreferences file for ignore-list functionality of Duplicates Dialog
            ignoreListPrefs=getSharedPreferences("IGNORE_LIST", MODE_PRIVATE);

            //if swifi is "always running", request permission to use ACCESS_COARSE_LOCATION for API 23
            if(isRunningEnabled()) {
                // Asks only when already running; otherwise MainSwitchListener asks when the
                // switch is turned on. Both use request code 1010.
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_DENIED) {
                    String[] permissions={Manifest.permission.ACCESS_COARSE_LOCATION};

                    requestPermissions(permissions, 1010);
                }
            }
        } else //if android below 6.0... hide warning; no need
            warnView.setVisibility(View.GONE);

        //if android 5.0+, enable new priority 5GHz functionality
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            priority5ghzCheck.setEnabled(true); //enable the checkbox
            priortize5ghzSmallText.setText("pick 5GHz over 2.4GHz networks, even if their signal is a bit weaker."); //show that it's supported...
            //if android is below lollipop, show that it's not supported
        }else{
            freqLabelText.setVisibility(View.GONE); //hide Frequency data display from main layout
            freqText.setVisibility(View.GONE);
            priority5ghzCheck.setChecked(false); //also disable checkbox
            priority5ghzCheck.setEnabled(false);
            priortize5ghzSmallText.setText("unsupported, device must be running Lollipop or higher."); //tell user...
            priortize5ghzBigText.setTextColor(getResources().getColor(R.color.dupsgray)); //gray out the labels
            priortize5ghzSmallText.setTextColor(getResources().getColor(R.color.dupsgray));
        }

        //instantiate Overflow onClickListener
        overflowView.setOnClickListener(new OverflowClickListener(this));

        //refresh connection data based on current connection information
        wifiManager=(WifiManager)getSystemService(WIFI_SERVICE);
        // refreshConnectionInfo shows a toast itself when wifi is off; this guard keeps launch
        // free of that toast.
        if(wifiManager.isWifiEnabled()){
            refreshConnectionInfo();
        }

        //instantiate the custom OnCheckedChangeListener to handle switch check changes
        checkedListener=new MainSwitchListener(this);
        //instantiate SaveClickListener to handle button clicks on the "Save" button in swifi_settings
        saveButton.setOnClickListener(new SaveClickListener(this));
        //instantiate DefaultClickListener to handle button clicks on the "Default" button in swifi_settings
        defaultButton.setOnClickListener(new DefaultClickListener(this, signalText, signalBar, diffText, diffBar));
        //load and set user-defined settings saved in SharedPrefs
        loadSettings(); //retrieve saved setting values
        signalText.setText("-"+minSignal+" dBm"); //set signal threshold as saved
        // The slider covers 55..85 dBm as progress 0..30, so 70 sits at 15. The difference slider
        // covers 5..15 dBm as 0..10, so 10 sits at 5.
        signalBar.setProgress(minSignal -55); //set minSeekBar slider position based on minSignal
        diffText.setText(signalDiff +" dBm"); //set relative difference to saved value
        diffBar.setProgress(signalDiff -5); //set seekBar slider position based on saved difference
        updateSignalBars(minSignal); //update signal strength bars in swifi_settings for accuracy
        signalBar.setMax(30); //set maximum to 85 dBm on signal Seekbar (min is 55 dBm and 85-55=30)
        //set the OnSeekBarChangeListener
        signalBar.setOnSeekBarChangeListener(new SignalStrengthListener(this, signalText));
        diffBar.setMax(10); //set maximum to 15 dBm on difference Seekbar (min is 5 dBm and 15-5=10)
        //set the OnSeekBarChangeListener
        diffBar.setOnSeekBarChangeListener(new ThresholdListener(this, diffText));
        //set the OnRefreshListener...
        refreshLayout.setOnRefreshListener(new RefreshListener(this, refreshLayout));
        //set the OnCheckedChangeListener
        runningSwitch.setOnCheckedChangeListener(checkedListener);

        //start the entry animation for the main UI
        Animation fadeIn= AnimationUtils.loadAnimation(this, R.anim.main_ui_show_animation);
        mainUiView.startAnimation(fadeIn);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        //loop through all menu items and change text colors
        for(int i=0;i<menu.size();i++){
            MenuItem item=menu.getItem(i);
            SpannableString spannableString=new SpannableString(item.getTitle().toString());
            // Forces black titles by spanning the whole title text.
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), 0);
            item.setTitle(spannableString);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id=item.getItemId();

        if(id==R.id.check_dups){
            //launch dialog forr duplicates info
            DuplicatesDialog duplicatesDialog=new DuplicatesDialog(this);
            duplicatesDialog.show();
            return true;
        }

        if(id==R.id.pro){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=com.example.swifi")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.example.swifi")));
            }
        }

        if(id==R.id.rate){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=com.example.swififree")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.example.swififree")));
            }
        }

        if (id==R.id.faqMenu) {
            FaqDialog faqDialog=new FaqDialog(this);
            faqDialog.show();
            return true;
        }
        else if(id==R.id.about){
            StatsDialog statsDialog=new StatsDialog(this);
            statsDialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //update the switch's state regarding whether it is set to "always running"
        runningSwitch.setOnCheckedChangeListener(null);
        boolean running=isRunningEnabled();
        runningSwitch.setChecked(running);
        runningSwitch.setOnCheckedChangeListener(checkedListener);
        //update the divider view color
        if(running)
            dividerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.colorfulline));
        else
            dividerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.colorfullinebnw));
    }
}
