/*
 * Exercises the settings screens, the storage-permission rationale, the about screen and the
 * support log through MainActivity under Robolectric. tapDrawer runs a drawer item's action, and
 * shown reads the current screen from the nav host's child fragment manager; subScreen and the
 * settings checks depend on both. assertDefaults compares switch and list preferences against
 * expected defaults. Before each test the saved default cellar id is set to -1. The permission
 * tests rely on the SDK level Robolectric runs at, since the app asks for storage permission only
 * on some API levels.
 */
package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import de.obvolio.android.transport.ImportCellarDialog;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.SyncUtil;

/** Jobs 48-51: settings, storage-permission rationale, about, support log. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    /**
     * Prefix for preference keys; assertDefaults prepends it to every key not starting with
     * "pref_".
     */
    private static final String P = "de.obvolio.android.";

    @Before
    public void clearCachedDefaultCellar() {
        // Runs before each test via @Before, so each test sees the same stored default cellar
        // value whatever an earlier test saved.
        CellarUtil.saveDefaultCellar(RuntimeEnvironment.getApplication(), -1L);
    }

    /**
     * The navigation menu is a MenuBuilder, whose performItemAction runs the same handler a tap
     * would; idling the looper lets the navigation finish before the caller reads the screen.
     */
    private static void tapDrawer(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        ((MenuBuilder) nav.getMenu()).performItemAction(nav.getMenu().findItem(id), 0);
        ShadowLooper.idleMainLooper();
    }

    /** The screen the navigation host shows. */
    private static Fragment shown(MainActivity activity) {
        // The outer lookup returns the nav host fragment; its child manager holds the current
        // destination in a container with the same id.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
    }

    /** Opens the settings from the drawer, then the entry leading to the given sub-screen. */
    private static PreferenceFragmentCompat subScreen(MainActivity activity, Class<?> screen) {
        tapDrawer(activity, R.id.nav_preferences);
        // entryFor returns null when no entry leads to the screen, which makes this line fail with
        // a NullPointerException.
        entryFor(((PreferenceFragmentCompat) shown(activity)).getPreferenceScreen(), screen).performClick();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat shown = (PreferenceFragmentCompat) shown(activity);
        assertEquals(screen, shown.getClass());
        return shown;
    }

    /**
     * Depth-first search over the preference tree that matches the fragment class name set on an
     * entry. It descends into groups such as categories, returns the first match in order, and
     * returns null if none is found.
     */
    private static Preference entryFor(PreferenceGroup group, Class<?> screen) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            Preference found = screen.getName().equals(p.getFragment()) ? p
                    : p instanceof PreferenceGroup ? entryFor((PreferenceGroup) p, screen) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Each key (names without "pref_" take the app prefix) is on the screen showing the code's default. */
    private static void assertDefaults(PreferenceFragmentCompat screen, Object expected, String... keys) {
        for (String key : keys) {
            // For example "sort_mode" is looked up as "de.obvolio.android.sort_mode", while
            // "pref_remind_to_comment_on_withdrawal_delay" is used unchanged.
            Preference p = screen.findPreference(key.startsWith("pref_") ? key : P + key);
            assertNotNull(key, p);
            // Any preference that is not a two-state one is cast to ListPreference, so another
            // preference type fails with a ClassCastException; the key is passed as the assertion
            // message.
            assertEquals(key, expected, p instanceof TwoStatePreference
                    ? ((TwoStatePreference) p).isChecked() : ((ListPreference) p).getValue());
        }
    }

    @Test
    public void settingsHoldWhatTheCodeReadsAndTabSwitchesChangeTheTabs() {
        MainActivity activity = TestApp.startMain().get();
        tapDrawer(activity, R.id.nav_preferences);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) shown(activity);
        assertDefaults(settings, false, "show_commercial_cellars", "use_external_store",
                "support_extended_logging", "pref_remind_to_comment_on_withdrawal_enabled");
        assertDefaults(settings, true, "use_oldschool_yesno", "show_empty_tab_reminder", "synchronize",
                "synchronize_disabled");
        assertDefaults(settings, "1", "sort_mode");
        assertDefaults(settings, "0", "pref_remind_to_comment_on_withdrawal_delay");
        // Here the expected default comes from a string resource, not a literal.
        assertDefaults(settings, activity.getString(R.string.pref_default_list_numcolumns), "show_list_numcolumns");
        assertDefaults(settings, "PRIVATE", "default_cellar_type");
        // Currency is only checked for having a value, not for a fixed one.
        assertNotNull(((ListPreference) settings.findPreference(P + "default_currency")).getValue());

        assertDefaults(subScreen(activity, SettingsAttributesFragment.class), true, "use_editfield_sugar",
                "use_editfield_acidity", "use_editfield_rating", "use_editfield_note", "use_editfield_region",
                "use_editfield_appellation", "use_editfield_best_age");
        assertDefaults(subScreen(activity, SettingsStorageListFragment.class), true, "show_storage_note",
                "show_storage_varietal", "show_storage_location", "show_storage_label_back", "show_storage_type",
                "show_storage_supplier", "show_storage_producer", "show_storage_region", "show_storage_volume",
                "show_storage_price", "show_storage_alcoholstrength");
        PreferenceFragmentCompat tabs = subScreen(activity, SettingsTabsFragment.class);
        assertDefaults(tabs, true, "show_tab_overview", "show_tab_all", "show_tab_producer", "show_tab_vintage",
                "show_tab_region", "show_tab_varietal", "show_tab_location", "show_tab_favourite",
                "show_tab_maturity", "show_tab_empty", "show_tab_history", "show_tab_wine",
                "show_tab_supplier_cellar", "show_tab_supplier");

        // Clicking the switch flips the producer tab from its default true to false.
        tabs.findPreference(P + "show_tab_producer").performClick();
        tapDrawer(activity, R.id.nav_show_cellar);
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            labels.add(tabLayout.getTabAt(i).getText().toString());
        }
        // Fourteen tab switches default to true; with the producer one turned off, 13 tabs remain
        // and the producer label is absent.
        assertEquals(13, labels.size());
        assertFalse(labels.contains(activity.getString(R.string.label_storage_producer)));
    }

    @Test
    public void importOpensDirectlyFromApi33() {
        // sdk 35: BasicActivity asks for storage permissions only on API 23-32
        MainActivity activity = TestApp.startMain().get();
        // The import menu item is expected to open the import dialog at once, with no permission
        // request.
        shadowOf(activity).clickMenuItem(R.id.import_cellar);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(BasicActivity.FRAGMENT_IMPORT_CELLAR)
                instanceof ImportCellarDialog);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permissionRationaleLeadsToAppSettingsAndBack() {
        MainActivity activity = TestApp.startMain().get();
        // Called directly with the read-storage request code, skipping any denied permission
        // request.
        activity.createDialogRequestPermissionRationale(BasicActivity.PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        ShadowLooper.idleMainLooper();
        // The rationale dialog fragment is found under BasicActivity.TAG, and its dialog is the
        // AppCompat AlertDialog.
        DialogFragment rationale = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BasicActivity.TAG);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) rationale.getDialog();
        assertEquals(activity.getString(R.string.dialog_show_permission_rationale_read_external_storage_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The positive button opens this app's details page in the system settings for a result,
        // reusing the same request code.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:de.obvolio.android"), settings.intent.getData());
        assertEquals(BasicActivity.PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, settings.requestCode);

        // back from the settings page: still denied gives a notice, granted opens the import
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.message_permission_denied_read_storage), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(BasicActivity.FRAGMENT_IMPORT_CELLAR));
    }

    /**
     * Takes the next started intent, requires it to be a chooser, and returns the intent wrapped
     * in EXTRA_INTENT.
     */
    private static Intent chooserTarget(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aboutShowsVersionAndLastSyncAndOffersMailAndLinks() {
        // The sync time is saved in epoch milliseconds before main starts. The later assertion
        // checks only up to the month, so a time zone that shifts the day does not break the test.
        SyncUtil.saveLastSync(1_700_000_000_000L);
        MainActivity main = TestApp.startMain().get();
        tapDrawer(main, R.id.nav_about);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();

        // The version text and the later mail body both expect the same version string.
        assertEquals("Version 25.09.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
        TextView lastSync = about.findViewById(R.id.last_sync);
        assertEquals(View.VISIBLE, lastSync.getVisibility());
        assertTrue(lastSync.getText().toString().startsWith("Last sync: 2023-11-"));

        about.findViewById(R.id.feedback).performClick();
        Intent mail = chooserTarget(about);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(about.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(about.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each pair holds a view id and the string resource of the URL its chooser should open.
        int[][] links = {{R.id.help, R.string.about_help_url}, {R.id.usergroup, R.string.about_usergroup_url},
                {R.id.website, R.string.about_website_url}};
        for (int[] link : links) {
            about.findViewById(link[0]).performClick();
            Intent view = chooserTarget(about);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(about.getString(link[1])), view.getData());
        }
        // The support info entry starts SendLogActivity.
        about.findViewById(R.id.support_info).performClick();
        assertEquals(SendLogActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportLogIsMailedWithDeviceInfoAndDatabaseCopy() throws Exception {
        TestApp.startMain();
        // SendLogActivity is built directly and shows a confirmation dialog first; the positive
        // button starts collecting the log.
        SendLogActivity send = Robolectric.buildActivity(SendLogActivity.class).setup().get();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the log is collected on a background thread from logcat (src/test/bin stands in for it)
        for (int i = 0; i < 200 && !send.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Intent mail = chooserTarget(send);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(send.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body must start with the app version and contain the logcat command it ran.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App version: 25.09.1"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("logcat -d"));
        assertEquals("text/plain", mail.getType());
        Uri database = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The database copy is attached through the app's content provider authority, and the
        // read-grant flag lets the mail app open it.
        assertEquals("de.obvolio.android.provider", database.getAuthority());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = send.getContentResolver().openInputStream(database)) {
            // An SQLite file begins with the 16-byte header "SQLite format 3" plus a NUL; reading
            // 15 bytes compares the text without the NUL.
            byte[] header = new byte[15];
            assertEquals(15, in.read(header));
            assertEquals("SQLite format 3", new String(header, "US-ASCII"));
        }
    }
}
