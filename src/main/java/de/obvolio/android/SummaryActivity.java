/*
 * Builds a list of text summaries for the storages of the default cellar and shows them in a
 * RecyclerView with pull-to-refresh. onCreate wires the views and adapter, then calls reload,
 * which is also the refresh listener. reload loads the storages from DBAdapter, turns them into
 * rows, submits them to SummaryAdapter, stops the refresh indicator and switches between the list
 * and the empty view. Each row is a map with a "name" topic and a "desc" text. Rows come in a
 * fixed order: storage counts, bottle counts, one value row per priced currency, then a vintage
 * row if any vintage bound is known; an empty cellar gets a single explanatory row instead.
 */
package de.obvolio.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.obvolio.android.chart.SummaryAdapter;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.SummaryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SummaryActivity extends AppCompatActivity {
    private RecyclerView recycler;
    private SummaryAdapter adapter;
    private SwipeRefreshLayout swipe;
    private View emptyView;

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow is routed to the back dispatcher so it behaves like the back
        // key; returning true marks the event as handled.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // only enabled when one exists.
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The layout has to be inflated here, before the findViewById calls below, or those
        // lookups find no views.
        prepareView();
        recycler = findViewById(R.id.recycler);
        swipe = findViewById(R.id.swipe);
        emptyView = findViewById(R.id.emptyView);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter starts with an empty list; the reload call at the end of onCreate fills it.
        adapter = new SummaryAdapter(new ArrayList<>());
        recycler.setAdapter(adapter);
        // A pull-to-refresh runs the same reload, which queries the database again and rebuilds
        // every row.
        swipe.setOnRefreshListener(this::reload);

        reload();
    }

    private void prepareView() {
        setContentView(R.layout.summary);
        setTitle(R.string.summary_title);
    }

    private static void onItemClick(final int position, final Map<String, String> item) { }

    private void reload() {
        final List<Map<String, String>> items = getSummaryItems();
        adapter.submitList(items);
        // The refreshing indicator must be cleared after a swipe or it keeps spinning; on the
        // first call from onCreate this has no visible effect.
        swipe.setRefreshing(false);
        updateEmptyState();
    }

    private void updateEmptyState() {
        boolean empty = adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recycler.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
    private List<Map<String, String>> getSummaryItems() {
        final List<CellarStorage> storagesDetached = getStorages();
        final List<Map<String, String>> items = new ArrayList<Map<String, String>>();

        // A null or empty storage list yields one row explaining the empty cellar; otherwise the
        // count rows below always add at least two rows.
        if (storagesDetached == null || storagesDetached.isEmpty()) {
            createSummaryForEmptyCellar(items);
        }
        else {
            createSummaryForStorageCount(items, storagesDetached);
            createSummaryForBottleCount(items, storagesDetached);

            // all different currencies have to be processed in an individual pot
            final List<String> allCurrencies = findAllUsedCurrencies(storagesDetached);
            for (final String currency : allCurrencies) {
                createSummaryForStorageValue(items, storagesDetached, currency);
            }
            createSummaryForVintage(items, storagesDetached);
        }

        return items;
    }

    /**
     * Return a list with all used currencies. The list is generated from the
     * storages passed in.
     *
     * @param storages
     *            list with all storages, the complete cellar
     * @return a list with all used currencies, sorted in natural order
     */
    private List<String> findAllUsedCurrencies(final List<CellarStorage> storages) {
        // The contains check keeps each currency once, and storages whose price is zero or less
        // are skipped, so a cellar without priced storages gets no value row.
        final List<String> result = new LinkedList<String>();

        for (final CellarStorage storage : storages) {
            if (storage.getPrice() > 0) {
                if (!result.contains(storage.getCurrency())) {
                    result.add(storage.getCurrency());
                }
            }
        }

        // Natural String order makes the value rows appear alphabetically by currency, e.g. "CHF",
        // "EUR", "USD".
        Collections.sort(result, (String::compareTo));

        return result;
    }

    /**
     * Adds a summary for an empty cellar.
     *
     * @param items
     *            - the list with summaries to which we add a new row
     */
    private void createSummaryForEmptyCellar(final List<Map<String, String>> items) {
        // add action with empty cellar
        addSummaryItem(items, getResources().getString(R.string.summary_emptycellar_topic),
                getResources().getString(R.string.summary_emptycellar_content));
    }

    private List<CellarStorage> getStorages() {
        final DBAdapter db = DBAdapter.getInstance();
        // The same label is passed to open and close so the two calls pair up; the database is
        // released before the rows are built.
        db.open("SummaryActivity getStorages");
        final List<CellarStorage> result = db.getAllStoragesByCellar(CellarUtil.getDefaultCellar(this));
        db.close("SummaryActivity getStorages");
        return result;
    }

    /**
     * Adds summary of the occupied and total storage count to the passed
     * summary rows.
     *
     * @param items
     *            to which this summary is added
     * @param storages
     *            list of computed storages
     */
    private void createSummaryForStorageCount(final List<Map<String, String>> items, final List<CellarStorage> storages) {
        final int allStoragesCount = computeNumberOfStorages(storages);
        final int emptyStoragesCount = computeNumberOfStoragesEmpty(storages);
        final int overdueStorageCount = computeNumberOfStoragesOverdue(storages);

        // The format arguments are total, occupied (total minus empty), empty and overdue; e.g. 10
        // storages with 3 empty and 2 overdue give 10, 7, 3, 2.
        addSummaryItem(items, getResources().getString(R.string.summary_storagecount_topic), getResources().getString(
                R.string.summary_storagecount_content, allStoragesCount, allStoragesCount - emptyStoragesCount,
                emptyStoragesCount, overdueStorageCount));
    }

    private int computeNumberOfStoragesOverdue(final List<CellarStorage> storages) {
        int result = 0;

        for (final CellarStorage storage : storages) {
            // An empty storage is never counted as overdue, even when its maximum age has passed.
            if (!storage.isEmpty() && storage.hasMaxAgeExceeded()) {
                result += 1;
            }
        }

        return result;
    }

    private int computeNumberOfStoragesEmpty(final List<CellarStorage> storages) {
        int result = 0;

        for (final CellarStorage storage : storages) {
            if (storage.isEmpty()) {
                result += 1;
            }
        }

        return result;
    }

    private int computeNumberOfStorages(final List<CellarStorage> storages) {
        int result = 0;

        // The loop counts every element, which gives the same number as the list size.
        for (@SuppressWarnings("unused")
        final CellarStorage storage : storages) {
            result += 1;
        }

        return result;
    }

    private void createSummaryForBottleCount(final List<Map<String, String>> items, final List<CellarStorage> storages) {
        final int allBottleCount = computeNumberOfBottles(storages);
        final int emptyBottleCount = computeNumberOfBottlesEmpty(storages);
        final int overdueBottleCount = computeNumberOfBottlesOverdue(storages);

        addSummaryItem(items, getResources().getString(R.string.summary_bottlecount_topic), getResources().getString(
                R.string.summary_bottlecount_content, allBottleCount, allBottleCount - emptyBottleCount,
                emptyBottleCount, overdueBottleCount));
    }

    private int computeNumberOfBottlesOverdue(final List<CellarStorage> storages) {
        int result = 0;

        for (final CellarStorage storage : storages) {
            if (!storage.isEmpty() && storage.hasMaxAgeExceeded()) {
                // Only the bottles still present in a non-empty overdue storage are added, not its
                // initial count.
                result += storage.getCurrentStorageCount();
            }
        }

        return result;
    }

    private int computeNumberOfBottlesEmpty(final List<CellarStorage> storages) {
        int result = 0;

        for (final CellarStorage storage : storages) {
            // A storage with a parent uuid cancels its own initial count, so bottles moved into it
            // aren't reported as used. Example: a parent with initial 12 and current 6 plus a
            // child with initial 6 and current 6 gives (12 − 6) + (6 − 6) − 6 = 0 empty bottles,
            // and the total below is 12.
            result += storage.getInitialStorageCount() - storage.getCurrentStorageCount();
            // if a storage has a parent, subtract the initial storage count of that storage from data
            if (storage.hasParentUuid()) {
                result -= storage.getInitialStorageCount();
            }
        }

        return result;
    }

    private int computeNumberOfBottles(final List<CellarStorage> storages) {
        int result = 0;

        for (final CellarStorage storage : storages) {
            // if a storage has a parent, do not add the initial storage count to the data total
            if (!storage.hasParentUuid()) {
                // Only storages without a parent uuid add to the total, so moved bottles are
                // counted once, in their parent's initial count.
                result += storage.getInitialStorageCount();
            }
        }

        return result;
    }

    private void createSummaryForVintage(final List<Map<String, String>> items, final List<CellarStorage> storages) {
        final int oldest = computeVintageOldest(storages);
        final int youngest = computeVintageYoungest(storages);
        final int emptyOldest = computeVintageEmptyOldest(storages);
        final int emptyNewest = computeVintageEmptyYoungest(storages);
        final int poorOldest = computeVintageOverdueOldest(storages);
        final int poorYoungest = computeVintageOverdueYoungest(storages);

        // plan the summary text to be concatenated
        final String topic = getResources().getString(R.string.summary_vintage_topic);

        // 1849 marks a vintage that is not set
        final StringBuffer content = new StringBuffer();
        // Each sentence is added only when both of its bounds were found; the first two end with a
        // space to separate them from the next sentence.
        if (oldest != CellarStorage.UNKNOWN_VINTAGE && youngest != CellarStorage.UNKNOWN_VINTAGE) {
            content.append(getResources().getString(R.string.summary_vintage_content_1, oldest, youngest)).append(" ");
        }

        if (emptyOldest != CellarStorage.UNKNOWN_VINTAGE
                && emptyNewest != CellarStorage.UNKNOWN_VINTAGE) {
            content.append(getResources().getString(R.string.summary_vintage_content_2, emptyOldest, emptyNewest))
                    .append(" ");
        }

        if (poorOldest != CellarStorage.UNKNOWN_VINTAGE
                && poorYoungest != CellarStorage.UNKNOWN_VINTAGE) {
            content.append(getResources().getString(R.string.summary_vintage_content_3, poorOldest, poorYoungest));
        }

        // only add the entry if anything else then the topic is available
        if (!TextUtils.isEmpty(content)) {
            // A zero-length buffer means no vintage bound was found at all, so the vintage row is
            // left out rather than shown with only a topic.
            addSummaryItem(items, topic, content.toString());
        }
    }

    private int computeVintageOverdueYoungest(final List<CellarStorage> storages) {
        // Every storage whose maximum age is exceeded takes part, including empty ones and ones
        // without a known vintage, and the largest vintage seen is kept.
        int result = CellarStorage.UNKNOWN_VINTAGE;

        for (final CellarStorage storage : storages) {
            if (storage.hasMaxAgeExceeded()) {
                result = Math.max(result, storage.getVintage());
            }
        }

        return result;
    }

    private int computeVintageOverdueOldest(final List<CellarStorage> storages) {
        int result = CellarStorage.UNKNOWN_VINTAGE;

        for (final CellarStorage storage : storages) {
            if (storage.hasMaxAgeExceeded()) {
                // The first matching storage seeds the result instead of taking Math.min with the
                // UNKNOWN_VINTAGE start value, which would otherwise win whenever it is smaller
                // than every real vintage.
                if (result == CellarStorage.UNKNOWN_VINTAGE) {
                    result = storage.getVintage();
                }
                else {
                    result = Math.min(result, storage.getVintage());
                }
            }
        }

        return result;
    }

    private int computeVintageEmptyYoungest(final List<CellarStorage> storages) {
        int result = CellarStorage.UNKNOWN_VINTAGE;

        for (final CellarStorage storage : storages) {
            // Only empty storages with a known vintage are considered; the largest such vintage is
            // kept.
            if (storage.getVintage() != CellarStorage.UNKNOWN_VINTAGE && storage.isEmpty()) {
                result = Math.max(result, storage.getVintage());
            }
        }

        return result;
    }

    private int computeVintageEmptyOldest(final List<CellarStorage> storages) {
        int result = CellarStorage.UNKNOWN_VINTAGE;
        for (final CellarStorage storage : storages) {
            if (storage.getVintage() != CellarStorage.UNKNOWN_VINTAGE && storage.isEmpty()) {
                // As with the overdue oldest, the first match seeds the minimum so the
                // UNKNOWN_VINTAGE start value cannot win the comparison.
                if (result == CellarStorage.UNKNOWN_VINTAGE) {
                    result = storage.getVintage();
                }
                else {
                    result = Math.min(result, storage.getVintage());
                }
            }
        }

        return result;
    }

    private int computeVintageYoungest(final List<CellarStorage> storages) {
        int result = CellarStorage.UNKNOWN_VINTAGE;
        for (final CellarStorage storage : storages) {
            // Storages without a known vintage are skipped, so a cellar where no vintage is set
            // keeps UNKNOWN_VINTAGE and the range sentence is omitted.
            if (storage.getVintage() != CellarStorage.UNKNOWN_VINTAGE) {
                result = Math.max(result, storage.getVintage());
            }
        }

        return result;
    }

    private int computeVintageOldest(final List<CellarStorage> storages) {
        int result = CellarStorage.UNKNOWN_VINTAGE;
        for (final CellarStorage storage : storages) {
            if (storage.getVintage() != CellarStorage.UNKNOWN_VINTAGE) {
                // The first known vintage seeds the result, and later known vintages can only
                // lower it; e.g. vintages 2015, unknown, 2009 give 2009.
                if (result == CellarStorage.UNKNOWN_VINTAGE) {
                    result = storage.getVintage();
                }
                else {
                    result = Math.min(result, storage.getVintage());
                }
            }
        }

        return result;
    }

    /**
     * Creates the summary about the value of the storages or the cellar.
     *
     * @param items
     *            the list of summaries to which the new summary is added
     * @param storages
     *            the list of storages
     * @param currency
     *            the active currency
     */
    private void createSummaryForStorageValue(final List<Map<String, String>> items, final List<CellarStorage> storages,
            final String currency) {
        // Only the storages in this currency feed the four values, so amounts in different
        // currencies are never added together.
        final List<CellarStorage> storagesForCurrency = SummaryUtil.getAllStoragesForCurrency(storages, currency);

        final double totalValue = SummaryUtil.computeValueOfAllBottles(storagesForCurrency);
        final double emptyValue = SummaryUtil.computeValueOfEmptyBottles(storagesForCurrency);
        final double currentValue = SummaryUtil.computeValueOfBottles(storagesForCurrency);
        final double poorValue = SummaryUtil.computeValueOfOverdueBottles(storagesForCurrency);

        // count also the number of storages without price
        final int missingStoragesCount = SummaryUtil.computeNumberOfStoragesWithoutPrice(storages);

        // The currency is passed both to the topic and to the text, and each amount is formatted
        // in that currency.
        addSummaryItem(items, getResources().getString(R.string.summary_storagevalue_topic, currency), getResources()
                .getString(R.string.summary_storagevalue_content, currency, CellarUtil.formatPrice(totalValue, currency),
                        CellarUtil.formatPrice(emptyValue, currency), CellarUtil.formatPrice(currentValue, currency),
                        CellarUtil.formatPrice(poorValue, currency), missingStoragesCount));
    }

    private void addSummaryItem(final List<Map<String, String>> items, final String name, final String desc) {
        // A new map per row means rows share no state; "name" holds the topic and "desc" the text.
        final Map<String, String> item = new HashMap<String, String>();
        item.put("name", name);
        item.put("desc", desc);
        items.add(item);
    }
}
