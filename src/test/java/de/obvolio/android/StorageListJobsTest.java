/*
 * Robolectric tests that check the main screen's storage tabs, group tabs, the filtered and search
 * lists they open, the storage detail swipes and the new-storage form's suggestions, all against
 * four storages that setUp inserts. Each test starts MainActivity through TestApp.startMain.
 * showTab turns the ViewPager2 to a tab and returns the list of the tab fragment that is resumed,
 * and next builds whichever activity the previous one started. Preferences are committed before
 * startMain so the activity reads them as it is created. The row helpers return null for hidden
 * views, which lets a test check that a field is switched off.
 */
package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.maturity.MaturityAdapter;
import de.obvolio.android.maturity.MaturityStateRecord;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Maturity;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.RecyclerStorageAdapter;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;

/**
 * Jobs 7, 8, 9, 19, 20, 24 and 38 from the app's start: the storage list tabs, the group tabs and
 * the filtered lists they open, showing a storage with swipes, search, and the form's suggestions.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageListJobsTest {

    /**
     * Shared by setUp and the tests for preferences, the package manager and services.
     */
    private Application app;
    /**
     * Every storage that store inserts is put in this cellar, so all four show up in the default
     * cellar's lists.
     */
    private Cellar cellar;

    /**
     * Four storages of the default cellar, stored a year after their vintage: Albarino (the only
     * one from the supplier cellar "Shop cellar"), Riesling, Barolo (favourite, past its maximum
     * age) and the empty Merlot.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cellar = CellarUtil.resetDefaultCellar(app);
        // The owner is saved first so the supplier cellar refers to a stored owner, and the cellar
        // that createSupplierCellar returns is the one Albarino links to.
        StorageService service = new StorageService(app);
        Owner owner = new Owner();
        owner.setName("Wine shop");
        Cellar shop = new Cellar("Shop cellar");
        shop.setType(Cellar.CellarType.COMMERCIAL);
        shop.setOwner(service.createOwner(owner));
        shop = service.createSupplierCellar(shop);

        // Each stored date is January 1 of the year after the vintage: Albarino 2021, Riesling
        // 2020, Merlot 2019, Barolo 2016. The stock tab expects Albarino, Riesling, Barolo, which
        // is newest stored first with the empty Merlot left out.
        store(wine("Albarino", "Conterno", 2020, "Spain", "Rias Baixas", "White", "Albarino", "Rack 2", 3, 1)
                .setPrice(45).setNote("birthday gift").setSupplierCellar(shop));
        store(wine("Riesling", "Donnhoff", 2019, "Germany", "Nahe", "White", "Riesling", "Rack 1", 12, 12)
                .setPrice(20).setMaxAge(30));
        // Vintage 2015 with a maximum age of 5 puts Barolo past its maximum age, so it lands in
        // the MaxAge_RED maturity group.
        store(wine("Barolo", "Conterno", 2015, "Italy", "Piedmont", "Red", "Nebbiolo", "Rack 1", 6, 4)
                .setPrice(40).setMaxAge(5).setFavouriteAsBoolean(1));
        // Current count 0 puts Merlot only in the empty tab. It is the only storage at "Old
        // shelf", and that location is expected to drop out of the form's suggestions.
        store(wine("Merlot", "Conterno", 2018, "Italy", "Veneto", "Red", "Merlot", "Old shelf", 6, 0));
    }

    private static CellarStorage wine(String name, String producer, int vintage, String country, String region,
            String type, String varietal, String location, int initial, int current) {
        // GregorianCalendar months start at 0, so month 0 is January.
        return new CellarStorage(name, country, vintage).setProducer(producer).setRegion(region).setType(type)
                .setVarietal(varietal).setLocation(location).setInitialStorageCount(initial)
                .setCurrentStorageCount(current).setStored(new GregorianCalendar(vintage + 1, 0, 1).getTime());
    }

    /** Inserts as NewStorageActivity does (insertStorage, audit 200), keeping the stored date as modified. */
    private void store(CellarStorage s) {
        // The modified date is copied from the stored date, which lies years in the past, and this
        // feeds the 30-day rule for location suggestions.
        s.setCellar(cellar).setModified(s.getStored());
        DBAdapter db = DBAdapter.getInstance();
        // Each database use is bracketed by open and close with the same tag.
        db.open("test");
        db.insertStorage(s, false);
        // The audit entry takes the storage's uuid, so it is written after the insert.
        db.insertAuditEntry(200, s.getUuid());
        db.close("test");
    }

    private static void pref(String key, String value) {
        // commit writes the value synchronously, so it is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    /** Taps the tab with the given label and returns the list it shows. */
    private static RecyclerView showTab(MainActivity activity, int label) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Any tab whose text matches the label's string is selected, and the loop does not stop at
        // the first match.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(label).contentEquals(tabs.getTabAt(i).getText())) {
                // as the tab's tap does through TabLayoutMediator, without the scroll animation
                ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(i, false);
            }
        }
        // Idling the main looper runs the pending fragment work, so the new page is resumed before
        // the lookup below.
        ShadowLooper.idleMainLooper();
        // The tab fragments are children of the nav host's primary navigation fragment, and
        // neighbouring pages can be alive at the same time.
        Fragment tabFragment = activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        for (Fragment f : tabFragment.getChildFragmentManager().getFragments()) {
            // Only the current page's fragment is resumed, which tells it apart from the live
            // neighbours.
            if (f.isResumed()) {
                return f.requireView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // This reads the adapter's storage list, not the laid-out rows, so rows off screen count
        // too.
        for (CellarStorage s : ((RecyclerStorageAdapter) list.getAdapter()).getStorages()) {
            names.add(s.getName());
        }
        return names;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The ListViews of CellarActivity and SearchActivity hold CellarStorage items.
            names.add(((CellarStorage) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // GONE and INVISIBLE views both give null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Follows the activity the given one started. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent out of Robolectric's queue, so each started
        // activity can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row whose group text is the given one; returns its summary. */
    private static String tapGroup(RecyclerView list, String group) {
        // Only rows that are laid out are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (group.equals(text(row, R.id.group))) {
                row.performClick();
                // The summary is read from the same row view after the click.
                return text(row, R.id.summary);
            }
        }
        throw new AssertionError("no group " + group);
    }

    @Test
    public void storageTabListsStoragesInStockByStoredDateWithAllFields() {
        MainActivity activity = TestApp.startMain().get();

        RecyclerView list = showTab(activity, R.string.filter_nonempty);
        // With default settings the storage list is a plain list, not a grid.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(List.of("Albarino", "Riesling", "Barolo"), names(list));
        View row = list.getChildAt(0);
        // With all fields shown, the producer line joins producer and region, and the type line
        // joins type and varietal.
        assertEquals("Conterno, Rias Baixas", text(row, R.id.producer));
        assertEquals("birthday gift", text(row, R.id.note));
        assertEquals("Rack 2", text(row, R.id.location));
        assertEquals("White, Albarino", text(row, R.id.type));
        assertEquals("Shop cellar", text(row, R.id.supplier_name));

        assertEquals(List.of("Merlot"), names(showTab(activity, R.string.filter_empty)));
    }

    @Test
    public void emptyTabMenuActsOnItsOwnRowBesideTheStockTab() {
        // the tabs between the two storage lists switched off in Settings -> Tabs
        for (String tab : new String[] {"producer", "vintage", "region", "varietal", "location", "favourite", "maturity"}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean("de.obvolio.android.show_tab_" + tab, false).commit();
        }
        // Only the stock and empty storage tabs remain, so both fragments are alive side by side.
        // The menu on row 0 of the empty tab must open Merlot, not Albarino from row 0 of the
        // stock tab.
        MainActivity activity = TestApp.startMain().get();
        showTab(activity, R.string.filter_nonempty);
        SupplierJobsTest.contextItem(showTab(activity, R.string.filter_empty), 0, R.id.edit_storage);
        assertEquals("Merlot", next(activity, EditStorageActivity.class).getEditName().getText().toString());
    }

    @Test
    public void storageTabFollowsSortModeColumnsAndHiddenFields() {
        // The expected order under sort mode "10" is Albarino, Barolo, Riesling, which is by name.
        pref("de.obvolio.android.sort_mode", "10");
        pref("de.obvolio.android.show_list_numcolumns", "2");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("de.obvolio.android.show_storage_note", false)
                .putBoolean("de.obvolio.android.show_storage_region", false)
                .putBoolean("de.obvolio.android.show_storage_supplier", false).commit();
        MainActivity activity = TestApp.startMain().get();

        RecyclerView list = showTab(activity, R.string.filter_nonempty);
        // A column count of "2" turns the layout into a grid with two spans.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(List.of("Albarino", "Barolo", "Riesling"), names(list));
        View row = list.getChildAt(0);
        // With the region hidden, the producer line loses ", Rias Baixas" and keeps only
        // "Conterno".
        assertEquals("Conterno", text(row, R.id.producer));
        assertNull(text(row, R.id.note));
        assertEquals("Rack 2", text(row, R.id.location));
        assertNull(text(row, R.id.supplier_name));
    }

    @Test
    public void groupTabsCountAndOpenTheirFilteredLists() {
        MainActivity activity = TestApp.startMain().get();
        // Each case holds the tab label, the group text to tap, the expected summary, the filtered
        // list's title, and then the expected names. For example, Conterno has Albarino 2020 White
        // and Barolo 2015 Red in stock, which gives 2 vintages and 2 types, and Merlot is left out
        // because it is empty. Rack 1 holds Riesling from Germany and Barolo from Italy. The wine
        // row shows Barolo's 4 current bottles.
        Object[][] cases = {
                {R.string.label_storage_producer, "Conterno", "2 storages, 2 vintages, 2 types", "Producer: Conterno", "Albarino", "Barolo"},
                {R.string.label_storage_vintage, "2015", "One storage", "Vintage: 2015", "Barolo"},
                {R.string.label_storage_region, "Nahe", "One storage", "Region: Nahe", "Riesling"},
                {R.string.label_storage_varietal, "Nebbiolo", "One storage", "Varietal: Nebbiolo", "Barolo"},
                {R.string.label_storage_location, "Rack 1", "2 storages from 2 producers in 2 countries", "Location: Rack 1", "Riesling", "Barolo"},
                {R.string.tab_wine, "Barolo 2015", "One storage, 4 bottles", "Wine: Barolo", "Barolo"},
                {R.string.label_storage_favourite, activity.getString(R.string.label_storage_favourite), "One storage", "Favourites", "Barolo"},
                {R.string.tab_supplier_cellar, "Shop cellar", "One storage", "Supplier: Shop cellar", "Albarino"}};
        for (Object[] c : cases) {
            // The expected title doubles as the failure message, so a failing case names itself.
            assertEquals((String) c[3], c[2], tapGroup(showTab(activity, (Integer) c[0]), (String) c[1]));
            CellarActivity filtered = next(activity, CellarActivity.class);
            assertEquals(c[3], filtered.getTitle().toString());
            // The names from index 4 onward are the storages the filtered list must show, in
            // order.
            assertEquals(Arrays.asList(c).subList(4, c.length), names((ListView) filtered.findViewById(R.id.storage_list_view)));
        }
        // type and country have no tab of their own; their actions list the storages in stock
        Bundle white = new Bundle();
        white.putString("filter_value", "White");
        activity.onFragmentItemClick("de.obvolio.android.show.type", white);
        assertEquals(List.of("Albarino", "Riesling"),
                names((ListView) next(activity, CellarActivity.class).findViewById(R.id.storage_list_view)));
        Bundle italy = new Bundle();
        italy.putString("filter_value", "Italy");
        // Merlot is Italian too but empty, so only Barolo is expected.
        activity.onFragmentItemClick("de.obvolio.android.show.country", italy);
        assertEquals(List.of("Barolo"),
                names((ListView) next(activity, CellarActivity.class).findViewById(R.id.storage_list_view)));
    }

    @Test
    public void maturityTabGroupsByStateAndOpensTheOverdueStorages() throws InterruptedException {
        MainActivity activity = TestApp.startMain().get();
        RecyclerView list = showTab(activity, R.string.tab_maturity);
        // LoadMaturityTask loads on a background thread and hands the records to the main thread
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The four storages fall into three maturity groups.
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            MaturityStateRecord record = ((MaturityAdapter) list.getAdapter()).getItem(i);
            // Only the MaxAge_RED group is clicked, which is Barolo's.
            if (record.getMaturityStateAge().getState() == Maturity.MaturityState.MaxAge_RED) {
                assertEquals("One storage", text(list.getChildAt(i), R.id.summary));
                list.getChildAt(i).performClick();
            }
        }
        CellarActivity filtered = next(activity, CellarActivity.class);
        assertEquals(List.of("Barolo"), names((ListView) filtered.findViewById(R.id.storage_list_view)));
    }

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // A down, a move to the midpoint and an up, 20 ms apart at y = 100, are fed straight into
        // the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void listTapShowsStorageAndSwipesToNextAndPrevious() {
        MainActivity activity = TestApp.startMain().get();
        showTab(activity, R.string.filter_nonempty).getChildAt(0).performClick();
        ShowStorageActivity show = next(activity, ShowStorageActivity.class);
        TextView name = show.findViewById(R.id.storage_name);
        View scroll = show.findViewById(R.id.storage_show_view);
        assertEquals("Albarino", name.getText().toString());

        // A leftward swipe moves from Albarino to the next storage in list order, Riesling.
        swipe(scroll, 300, 20);
        assertEquals("Riesling", name.getText().toString());
        // Two rightward swipes go from Riesling back to Albarino and then on to Barolo, the last
        // storage, so moving back from the first wraps to the end.
        swipe(scroll, 20, 300);
        swipe(scroll, 20, 300);
        assertEquals("Barolo", name.getText().toString());
    }

    @Test
    public void searchMenuOpensSearchAndListsMatchesOfEveryStorage() throws Exception {
        MainActivity activity = TestApp.startMain().get();
        // The search item is passed to onOptionsItemSelected directly instead of being tapped.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.search));
        // the platform's search dialog was asked for; it is a host this machine lacks
        assertNotNull(ReflectionHelpers.getField(activity.getSystemService(Context.SEARCH_SERVICE), "mSearchDialog"));

        // the dialog sends the query to the app's default searchable activity
        String searchable = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("android.app.default_searchable");
        Intent query = new Intent(Intent.ACTION_SEARCH).setClassName(app, app.getPackageName() + searchable)
                .putExtra(SearchManager.QUERY, "conterno");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, query).setup().get();
        assertEquals("Search: conterno", search.getTitle().toString());
        // Matching on "conterno" takes in the empty Merlot as well. The order Albarino 2021,
        // Merlot 2019, Barolo 2016 is newest stored first.
        assertEquals(List.of("Albarino", "Merlot", "Barolo"), names((ListView) search.findViewById(R.id.storage_list_view)));
    }

    @Test
    public void storageFormSuggestsKnownValuesAndStoredOnes() {
        MainActivity activity = TestApp.startMain().get();
        activity.findViewById(R.id.fab).performClick();
        NewStorageActivity form = next(activity, NewStorageActivity.class);

        List<String> regions = new ArrayList<>(Arrays.asList(app.getResources().getStringArray(R.array.regions_array)));
        // The expected list is the built-in regions followed by three stored ones. Piedmont, which
        // is also stored, is not appended.
        regions.addAll(List.of("Rias Baixas", "Nahe", "Veneto"));
        assertEquals(regions, suggestions(form, R.id.storage_region));
        // Conterno owns three storages but is offered once.
        assertEquals(List.of("Conterno", "Donnhoff"), suggestions(form, R.id.storage_producer));
        // a location whose storages are all empty and untouched for 30 days is no longer offered
        assertEquals(List.of("Rack 2", "Rack 1"), suggestions(form, R.id.storage_location));
    }

    private static List<String> suggestions(Activity form, int id) {
        // Each field's suggestion adapter holds plain strings.
        ListAdapter adapter = ((AutoCompleteTextView) form.findViewById(id)).getAdapter();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            values.add((String) adapter.getItem(i));
        }
        return values;
    }
}
