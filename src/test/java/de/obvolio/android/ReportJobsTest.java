/*
 * Tests the history list, the edit dialog for history entries, the per-attribute pie charts and
 * the summary report through the real `MainActivity` and the screens it starts. Each test adds
 * storages through `StorageService`, and `store` gives each one a creation audit entry with a
 * chosen date. Robolectric is told to queue `AsyncTask` work in `background` instead of running
 * it, and `openHistory` drains that queue only once the tab has settled. The `rows` and
 * `summaryRows` helpers turn a list into "group | summary" or "topic | content" strings, so each
 * test compares its whole screen in one assertion.
 */
package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.obvolio.android.chart.CellarPieChart;
import de.obvolio.android.chart.ChartActivity;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.OverviewCellarFragment;
import de.obvolio.android.history.HistoryFragment;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.TabDescUtil;

/** Jobs 25-28: the history tab, editing a history entry, the report list with its pie charts, the summary. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * Tasks held back from `AsyncTask`, run in order by `openHistory`.
     */
    private final List<Runnable> background = new ArrayList<>();
    private Application app;
    private StorageService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the cached default cellar of an earlier test belongs to another database
        CellarUtil.resetDefaultCellar(app);
        service = new StorageService(app);
        // From here on, each `AsyncTask` execution only appends its runnable to `background`.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @Test
    public void historyTabListsWithdrawalRelocationAndCreationByMonthAndOpensTheStorage() {
        MainActivity activity = TestApp.startMain().get();
        // Six bottles created on 15 January 2024; two are then withdrawn and one is relocated
        // today, giving three history entries in two months.
        CellarStorage riesling = store(wine("Riesling", "Germany", 2015, 6).setProducer("Loosen"), date(2024, Calendar.JANUARY, 15));
        service.withdrawStorage(riesling, "Anna", 2);
        service.relocateStorage(riesling, "Rack B", 1);

        RecyclerView list = openHistory(activity);

        String now = day(new Date());
        String wine = "Riesling, 2015, Loosen";
        // Newest first: the current month's header, the relocation, then the withdrawal, then
        // January 2024. Headers have an empty summary, and the wine text includes the producer.
        assertEquals(Arrays.asList(
                month(new Date()) + " | ",
                now + ": one bottle relocated to Rack B | " + wine,
                now + ": 2 bottles withdrawn (Anna) | " + wine,
                "January 2024 | ",
                day(date(2024, Calendar.JANUARY, 15)) + ": storage created | " + wine), rows(list));

        // Child 2 is the withdrawal row, below the month header and the relocation; a click on it
        // opens that storage.
        list.getChildAt(2).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        ShowStorageActivity storage = Robolectric.buildActivity(ShowStorageActivity.class, show).setup().get();
        assertEquals("Riesling", ((TextView) storage.findViewById(R.id.storage_name)).getText().toString());
    }

    @Test
    public void historyStartsAMonthHeaderPerMonthAndYearAndKeepsOnlyStoragesOfTheDefaultCellar() {
        MainActivity activity = TestApp.startMain().get();
        CellarStorage may = store(wine("Silvaner", "Germany", 2020, 1), date(2023, Calendar.MAY, 20));
        store(wine("Merlot", "France", 2019, 1), date(2023, Calendar.MAY, 3));
        store(wine("Rioja", "Spain", 2018, 1), date(2022, Calendar.MAY, 9));
        store(wine("Chianti", "Italy", 2017, 1), date(2023, Calendar.APRIL, 30));
        // Silvaner's update adds nothing, so each wine shows up exactly once.
        service.updateCellarStorage(may);   // action 201 is no history entry
        Cellar other = service.createCellar(new Cellar("Second"));
        // Malbec belongs to another cellar and must not appear, even though it is the newest.
        store(wine("Malbec", "Argentina", 2016, 1).setCellar(other), date(2023, Calendar.MAY, 21));

        List<String> headers = new ArrayList<>();
        for (String row : rows(openHistory(activity))) {
            // Header rows are kept whole, and entry rows are cut down to their wine text after "|
            // ".
            headers.add(row.endsWith(" | ") ? row : row.substring(row.indexOf("| ") + 2));
        }
        // Within May 2023, 20 May comes before 3 May; May 2022 gets its own header even though its
        // month matches.
        assertEquals(Arrays.asList("May 2023 | ", "Silvaner, 2020", "Merlot, 2019", "April 2023 | ", "Chianti, 2017",
                "May 2022 | ", "Rioja, 2018"), headers);
    }

    @Test
    public void editingAWithdrawalSavesDateAndNoteAndTheListShowsThem() {
        MainActivity activity = TestApp.startMain().get();
        CellarStorage riesling = store(wine("Riesling", "Germany", 2015, 6), new Date());
        service.withdrawStorage(riesling, "Anna", 1);
        RecyclerView list = openHistory(activity);

        // Child 0 is the month header and child 1 the withdrawal; a long click opens the edit
        // dialog as a fragment tagged "editHistoryRecordDialog".
        list.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("editHistoryRecordDialog")).getDialog();
        TextView note = dialog.findViewById(R.id.note);
        // The note starts out as the name passed to `withdrawStorage`.
        assertEquals("Anna", note.getText().toString());
        note.setText("Birthday");
        dialog.findViewById(R.id.action_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2023, Calendar.MAY, 5);
        // Confirms the date picker first and then the edit dialog; only the second click saves.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Entry 0 of this storage must be the withdrawal, which the action check confirms.
        AuditEntry saved = service.getAllAuditEntriesByObject(riesling.getUuid()).get(0);
        assertEquals(AuditEntry.ACTION_STORAGE_WITHDRAWN, saved.getAction());
        assertEquals("Birthday", saved.getTextValue());
        assertEquals(day(date(2023, Calendar.MAY, 5)), day(saved.getActionDate()));
        // The list already shows the edited date and note, without being opened again.
        assertTrue(rows(list).contains(day(date(2023, Calendar.MAY, 5)) + ": one bottle withdrawn (Birthday) | Riesling, 2015"));
    }

    @Test
    public void anEditOpenWhileTheAppIsPutAwayIsSavedWhenItComesBack() {
        ActivityController<MainActivity> controller = TestApp.startMain();
        CellarStorage riesling = store(wine("Riesling", "Germany", 2015, 6), new Date());
        service.withdrawStorage(riesling, "Anna", 1);
        openHistory(controller.get()).getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the system keeps the state of an activity put away as a parcel
        Bundle state = new Bundle();
        // Stops the activity the way the system does and saves its state, including the open
        // dialog fragment.
        controller.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // A round trip through a parcel keeps only what survives serialisation, as when the
        // process is killed.
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        // A new activity restored from that bundle must bring the dialog back, and its OK button
        // must still save the entry.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(getClass().getClassLoader())).get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("editHistoryRecordDialog")).getDialog();
        ((TextView) dialog.findViewById(R.id.note)).setText("Birthday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.getAllAuditEntriesByObject(riesling.getUuid()).stream().anyMatch(e -> "Birthday".equals(e.getTextValue())));
    }

    @Test
    public void onlyAWithdrawalHasANoteAndAMonthHeaderOpensNothing() {
        MainActivity activity = TestApp.startMain().get();
        store(wine("Riesling", "Germany", 2015, 6), new Date());
        RecyclerView list = openHistory(activity);

        // Row 0 is a month header: neither a long click nor a click opens a dialog or starts an
        // activity.
        list.getChildAt(0).performLongClick();
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("editHistoryRecordDialog"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("editHistoryRecordDialog")).getDialog();
        // Row 1 is the creation entry; its dialog opens, but the note field is hidden because only
        // a withdrawal has a note.
        assertEquals(View.GONE, dialog.findViewById(R.id.note).getVisibility());
    }

    @Test
    public void eachPieChartCountsBottlesOfTheDefaultCellarNamesEmptyKeysAndASliceSearchesItsLabel() {
        MainActivity activity = TestApp.startMain().get();
        Owner owner = new Owner();
        owner.setName("Vinothek");
        Cellar supplier = new Cellar("Vinothek");
        supplier.setOwner(service.createOwner(owner));
        supplier.setType(Cellar.CellarType.COMMERCIAL);
        supplier = service.createSupplierCellar(supplier);
        // Three bottles with every attribute set, including a supplier cellar with its owner; the
        // table wine adds one bottle with none of them.
        store(wine("Riesling", "Germany", 2015, 3).setType("White").setVarietal("Riesling").setRegion("Mosel")
                .setProducer("Loosen").setRating(4).setLocation("Rack A").setSupplierCellar(supplier), new Date());
        store(wine("Table wine", "", CellarStorage.UNKNOWN_VINTAGE, 1), new Date());
        // Barolo has no bottles and Merlot lies in another cellar, so neither counts: the charts
        // see 3 plus 1 bottles.
        store(wine("Barolo", "Italy", 2010, 0), new Date());
        store(wine("Merlot", "France", 2019, 5).setCellar(service.createCellar(new Cellar("Second"))), new Date());

        ListView reports = openOverview(activity);
        // Row 0 is the summary and rows 1 to 9 are the charts, in the order of `expected`.
        assertEquals(10, reports.getCount());
        String[][] expected = {{"Countries", "Germany"}, {"Types", "White"}, {"Varietals", "Riesling"},
                {"Vintages", "2015"}, {"Regions", "Mosel"}, {"Producers", "Loosen"}, {"Ratings", "4"},
                {"Locations", "Rack A"}, {"Suppliers", "Vinothek"}};
        Intent vintages = null;
        for (int i = 1; i < reports.getCount(); i++) {
            reports.performItemClick(null, i, i);
            Intent chart = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[i - 1][0], chart.getStringExtra("title"));
            CellarPieChart pie = (CellarPieChart) chart.getSerializableExtra("chart");
            Set<String> labels = new HashSet<>();
            for (int s = 0; s < pie.getDataSet().getItemCount(); s++) {
                labels.add(pie.getDataSet().getCategory(s));
            }
            // Row 7, ratings, names its empty key "not rated"; every other chart uses "not set".
            String empty = i == 7 ? "not rated" : "not set";
            // Each slice label is key, share and count: 3 of 4 bottles give "75% (3)" and the
            // empty key "25% (1)".
            assertEquals(expected[i - 1][0], new HashSet<>(Arrays.asList(expected[i - 1][1] + " 75% (3)", empty + " 25% (1)")), labels);
            if (i == 4) {
                vintages = chart;
            }
        }

        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, vintages).setup().get();
        assertEquals("Vintages", chart.getSupportActionBar().getTitle().toString());
        GraphicalView view = (GraphicalView) ((android.view.ViewGroup) chart.findViewById(R.id.chart_container)).getChildAt(0);
        // the 2015 slice covers three quarters of the pie, the left of its centre included
        float x = view.getWidth() / 2f - 20;
        float y = view.getHeight() * 0.4f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(chart).getNextStartedActivity();
        // A tap on the 2015 slice starts a search for that label in `SearchActivity`.
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("2015", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void summaryShowsStorageAndBottleCountsValuesPerCurrencyAndVintageRange() {
        MainActivity activity = TestApp.startMain().get();
        CellarStorage riesling = store(wine("Riesling", "Germany", 2015, 6).setPrice(10).setCurrency("EUR"), new Date());
        store(wine("Zinfandel", "USA", 2018, 2).setPrice(25).setCurrency("USD"), new Date());
        store(wine("Table wine", "", CellarStorage.UNKNOWN_VINTAGE, 1), new Date());
        service.withdrawStorage(riesling, "Anna", 2);

        // Bottles: 6 + 2 + 1 = 9 stored, 2 withdrawn, 7 in stock. EUR: 6 at €10 gives €60, of
        // which €20 was withdrawn; USD: 2 at $25 gives $50. The unpriced table wine counts in both
        // currencies, and its unknown vintage stays out of the vintage range.
        assertEquals(Arrays.asList(
                "Storages | 3 storages in total: 3 in stock, 0 empty, 0 past their maximum age.",
                "Bottles | 9 bottles stored in total: 7 in stock, 2 withdrawn, 0 past their maximum age.",
                "Value in EUR | Prices in EUR. Total value: €60.00, withdrawn: €20.00, in stock: €40.00, past maximum age: €0.00. Storages without a price: 1.",
                "Value in USD | Prices in USD. Total value: $50.00, withdrawn: $0.00, in stock: $50.00, past maximum age: $0.00. Storages without a price: 1.",
                "Vintages | Vintages from 2015 to 2018. "), summaryRows(activity));
    }

    @Test
    public void summaryOfAnEmptyCellarShowsTheEmptyCellarText() {
        MainActivity activity = TestApp.startMain().get();
        // With no storage at all, the summary shows a single row with the empty-cellar text.
        assertEquals(List.of("Empty cellar | The cellar holds no wine yet."), summaryRows(activity));
    }

    /** A storage of the default cellar with all its bottles in stock. */
    private CellarStorage wine(String name, String country, int vintage, int bottles) {
        // The initial and the current count are the same, so every bottle is in stock.
        return new CellarStorage(name, country, vintage).setCellar(CellarUtil.getDefaultCellar(app))
                .setInitialStorageCount(bottles).setCurrentStorageCount(bottles);
    }

    /** Stores the storage with its creation entry of the given date, as an import brings it. */
    private CellarStorage store(CellarStorage storage, Date created) {
        AuditEntry entry = new AuditEntry(AuditEntry.ACTION_STORAGE_CREATED, storage.getUuid());
        entry.setActionDate(created);
        // The list is a mutable copy, in case the service adds entries while saving.
        storage.setAuditEntryList(new ArrayList<>(List.of(entry)));
        service.upsertStorage(storage);
        return storage;
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Sets the time to noon, so the date's day is clear of midnight; milliseconds keep
        // whatever the current time had.
        calendar.set(year, month, day, 12, 0, 0);
        return calendar.getTime();
    }

    private String day(Date date) {
        // Formats with the app's own date format, so the strings match what the history rows show.
        DateFormat format = CellarUtil.getDateFormat(app);
        return format.format(date);
    }

    private static String month(Date date) {
        // Month name and year, as in "January 2024", matching the history's month headers.
        return android.text.format.DateFormat.format("MMMM yyyy", date).toString();
    }

    /**
     * Searches depth first, through each fragment's child fragments as well, and returns the first
     * instance found or null.
     */
    private static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            F inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static void selectTab(MainActivity activity, Class<? extends Fragment> type) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The tab index comes from `TabDescUtil`, so the test does not rely on a fixed tab order.
        tabs.getTabAt(TabDescUtil.getTabIndex(type)).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the history tab and then runs LoadHistoryTask: held back until the pager has settled on
     * the tab, so its result never lands in the middle of the pager's scroll.
     */
    private RecyclerView openHistory(MainActivity activity) {
        selectTab(activity, HistoryFragment.class);
        // Lets the pager finish settling on the tab before any held task runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The loop runs until the queue is empty, so a task queued by an earlier one is also run;
        // each is followed by 100 ms of idling so its result is applied.
        while (!background.isEmpty()) {
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return find(activity.getSupportFragmentManager(), HistoryFragment.class).getView().findViewById(R.id.list);
    }

    /** Group and summary text of each history row as the list binds it. */
    private static List<String> rows(RecyclerView list) {
        GroupByAdapter<?> adapter = (GroupByAdapter<?>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binds every adapter position into a fresh view-type-0 holder, so rows that are off
            // screen are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            rows.add(((TextView) row.findViewById(R.id.group)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.summary)).getText());
        }
        return rows;
    }

    private static ListView openOverview(MainActivity activity) {
        selectTab(activity, OverviewCellarFragment.class);
        // The reports are a `ListView` with the platform's `android.R.id.list` id.
        return find(activity.getSupportFragmentManager(), OverviewCellarFragment.class).getView().findViewById(android.R.id.list);
    }

    /** Opens the first report, the summary, and returns its rows as "topic | content". */
    private static List<String> summaryRows(MainActivity activity) {
        ListView reports = openOverview(activity);
        assertEquals("Summary", ((TextView) reports.getChildAt(0).findViewById(R.id.name)).getText().toString());
        reports.performItemClick(reports.getChildAt(0), 0, 0);
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Holds even for an empty cellar, whose text comes as an ordinary row.
        assertFalse(summary.findViewById(R.id.emptyView).isShown());
        RecyclerView recycler = summary.findViewById(R.id.recycler);
        List<String> rows = new ArrayList<>();
        // Reads only the rows the `RecyclerView` has laid out as children.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.topic)).getText() + " | " + ((TextView) row.findViewById(R.id.content)).getText());
        }
        return rows;
    }
}
