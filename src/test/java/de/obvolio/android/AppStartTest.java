package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.obvolio.android.model.Cellar;
import de.obvolio.android.util.CellarUtil;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithDefaultCellarAndItsTabs() {
        MainActivity activity = TestApp.startMain().get();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("cellar").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(25, db.getVersion());
        db.close();

        Cellar cellar = CellarUtil.getDefaultCellar(activity);
        assertNotNull(cellar);
        assertEquals(activity.getString(R.string.cellar_title, cellar.getName()),
                activity.getSupportActionBar().getTitle().toString());
        // default preferences from R.xml.settings are in place
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("de.obvolio.android.sort_mode"));

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(14, tabs.getTabCount());
        assertEquals(activity.getString(R.string.label_storage_supplier), tabs.getTabAt(13).getText().toString());
    }
}
