/*
 * Robolectric test of a first app start. It starts MainActivity and checks the effects of startup:
 * the on-disk database schema version, the default cellar shown in the action bar title, default
 * preferences loaded, the marker files of both fixables, the drawer listing the cellar as checked,
 * and the full set of 14 tabs with the supplier tab last.
 */
package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import de.obvolio.android.db.fixable.NoUuidLabelFixable;
import de.obvolio.android.db.fixable.UndefinedCellarIdFixable;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.util.CellarUtil;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs before each test, so getDefaultCellar reads the current database instead of returning a
     * cellar from an earlier test.
     */
    @Before
    public void clearCachedDefaultCellar() {
        // the default cellar is cached statically across tests; -1 drops the cache
        CellarUtil.saveDefaultCellar(RuntimeEnvironment.getApplication(), -1L);
    }

    @Test
    public void appStartsWithDefaultCellarAndItsTabs() {
        // TestApp.startMain returns an ActivityController, and get() yields the running activity.
        MainActivity activity = TestApp.startMain().get();

        // Opens the file named "cellar" read-only, separately from DBAdapter, so the check sees
        // the schema version actually written to disk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("cellar").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // getVersion reads SQLite's user_version, which the app's schema setup leaves at 25.
        assertEquals(25, db.getVersion());
        db.close();

        Cellar cellar = CellarUtil.getDefaultCellar(activity);
        assertNotNull(cellar);
        assertEquals(activity.getString(R.string.cellar_title, cellar.getName()),
                activity.getSupportActionBar().getTitle().toString());
        // default preferences from R.xml.settings are in place
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("de.obvolio.android.sort_mode"));

        // each fixable that ran leaves its marker file
        assertTrue(new File(activity.getFilesDir(), UndefinedCellarIdFixable.class.getName()).exists());
        assertTrue(new File(activity.getFilesDir(), NoUuidLabelFixable.class.getName()).exists());
        // the drawer lists the cellar, checked
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The first entry of the cellar submenu, the only cellar on a fresh start.
        MenuItem entry = nav.getMenu().findItem(R.id.nav_cellar_all).getSubMenu().getItem(0);
        assertEquals(cellar.getName(), entry.getTitle().toString());
        assertTrue(entry.isChecked());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // 14 is the number of rows in TabDescUtil's TABS; every tab preference defaults to shown,
        // so all of them appear.
        assertEquals(14, tabs.getTabCount());
        // Index 13 is the last row, the supplier tab that MainActivity's FAB recognises by this
        // label.
        assertEquals(activity.getString(R.string.label_storage_supplier), tabs.getTabAt(13).getText().toString());
    }
}
