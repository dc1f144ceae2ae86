/*
 * Launches MainActivity through Robolectric's full lifecycle and checks each job of the main
 * screen: the connection card, pull to refresh, the background switch, the signal settings, the
 * overflow popup and the store links. The static helpers connection and state are also used by
 * BackgroundTest, so their fixed values matter beyond this class; connection's network id 4 is the
 * id Home is saved under there. Each launch builds a new activity over the same application, so a
 * second launch within one test shows what the first one saved.
 */
package com.dortalix.swififree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import android.support.v4.widget.SwipeRefreshLayout;

import com.baoyz.widget.PullRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;

/** The main screen's jobs, through MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Context app;
    WifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Builds a connected WifiInfo with fixed link details; the SSID is passed quoted, as WifiInfo
     * reports it, and the card strips the quotes.
     */
    static WifiInfo connection(String ssid, int rssi) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(info).setNetworkId(4);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setFrequency(5180);
        return info;
    }

    MainActivity launch() {
        // Runs create, start, resume and layout, as the launcher would; each call makes a new
        // activity.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    SharedPreferences settings() {
        return app.getSharedPreferences("SHARED_SETTINGS", Context.MODE_PRIVATE);
    }

    @Test
    public void launchShowsConnectionAndBannerOnce() throws Exception {
        // A -61 dBm link at 5180 MHz; each field appears on the card with its unit.
        shadowOf(wifi).setConnectionInfo(connection("\"Home\"", -61));
        MainActivity activity = launch();
        assertEquals("Home", text(activity, R.id.con_ssid_d));
        assertEquals("192.168.1.23", text(activity, R.id.con_ip_d));
        assertEquals("4", text(activity, R.id.con_netid_d));
        assertEquals("-61 dBm", text(activity, R.id.con_rssi_d));
        assertEquals("72 Mbps", text(activity, R.id.con_link_d));
        assertEquals("00:11:22:33:44:55", text(activity, R.id.con_mac_d));
        assertEquals("5180 MHz", text(activity, R.id.con_freq_d));
        // On this launch the warn banner is visible and the settings title uses a typeface other
        // than the default.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warn).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.settings_title)).getTypeface() != Typeface.DEFAULT);

        // At -127 the card reads as disconnected: the SSID becomes Disconnected, the IP shows
        // dashes, and the banner is gone.
        shadowOf(wifi).setConnectionInfo(connection("\"Home\"", -127));
        activity = launch();
        assertEquals("Disconnected", text(activity, R.id.con_ssid_d));
        assertEquals("-----", text(activity, R.id.con_ip_d));
        assertEquals(View.GONE, activity.findViewById(R.id.warn).getVisibility());
    }

    @Test
    public void pullingTheCardRefreshesIt() throws Exception {
        MainActivity activity = launch();
        // The connection changes after launch, so only a refresh can show Office.
        shadowOf(wifi).setConnectionInfo(connection("\"Office\"", -50));
        PullRefreshLayout layout = activity.findViewById(R.id.swipeRefreshLayout);
        pull(layout);
        // Refreshing must end on its own once the card has been reloaded.
        assertFalse(layout.isRefreshing());
        assertEquals("Office", text(activity, R.id.con_ssid_d));

        // With wifi off, a pull only shows the toast asking to enable wifi.
        wifi.setWifiEnabled(false);
        pull(layout);
        assertEquals("please enable wifi.", ShadowToast.getTextOfLatestToast());
    }

    static void pull(PullRefreshLayout layout) throws Exception {
        // Sets the spinner state that the app's listener is expected to clear.
        layout.setRefreshing(true);
        // A finished pull reaches this listener from View.onAnimationEnd, which Robolectric's
        // animation runner never calls; so the test hands it on as the spinner would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Waits up to 50 times 50 ms, or 2.5 s, idling the main looper so posted work can stop the
        // spinner.
        for (int i = 0; i < 50 && layout.isRefreshing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int state(Context app, Class<?> component) {
        // Gives DEFAULT until the app sets a state, and ENABLED or DISABLED after it does.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component));
    }

    @Test
    public void switchTurnsTheBackgroundChecksOnAndOff() throws Exception {
        // -50 is above the threshold, so the check that the switch sends starts no scan.
        shadowOf(wifi).setConnectionInfo(connection("\"Home\"", -50));
        MainActivity activity = launch();
        Switch running = activity.findViewById(R.id.running);
        running.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(app, WifiScanner.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(app, BootReceiver.class));
        // Turning the switch on requests coarse location, the permission the scan step needs.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The first broadcast since launch is the explicit check aimed at WifiScanner.
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(WifiScanner.class.getName(), check.getComponent().getClassName());
        assertTrue(settings().getBoolean("check", false));
        // A new launch reads the switch state back from the saved check flag.
        assertTrue(((Switch) launch().findViewById(R.id.running)).isChecked());

        running.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(app, WifiScanner.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(app, BootReceiver.class));
        // Reading with a default of true shows the flag was written as false, not removed.
        assertFalse(settings().getBoolean("check", true));
        assertFalse(((Switch) launch().findViewById(R.id.running)).isChecked());
    }

    @Test
    public void signalSettingsSaveAndReset() {
        MainActivity activity = launch();
        SeekBar signal = activity.findViewById(R.id.seekBar);
        SeekBar diff = activity.findViewById(R.id.seekBar2);
        // Progress 25 shows -80 dBm and 15 shows -70, so the threshold reads as -(progress + 55);
        // the difference bar adds 5, so progress 10 shows 15 dBm.
        signal.setProgress(25);
        diff.setProgress(10);
        ((CheckBox) activity.findViewById(R.id.prioritycheck)).setChecked(true);
        assertEquals("-80 dBm", text(activity, R.id.valueOne));
        assertEquals("15 dBm", text(activity, R.id.valueTwo));
        // At -80 dBm the signal icon shows two bars.
        assertEquals(R.drawable.ic_2bars, shadowOf(((android.widget.ImageView)
                activity.findViewById(R.id.bars_settings)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.dialog_btn_save).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The threshold is saved as a positive number: -80 on screen becomes 80, the form
        // BackgroundTest uses for settings_min.
        assertEquals(80, settings().getInt("settings_min", 0));
        assertEquals(15, settings().getInt("settings_diff", 0));
        assertTrue(settings().getBoolean("priortize5ghz", false));

        // Defaults resets the views to -70 and 10 dBm but writes nothing, so settings_min stays
        // 80.
        activity.findViewById(R.id.dialog_default).performClick();
        assertEquals("-70 dBm", text(activity, R.id.valueOne));
        assertEquals(15, signal.getProgress());
        assertEquals("10 dBm", text(activity, R.id.valueTwo));
        assertEquals(5, diff.getProgress());
        assertEquals(80, settings().getInt("settings_min", 0));

        // A new launch restores the saved values, not the reset ones.
        MainActivity again = launch();
        assertEquals("-80 dBm", text(again, R.id.valueOne));
        assertEquals(25, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
        assertEquals(10, ((SeekBar) again.findViewById(R.id.seekBar2)).getProgress());
        assertTrue(((CheckBox) again.findViewById(R.id.prioritycheck)).isChecked());
    }

    @Test
    public void overflowPopupDoesWhatTheMenuDoes() {
        MainActivity activity = launch();
        activity.findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        Menu menu = popup.getMenu();
        // The popup must hold exactly these five items.
        int[] ids = {R.id.check_dups, R.id.faqMenu, R.id.about, R.id.rate, R.id.pro};
        assertEquals(ids.length, menu.size());
        for (int id : ids) {
            assertTrue(menu.findItem(id) != null);
        }
        // Goes through the popup's own listener, so the click takes the same path as a tap.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog() instanceof StatsDialog);
    }

    @Test
    public void proAndRateOpenTheStore() {
        MainActivity activity = launch();
        // Pro and rate each start an ACTION_VIEW for a market details page, each for its own
        // package id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.pro));
        Intent pro = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals("market://details?id=com.example.swifi", pro.getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        assertEquals("market://details?id=com.example.swififree",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
