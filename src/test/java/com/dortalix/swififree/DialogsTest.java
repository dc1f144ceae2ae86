/*
 * Opens each menu dialog through MainActivity.onOptionsItemSelected on a freshly set-up activity
 * and reads back what it shows. Saved networks are made with save, which BackgroundTest also uses,
 * and rows turns a dialog's duplicate list into one string so that each test compares the whole
 * list at once. The ignore flow goes from a row's delete button to a confirm AlertDialog and into
 * the IGNORE_LIST preferences, the same store the scan step reads when it picks a network.
 */
package com.dortalix.swififree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs that the main screen's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    MainActivity activity;
    WifiManager wifi;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Shortcut over the static save, using this test's WifiManager.
     */
    void save(int id, String ssid) {
        save(wifi, id, ssid);
    }

    /** Saves a WPA2 profile under the given id. */
    static void save(WifiManager wifi, int id, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.networkId = id;
        // The SSID is quoted as Android stores it; the dialog rows show it without the quotes.
        config.SSID = "\"" + ssid + "\"";
        // PSK with the RSN protocol is what getSecurityType labels WPA2, so every saved row reads
        // WPA2.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        // The given networkId is kept, so the tests decide the ids the dialogs list and sort by.
        wifi.updateNetwork(config);
    }

    Dialog open(int menuId) {
        activity.onOptionsItemSelected(new RoboMenuItem(menuId));
        // Returns the latest dialog Robolectric saw shown, so the menu handler must show the
        // dialog before it returns.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * One entry per adapter row in the form ssid, space, details and a semicolon, for example
     * "Home ID: 2 - WPA2;"; a missing adapter gives an empty string.
     */
    static String rows(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.duplicatesList);
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no convertView, so no recycled views are involved.
            View row = adapter.getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.edit_ssid)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.edit_details)).getText()).append(';');
        }
        return rows.toString();
    }

    int dotColor(Dialog dialog) {
        // The status dot is a TextView, so its colour is read as the text colour.
        return ((TextView) dialog.findViewById(R.id.circleIndicator)).getCurrentTextColor();
    }

    int color(int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void duplicatesDialogListsProfilesSharingAnSsid() {
        save(2, "Home");
        save(3, "Cafe");
        save(5, "Home");
        Dialog dialog = open(R.id.check_dups);
        assertTrue(dialog instanceof DuplicatesDialog);
        // Only the two Home profiles are listed, in id order; Cafe has no twin.
        assertEquals("Home ID: 2 - WPA2;Home ID: 5 - WPA2;", rows(dialog));
        assertEquals(color(R.color.dupsred), dotColor(dialog));
        // When duplicates are found, the all-clear message is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.yougood).getVisibility());
        dialog.findViewById(R.id.dialog_dups_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void duplicatesStatusWithNoneAndWithWifiOff() {
        save(2, "Home");
        save(3, "Cafe");
        Dialog dialog = open(R.id.check_dups);
        // One profile per SSID gives the all-clear text and a green dot.
        assertEquals("you're good, no duplicates.", text(dialog, R.id.yougood));
        assertEquals(color(R.color.dupsgreen), dotColor(dialog));

        // Wifi being off takes precedence over the duplicate check: the dot turns gray and a
        // prompt replaces the message.
        wifi.setWifiEnabled(false);
        dialog = open(R.id.check_dups);
        assertEquals("please enable wifi.", text(dialog, R.id.yougood));
        assertEquals(color(R.color.dupsgray), dotColor(dialog));
    }

    @Test
    public void threeProfilesOfOneSsidAreEachListedOnceSortedById() {
        save(9, "Home");
        save(2, "Home");
        save(5, "Home");
        // Saved out of order, yet each profile is listed once and sorted by id, so matching three
        // profiles in pairs does not repeat any of them.
        assertEquals("Home ID: 2 - WPA2;Home ID: 5 - WPA2;Home ID: 9 - WPA2;", rows(open(R.id.check_dups)));
    }

    AlertDialog confirmIgnore(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.duplicatesList);
        // Clicks the row's delete button and returns the confirm dialog it opened.
        list.getAdapter().getView(position, null, list).findViewById(R.id.edit_deleteRow).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ignoringADuplicateTakesItsPairOffTheList() {
        save(2, "Home");
        save(3, "Cafe");
        save(5, "Home");
        save(7, "Cafe");
        Dialog dialog = open(R.id.check_dups);
        // Rows follow id order across SSIDs rather than being grouped by name.
        assertEquals("Home ID: 2 - WPA2;Cafe ID: 3 - WPA2;Home ID: 5 - WPA2;Cafe ID: 7 - WPA2;", rows(dialog));

        AlertDialog confirm = confirmIgnore(dialog, 0);
        assertEquals("Ignore Home?", shadowOf(confirm).getTitle().toString());
        // The confirm message gives the network id and the security label on separate lines.
        assertEquals("NET ID   :  2\nSecurity :  WPA2", shadowOf(confirm).getMessage().toString());
        // Cancelling stores nothing and leaves all four rows in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSharedPreferences("IGNORE_LIST", 0).getAll().isEmpty());
        assertEquals(4, ((ListView) dialog.findViewById(R.id.duplicatesList)).getAdapter().getCount());

        confirmIgnore(dialog, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming stores the ignored id as the key and its quoted SSID as the value, the same
        // format BackgroundTest writes by hand.
        assertEquals("\"Home\"", activity.getSharedPreferences("IGNORE_LIST", 0).getString("2", null));
        // Both Home rows leave the list, not only the ignored id 2.
        assertEquals("Cafe ID: 3 - WPA2;Cafe ID: 7 - WPA2;", rows(dialog));
    }

    @Test
    public void securityTypes() {
        // Built with an empty list and a null third argument, only to call getSecurityType.
        NetworkListAdapter adapter = new NetworkListAdapter(activity, new java.util.ArrayList(), null);
        // A -1 leaves that bit set untouched; each row's label sits at the same index in expected.
        int[][] cases = {
                // key management, protocol, auth algorithm, group cipher (-1: none)
                {WifiConfiguration.KeyMgmt.NONE, -1, -1, -1},
                {WifiConfiguration.KeyMgmt.NONE, -1, WifiConfiguration.AuthAlgorithm.SHARED, -1},
                {WifiConfiguration.KeyMgmt.NONE, -1, -1, WifiConfiguration.GroupCipher.WEP104},
                {WifiConfiguration.KeyMgmt.WPA_EAP, WifiConfiguration.Protocol.RSN, -1, -1},
                {WifiConfiguration.KeyMgmt.WPA_EAP, -1, -1, -1},
                {WifiConfiguration.KeyMgmt.IEEE8021X, -1, -1, -1},
                {WifiConfiguration.KeyMgmt.WPA_PSK, WifiConfiguration.Protocol.WPA, -1, -1},
                {WifiConfiguration.KeyMgmt.WPA_PSK, -1, -1, -1},
        };
        String[] expected = {"OPEN", "WEP", "WEP", "WPA2", "WPA_EAP", "IEEE8021X", "WPA", "OPEN"};
        for (int i = 0; i < cases.length; i++) {
            WifiConfiguration config = new WifiConfiguration();
            config.allowedKeyManagement.set(cases[i][0]);
            if (cases[i][1] >= 0) config.allowedProtocols.set(cases[i][1]);
            if (cases[i][2] >= 0) config.allowedAuthAlgorithms.set(cases[i][2]);
            if (cases[i][3] >= 0) config.allowedGroupCiphers.set(cases[i][3]);
            assertEquals(expected[i], adapter.getSecurityType(config));
        }
    }

    @Test
    public void faqLinksItsWebAddress() {
        Dialog dialog = open(R.id.faqMenu);
        assertTrue(dialog instanceof FaqDialog);
        TextView faq4 = dialog.findViewById(R.id.faq4);
        // The fourth FAQ entry must carry a URL span pointing at the help site.
        assertTrue(faq4.getUrls()[0].getURL().contains("example.com"));
        dialog.findViewById(R.id.dialog_faq_dismiss).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void statsShowsTheSwitchCount() {
        // The count shown is the connects value that the scan step raises on each switch, as
        // BackgroundTest shows.
        activity.getSharedPreferences("SHARED_SETTINGS", 0).edit().putInt("connects", 3).apply();
        Dialog dialog = open(R.id.about);
        assertTrue(dialog instanceof StatsDialog);
        assertEquals("3", text(dialog, R.id.stats_connects_d));
        // Only the start of the version line is compared.
        assertTrue(text(dialog, R.id.versionText).startsWith("Version: 1.4"));
        dialog.findViewById(R.id.dialog_stats_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
