/*
 * Keeps the main screen's tabs in one ordered table, TABS, and derives two things from it: fresh
 * TabDesc objects for the pager, and the position of a fragment class among the tabs the
 * preferences enable. Each Tab pairs a preference key with its fragment class, label and a
 * factory. createTabDescs calls every factory and does not read the preferences; getTabIndex reads
 * only the preferences and the classes and creates nothing. Positions match the pager only if it
 * keeps TABS order and skips exactly the tabs whose preference is false, with a missing key
 * counting as true.
 */
package de.obvolio.android.util;

import android.content.SharedPreferences;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import de.obvolio.android.CellarApplication;
import de.obvolio.android.Constants;
import de.obvolio.android.R;
import de.obvolio.android.favourite.FavouriteFragment;
import de.obvolio.android.fragment.CellarFragment;
import de.obvolio.android.fragment.OverviewCellarFragment;
import de.obvolio.android.history.HistoryFragment;
import de.obvolio.android.location.LocationFragment;
import de.obvolio.android.maturity.MaturityFragment;
import de.obvolio.android.producer.ProducerFragment;
import de.obvolio.android.region.RegionFragment;
import de.obvolio.android.supplier.SupplierCellarGroupByFragment;
import de.obvolio.android.supplier.SupplierGroupByFragment;
import de.obvolio.android.varietal.VarietalFragment;
import de.obvolio.android.vintage.VintageFragment;
import de.obvolio.android.wine.WineFragment;

import java.util.function.Supplier;

/**
 * The tabs of the main screen, in display order. Each tab is shown unless its preference (the
 * tag) is false.
 */
public class TabDescUtil {

    /**
     * Preference key of the supplier tab.
     */
    private static final String PREF_SHOW_TAB_SUPPLIER = "de.obvolio.android.show_tab_supplier";

    /**
     * One tab: its preference key, its fragment and its label.
     */
    public static class TabDesc {
        /**
         * Preference key of the tab, copied from the Tab it was built from.
         */
        public final String tag;
        /**
         * A new instance made by the Tab's factory during createTabDescs, so two calls never share
         * fragments.
         */
        public final Fragment fragment;
        @StringRes
        public final int resIdLabel;

        TabDesc(String tag, Fragment fragment, @StringRes int resIdLabel) {
            this.tag = tag;
            this.fragment = fragment;
            this.resIdLabel = resIdLabel;
        }
    }

    /**
     * Static template of a tab. getTabIndex matches on type without creating anything, while
     * factory is only called when the pager needs real fragments.
     */
    private static final class Tab {
        final String tag;
        /**
         * Must be the class the factory returns, or getTabIndex will never find this tab.
         */
        final Class<? extends Fragment> type;
        final int resIdLabel;
        final Supplier<Fragment> factory;

        Tab(String tag, Class<? extends Fragment> type, int resIdLabel, Supplier<Fragment> factory) {
            this.tag = tag;
            this.type = type;
            this.resIdLabel = resIdLabel;
            this.factory = factory;
        }
    }

    /**
     * Display order. CellarFragment appears twice, for the non-empty and the empty filter, so
     * getTabIndex(CellarFragment.class) finds the first of these that is enabled.
     */
    private static final Tab[] TABS = {
            new Tab(Constants.PREF_SHOW_TAB_OVERVIEW, OverviewCellarFragment.class, R.string.overview_title, OverviewCellarFragment::newInstance),
            new Tab(Constants.PREF_SHOW_TAB_ALL, CellarFragment.class, R.string.filter_nonempty, () -> CellarFragment.newInstance(Constants.FILTER_NONEMPTY)),
            new Tab(Constants.PREF_SHOW_TAB_PRODUCER, ProducerFragment.class, R.string.label_storage_producer, ProducerFragment::newInstance),
            new Tab(Constants.PREF_SHOW_TAB_VINTAGE, VintageFragment.class, R.string.label_storage_vintage, VintageFragment::newInstance),
            new Tab(Constants.PREF_SHOW_TAB_REGION, RegionFragment.class, R.string.label_storage_region, RegionFragment::newInstance),
            new Tab(Constants.PREF_SHOW_TAB_VARIETAL, VarietalFragment.class, R.string.label_storage_varietal, VarietalFragment::newInstance),
            new Tab(Constants.PREF_SHOW_TAB_LOCATION, LocationFragment.class, R.string.label_storage_location, LocationFragment::newInstance),
            new Tab(Constants.PREF_SHOW_TAB_FAVOURITE, FavouriteFragment.class, R.string.label_storage_favourite, FavouriteFragment::newInstance),
            new Tab(Constants.PREF_SHOW_TAB_MATURITY, MaturityFragment.class, R.string.tab_maturity, MaturityFragment::newInstance),
            new Tab(Constants.PREF_SHOW_TAB_EMPTY, CellarFragment.class, R.string.filter_empty, () -> CellarFragment.newInstance(Constants.FILTER_EMPTY)),
            new Tab(Constants.PREF_SHOW_TAB_HISTORY, HistoryFragment.class, R.string.tab_history, HistoryFragment::newInstance),
            new Tab(Constants.PREF_SHOW_TAB_WINE, WineFragment.class, R.string.tab_wine, WineFragment::newInstance),
            new Tab(Constants.PREF_SHOW_TAB_SUPPLIER_CELLAR, SupplierCellarGroupByFragment.class, R.string.tab_supplier_cellar, SupplierCellarGroupByFragment::newInstance),
            // MainActivity's FAB recognises this tab by the label label_storage_supplier.
            new Tab(PREF_SHOW_TAB_SUPPLIER, SupplierGroupByFragment.class, R.string.label_storage_supplier, SupplierGroupByFragment::newInstance)};

    private TabDescUtil() {
    }

    /**
     * All tabs, each with a new fragment instance. Call on the main thread.
     */
    public static TabDesc[] createTabDescs() {
        // One entry per TABS row, disabled tabs included.
        TabDesc[] tabDescs = new TabDesc[TABS.length];
        for (int i = 0; i < TABS.length; i++) {
            // factory.get() creates the fragment here, which is why this must run on the main
            // thread.
            tabDescs[i] = new TabDesc(TABS[i].tag, TABS[i].factory.get(), TABS[i].resIdLabel);
        }
        return tabDescs;
    }

    /**
     * Position of the first tab showing the given fragment class among the tabs the preferences
     * enable, as the pager counts them; -1 if that tab is not shown. Creates no fragment, so any
     * thread may call it.
     */
    public static int getTabIndex(Class<? extends Fragment> fragmentClass) {
        // The application's default preferences, the same store the tab switches write to.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CellarApplication.getInstance());
        int index = 0;
        for (Tab tab : TABS) {
            // The default true makes a tab with no stored preference count as shown.
            if (preferences.getBoolean(tab.tag, true)) {
                // The classes are compared by identity, so a subclass of a tab's fragment class
                // does not match. For example, with the overview tab disabled,
                // CellarFragment.class yields 0 instead of 1.
                if (tab.type == fragmentClass) {
                    return index;
                }
                // Only enabled tabs advance the position, mirroring how the pager counts.
                index++;
            }
        }
        // Reached when the class is in no row, or when every row with that class is disabled.
        return -1;
    }
}
