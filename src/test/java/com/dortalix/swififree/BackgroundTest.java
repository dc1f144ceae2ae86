/*
 * Drives the background switch two ways: through the real broadcast path, and by calling
 * WifiScanTask.collectNetworks directly. setUp gives every test the same starting point: location
 * permission, a connection to Home at -80 dBm, saved profiles Home 4, Cafe 2 and Office 3, and
 * Home in range. Each test then adds scan results with seen and changes settings before it acts.
 * Results are read from the last network the WifiManager shadow enabled, as a pair of id and
 * whether the others were disabled, or null when none was.
 */
package com.dortalix.swififree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Background switching from the host's broadcasts, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    Application app;
    WifiManager wifi;
    SharedPreferences settings;
    /**
     * Scan results the tests put in range; seen appends to it, so index order follows the calls,
     * with Home at index 0.
     */
    List<ScanResult> inRange = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        settings = app.getSharedPreferences("SHARED_SETTINGS", Context.MODE_PRIVATE);
        // A task from an earlier test may still hold the flag in its closing pause.
        WifiScanner.scanInProgress = false;
        // Granted by default; one test denies it to show that nothing is collected without it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The connection helper gives network id 4, so Home is the current network, and -80 is
        // below the default threshold, so a check is due.
        shadowOf(wifi).setConnectionInfo(MainActivityTest.connection("\"Home\"", -80));
        shadowOf(wifi).setScanResults(inRange);
        // The ids 4, 2 and 3 are the numbers that the asserted pairs name.
        DialogsTest.save(wifi, 4, "Home");
        DialogsTest.save(wifi, 2, "Cafe");
        DialogsTest.save(wifi, 3, "Office");
        seen("Home", -80, 2412);
    }

    void seen(String ssid, int level, int frequency) {
        // The last BSSID digit is the list size, so each result gets its own BSSID as long as
        // fewer than ten are added.
        inRange.add(ShadowScanResult.newInstance(ssid, "00:00:00:00:00:0" + inRange.size(), "", level, frequency));
    }

    /** Runs the scan step on a task built as WifiScanner builds it. */
    Pair<Integer, Boolean> collect() {
        // Builds the task with a fresh WifiScanner, the app, and the settings with their editor,
        // then runs only the scan step on the test thread, so no waiting is needed.
        new WifiScanTask(new WifiScanner(), app, settings, settings.edit()).collectNetworks();
        return shadowOf(wifi).getLastEnabledNetwork();
    }

    static void idle() {
        // Runs everything queued on the main looper, such as the receiver that handles a sent
        // broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weakSignalBroadcastSwitchesToTheStrongestSavedNetwork() throws Exception {
        seen("Cafe", -60, 2437);
        seen("Office", -65, 5180);
        // Elsewhere is strongest but has no saved profile, and Library is saved but out of range.
        seen("Elsewhere", -40, 2462);
        DialogsTest.save(wifi, 6, "Library");
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle();
        // The flag is up as soon as the broadcast is handled, long before the switch happens.
        assertTrue(WifiScanner.scanInProgress);
        // The task pauses 6 s before it scans; the test waits for its toast, then for the re-enabling.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        // Cafe at -60 beats Office at -65, because the 5 GHz option is off by default, and it is
        // 20 dB over Home; true means the other networks were disabled.
        assertEquals(Pair.create(2, true), shadowOf(wifi).getLastEnabledNetwork());
        assertEquals(1, settings.getInt("connects", 0));
        assertEquals("SWIFI: Connected to Cafe (-60)", ShadowToast.getTextOfLatestToast());
        // Waits up to 5 s for an enable call without disabling others.
        for (int i = 0; i < 50 && shadowOf(wifi).getLastEnabledNetwork().second; i++) {
            Thread.sleep(100);
        }
        // Home, the network connected before, is the last one re-enabled, and it is re-enabled
        // without disabling the rest.
        assertEquals(Pair.create(4, false), shadowOf(wifi).getLastEnabledNetwork());
        assertTrue(shadowOf(wifi).isNetworkEnabled(2) && shadowOf(wifi).isNetworkEnabled(3));
        // A saved network out of range is disabled by the switch too, and must come back.
        assertTrue(shadowOf(wifi).isNetworkEnabled(6));
    }

    @Test
    public void nothingStartsAboveTheThresholdOrWithWifiOff() throws Exception {
        // -69 is above the default -70 threshold, so the broadcast starts no scan.
        shadowOf(wifi).setConnectionInfo(MainActivityTest.connection("\"Home\"", -69));
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle();
        assertFalse(WifiScanner.scanInProgress);

        // With the threshold stored as 65, -69 now qualifies, so only wifi being off keeps the
        // scan from starting.
        settings.edit().putInt("settings_min", 65).apply();
        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle();
        assertFalse(WifiScanner.scanInProgress);
    }

    @Test
    public void noSwitchWhenTheDifferenceIsNotMet() {
        // Cafe is 9 dB over Home, under the default difference of 10.
        seen("Cafe", -71, 2437);
        assertNull(collect());
        assertEquals(0, settings.getInt("connects", 0));
    }

    @Test
    public void ignoredNetworksAreNotPicked() {
        seen("Cafe", -60, 2437);
        seen("Office", -65, 2462);
        // IGNORE_LIST is keyed by network id, with the quoted SSID as the value.
        app.getSharedPreferences("IGNORE_LIST", 0).edit().putString("2", "\"Cafe\"").apply();
        // With Cafe ignored, Office at -65 wins, 15 dB over Home.
        assertEquals(Pair.create(3, true), collect());
    }

    @Test
    public void fiveGhzBonusIsTakenOnlyWithinEightDb() {
        settings.edit().putBoolean("priortize5ghz", true).apply();
        seen("Cafe", -60, 2437);
        seen("Office", -68, 5180);
        // Office on 5 GHz is 8 dB below Cafe and is still picked.
        assertEquals(Pair.create(3, true), collect());

        // Index 2 is the first Office result, since Home is 0 and Cafe is 1.
        inRange.remove(2);
        seen("Office", -69, 5180);
        // At 9 dB below, the bonus no longer applies and Cafe wins.
        assertEquals(Pair.create(2, true), collect());
    }

    @Test
    public void nothingIsCollectedWithoutLocationPermission() {
        // Even a strong Cafe at -50 is not picked without the permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        seen("Cafe", -50, 2437);
        assertNull(collect());
    }

    @Test
    public void bootResumesTheChecksOnlyWhenTheSwitchWasOn() throws Exception {
        // Above the threshold, so the check that boot sends starts no scan.
        shadowOf(wifi).setConnectionInfo(MainActivityTest.connection("\"Home\"", -50));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // DEFAULT means the component state was never set, so the false flag changed nothing.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, MainActivityTest.state(app, WifiScanner.class));
        // The only broadcast is the boot intent the test sent itself.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        settings.edit().putBoolean("check", true).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, MainActivityTest.state(app, WifiScanner.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, MainActivityTest.state(app, BootReceiver.class));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the explicit check aimed at WifiScanner.
        assertEquals(WifiScanner.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
    }
}
