package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import de.obvolio.android.util.CellarUtil;

/** Jobs 48-51: settings, storage-permission rationale, about, support log. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAboutTest {

    @Before
    public void clearCachedDefaultCellar() {
        CellarUtil.saveDefaultCellar(RuntimeEnvironment.getApplication(), -1L);
    }

    private static void tapDrawer(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        ((MenuBuilder) nav.getMenu()).performItemAction(nav.getMenu().findItem(id), 0);
        ShadowLooper.idleMainLooper();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
    }

    private static void shot(MainActivity activity, String name) throws Exception {
        android.view.View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/h5-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void settingsExplore() throws Exception {
        MainActivity activity = TestApp.startMain().get();
        tapDrawer(activity, R.id.nav_preferences);
        Fragment f = shown(activity);
        System.out.println("SHOWN " + f);
        shot(activity, "settings");
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) f;
        Preference tabsEntry = null;
        for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
            androidx.preference.PreferenceGroup g = (androidx.preference.PreferenceGroup) settings.getPreferenceScreen().getPreference(i);
            for (int j = 0; j < g.getPreferenceCount(); j++) {
                if ("de.obvolio.android.SettingsTabsFragment".equals(g.getPreference(j).getFragment())) tabsEntry = g.getPreference(j);
            }
        }
        tabsEntry.performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("AFTER " + activity.getSupportFragmentManager().getFragments() + " child " + shown(activity));
        shot(activity, "tabs");
        PreferenceFragmentCompat tabsScreen = null;
        tabsScreen = (PreferenceFragmentCompat) shown(activity);
        ((TwoStatePreference) tabsScreen.findPreference("de.obvolio.android.show_tab_producer")).performClick();
        ShadowLooper.idleMainLooper();
        tapDrawer(activity, R.id.nav_show_cellar);
        System.out.println("BACK " + activity.getSupportFragmentManager().getFragments() + " child " + shown(activity));
        shot(activity, "back");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        System.out.println("TABS " + (tabs == null ? null : tabs.getTabCount()));
    }
}
