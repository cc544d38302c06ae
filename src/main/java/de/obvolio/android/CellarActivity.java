/*
 * Shows the storages of the default cellar as a sortable list, optionally narrowed by a filter
 * code or a text search carried in the launching intent. Each resume rebuilds the list through
 * loadData, which picks a loader by intent action, and then loadPreferences applies the comparator
 * for the saved sort mode, so the adapter must exist before sorting. Tapping a row opens its
 * detail screen, while long-pressing records the row in mSelectedStorage, which the context menu
 * actions, the delete confirmation dialog and the refocus after sorting all read. The loadX
 * helpers wrap each dba query in open and close calls, while StorageService handles maturity
 * queries, deletion, duplication and the all-cellars list.
 */
package de.obvolio.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Maturity;
import de.obvolio.android.model.MaturityStateAge;
import de.obvolio.android.model.Owner;
import de.obvolio.android.model.ProductInformation;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.SortUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

/**
 * The activity is also the list's click listener, registered again on every rebuild in loadData.
 */
public class CellarActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    /**
     * Sort mode codes 0 to 14. The integer parsed from the sort_mode preference is matched against
     * these in getComparatorForSortMethod, and any other value yields no comparator.
     */
    private final static int SORT_BY_NAME = 0;
    private final static int SORT_BY_STORED = 1;
    private final static int SORT_BY_COUNTRY = 2;
    private final static int SORT_BY_VINTAGE = 3;
    private final static int SORT_BY_REGION = 4;
    private final static int SORT_BY_TYPE = 5;
    private final static int SORT_BY_PRODUCER = 6;
    private final static int SORT_BY_RACK = 7;
    private final static int SORT_BY_INITIALCOUNT = 8;
    private final static int SORT_BY_CURRENTCOUNT = 9;
    private final static int SORT_BY_PRICE = 10;
    private final static int SORT_BY_RATING = 11;
    private final static int SORT_BY_MAXAGE = 12;
    private final static int SORT_BY_FAVOURITE = 13;
    private final static int SORT_BY_APPELLATION = 14;

    /**
     * Set in onCreate from CellarUtil. The per-field loaders and the maturity query restrict their
     * results to this cellar, and the context menu looks for other cellars against it.
     */
    private Cellar selectedCellar = null;
    /**
     * A new adapter is created by every loadData call, so sorting and reloadPreferences must run
     * after loadData within onResume.
     */
    CellarStorageAdapter csaa;
    ListView listView;
    /**
     * Backing list for the adapter, the source that doSearch filters and the list the context menu
     * indexes into. Each loader replaces it wholesale.
     */
    List<CellarStorage> storages;
    /**
     * The storage last tapped or long-pressed. Context actions, the delete dialog and the refocus
     * in handleDialogSortCellar all act on it.
     */
    private CellarStorage mSelectedStorage = null;
    /**
     * Filter code last applied by handleActionFilter (256 after a search); stateValue is cleared
     * alongside it.
     */
    private int state = 0;
    private String stateValue = "";

    /**
     * Created in onCreate with this activity, so it exists before the first onResume reaches
     * loadData.
     */
    StorageService sts = null;

    public CellarActivity() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made in the stock-up, withdraw, edit and other
        // screens started from here.
        loadData();

        // Sorting works on the adapter that loadData just built, hence this order.
        loadPreferences();
        csaa.reloadPreferences();
    }

    private void loadPreferences() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        int sort = getSortMethodFromPreferences(settings);


        // A favourites filter (code 9) overrides the saved preference and always sorts by
        // favourite.
        if ("de.obvolio.android.filter".equals(getIntent().getAction()) && getIntent().getIntExtra("filter", 0) == 9) {
            sort = SORT_BY_FAVOURITE;
        }

        handleDialogSortCellar(sort);
    }

    /**
     * Reads the sort mode, which is stored as a string. The default "1" is SORT_BY_STORED, and
     * text that is not an integer, such as "abc", also falls back to 1. A number outside 0 to 14,
     * such as "42", parses without error and is only rejected later, with a toast, in
     * handleDialogSortCellar.
     */
    private int getSortMethodFromPreferences(SharedPreferences settings) {
        String tmp = settings.getString("de.obvolio.android.sort_mode", "1");
        try {
            return Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
            return 1; // SORT_BY_STORED;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow is only enabled when the theme supplies an action bar.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.cellar);

        listView = findViewById(R.id.storage_list_view);
        sts = new StorageService(this);

        selectedCellar = CellarUtil.getDefaultCellar(this);

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
    }

    /**
     * Chooses the loader by intent action: the custom filter action, a system search, or otherwise
     * all non-empty storages. The result is then wrapped in a fresh adapter and bound to the list
     * view.
     */
    private void loadData() {
        final String action = getIntent().getAction();
        if ("de.obvolio.android.filter".equals(action)) {
            handleActionFilter(getIntent());
        } else if (Intent.ACTION_SEARCH.equals(action)) {
            handleActionSearch(getIntent());
        } else /* normal case */ {
            storages = loadStorages();
        }

        csaa = new CellarStorageAdapter(
                this, R.layout.storage_list, storages);

        listView.setAdapter(csaa);
        listView.setOnItemClickListener(this);
    }

    /**
     * Maps the integer filter extra to a title and a loader. Most cases read their criterion from
     * filter_value, and cases 10 and 11 also read filter_value_2. A code that matches no case
     * falls back to the non-empty list without changing the title.
     */
    private void handleActionFilter(Intent intent) {
        final int filter = intent.getIntExtra("filter", 0);
        switch (filter) {
            case 0:
                setTitle(getResources().getString(R.string.filter_nonempty));
                storages = loadStorages();
                break;
            case 1:
                setTitle(getResources().getString(R.string.filter_empty));
                storages = loadEmptyStorages();
                break;
            case 2:
                final String producer = intent.getStringExtra("filter_value");
                setTitle(R.string.filter_producer, producer);
                storages = loadStoragesByProducer(producer);
                break;
            case 3:
                final String vintage = intent.getStringExtra("filter_value");
                // The vintage text is compared with UNKNOWN_VINTAGE, so an unknown vintage shows
                // the empty-value label in the title.
                setTitle(R.string.filter_vintage, vintage, CellarStorage.UNKNOWN_VINTAGE);
                storages = loadStoragesByVintage(vintage);
                break;
            case 4:
                final String type = intent.getStringExtra("filter_value");
                setTitle(R.string.filter_type, type);
                storages = loadStoragesByType(type);
                break;
            // 256 is also used internally by loadStoragesForSearch. Unlike code 0, it reads
            // storages from every cellar through StorageService.
            case 256:
                setTitle(getResources().getString(R.string.filter_nonempty));
                storages = loadStoragesFromAllCellars();
                break;
            case 5:
                final String country = intent.getStringExtra("filter_value");
                setTitle(R.string.filter_country, country);
                storages = loadStoragesByCountry(country);
                break;
            case 6:
                final String region = intent.getStringExtra("filter_value");
                setTitle(R.string.filter_region, region);
                storages = loadStoragesByRegion(region);
                break;
            case 7:
                final String varietal = intent.getStringExtra("filter_value");
                setTitle(R.string.filter_varietal, varietal);
                storages = loadStoragesByVarietal(varietal);
                break;
            case 8:
                final String location = intent.getStringExtra("filter_value");
                setTitle(R.string.filter_location, location);
                storages = loadStoragesByLocation(location);
                break;
            case 9:
                final String favourite = intent.getStringExtra("filter_value");
                setTitle(getResources().getString(R.string.filter_favourite));
                storages = loadStoragesByFavourite(favourite);
                break;
            case 10:
                // Enum.valueOf throws if the extra is missing or names no MaturityState. days
                // defaults to -1 when filter_value_2 is absent.
                Maturity.MaturityState maturityState = Maturity.MaturityState.valueOf(intent.getStringExtra("filter_value"));
                int days = intent.getIntExtra("filter_value_2", -1);
                MaturityStateAge msa = new MaturityStateAge(maturityState, days);

                final String key = intent.getStringExtra("filter_title");
                // A missing title extra gives an empty title rather than null.
                setTitle(key == null ? "" : key);
                storages = sts.getStoragesByMaturity(selectedCellar, msa);
                break;
            case 11:
                final String name = intent.getStringExtra("filter_value");
                // Without filter_value_2 the year is UNKNOWN_VINTAGE.
                final int year = intent.getIntExtra("filter_value_2", CellarStorage.UNKNOWN_VINTAGE);

                setTitle(R.string.filter_wine, name);
                storages = loadStoragesByWine(name, year);
                break;
            case 12:
                // The supplier cellar arrives as a serialized Cellar, and its name, not an id,
                // goes into the title.
                final Cellar supplierCellar = (Cellar) intent.getSerializableExtra("filter_value");
                setTitle(R.string.filter_supplier, supplierCellar.getName());
                storages = loadStoragesBySupplierCellar(supplierCellar);
                break;
            default:
                storages = loadStorages();
        }
        state = filter;
        stateValue = "";
    }

    /**
     * Fills the format string id with title, but substitutes the report_empty_value text when
     * title equals condition. For example, with condition "" an empty producer yields the
     * empty-value label. A null title never equals condition, so it is passed through unchanged.
     */
    private void setTitle(int id, String title, String condition) {
        if (condition.equals(title)) {
            title = getResources().getString(R.string.report_empty_value);
        }
        setTitle(getResources().getString(id, title));
    }

    /**
     * Compares against the decimal text of an int, which is how the vintage sentinel is checked.
     */
    private void setTitle(int id, String title, int condition) {
        setTitle(id, title, Integer.toString(condition));
    }

    /**
     * Here an empty string counts as the empty value.
     */
    private void setTitle(int id, String title) {
        setTitle(id, title, "");
    }

    /**
     * Fills storages with every cellar's storages via loadStoragesForSearch and narrows them with
     * doSearch. The search title is set last so it replaces the title that the filter step set.
     */
    private void handleActionSearch(Intent intent) {
        final String query = intent.getStringExtra(SearchManager.QUERY);
        loadStoragesForSearch();
        storages = doSearch(query);
        setTitle(getResources().getString(R.string.search_title, query));
    }

    /**
     * sets all relevant information for a search to do text match on.
     */
    private void loadStoragesForSearch() {
        // A search always starts from filter code 256, so results can come from any cellar.
        state = 256;
        stateValue = "";
        // A blank intent carries the filter code in place of the activity's own search intent.
        Intent i = new Intent();
        i.putExtra("filter", state);
        i.putExtra("filter_value", stateValue);

        handleActionFilter(i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the list view, so it follows the adapter's current sort order.
        // The full storages list is passed along with it.
        CellarStorage storage = (CellarStorage) listView.getItemAtPosition(position);
        mSelectedStorage = storage;
        startActivity(ShowStorageActivity.class, storage, storages);
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Dialog id 0 is the delete confirmation requested by showDialog(0) from the context menu.
        // The framework creates it once per id and reuses it.
        switch (id) {
            case 0:
                return createDialogDeleteStorage().create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mn_storage_list, menu);
        menu.setHeaderIcon(R.drawable.ic_menu_manage);
        menu.setHeaderTitle(R.string.edit_storage_title);

        // The menu info carries the row position, which is used to index storages.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        mSelectedStorage = storages.get(info.position);

        // Withdraw, relocate and copy are disabled for an empty storage.
        if (mSelectedStorage.isEmpty()) {
            disableMenuItem(menu, R.id.withdraw_storage);
            disableMenuItem(menu, R.id.relocate_storage);
            disableMenuItem(menu, R.id.copy_storage);
        }

        // Transfer needs a target, so it is disabled when no cellar other than selectedCellar
        // exists. A null result is treated like an empty list.
        List<Cellar> otherCellars = loadCellarsExceptCurrentCellar(selectedCellar);
        if (otherCellars == null || otherCellars.size() < 1) {
            disableMenuItem(menu, R.id.transfer_storage);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The selection is read again from the item's menu info rather than relying on the value
        // stored when the menu was built.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        mSelectedStorage = storages.get(info.position);

        switch (item.getItemId()) {
            case R.id.stockup_storage:
                // Request codes 8, 3 and 4 have no case in this onActivityResult, so their results
                // go to the superclass.
                startActivityForResult(StockupWineActivity.class, mSelectedStorage, 8);
                return true;
            case R.id.withdraw_storage:
                startActivityForResult(WithdrawStorageActivity.class, mSelectedStorage, 3);
                return true;
            case R.id.relocate_storage:
                startActivityForResult(RelocateStorageActivity.class, mSelectedStorage, 4);
                return true;
            case R.id.transfer_storage:
                startActivity(TransferStorageActivity.class, mSelectedStorage);
                return true;
            case R.id.copy_storage:
                handleCopyStorage();
                return true;
            case R.id.edit_storage:
                startActivity(EditStorageActivity.class, mSelectedStorage);
                return true;
            case R.id.delete_storage:
                // Deletion waits for confirmation in dialog 0; handleDialogDeleteStorage does the
                // work.
                showDialog(0);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sign-in, invite and sync entries are disabled on this screen. Returning true lets
        // the menu show.
        super.onCreateOptionsMenu(menu);
        disableMenuItem(menu, R.id.signin);
        disableMenuItem(menu, R.id.invite);
        disableMenuItem(menu, R.id.sync);
        disableMenuItem(menu, R.id.syncall);
        disableMenuItem(menu, R.id.syncreset);
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 6, a product pick, is handled here; every other code goes to the
        // superclass.
        switch (requestCode) {
            case 6:
                handleSelectProduct(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On RESULT_OK with a product extra, opens NewStorageActivity prefilled with that product.
     * RESULT_OK without the extra does nothing, and any other result shows a toast.
     */
    private void handleSelectProduct(final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            if (data.getExtras() != null && data.hasExtra("de.obvolio.android.product")) {
                ProductInformation p = (ProductInformation) data.getExtras().get("de.obvolio.android.product");
                Intent intent = new Intent(this, NewStorageActivity.class);
                intent.putExtra("de.obvolio.android.product", p);
                startActivity(intent);
            }
        } else {
            showToast(R.string.msg_no_product_selected);
        }
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot dismiss it. Yes deletes and
     * no cancels.
     */
    AlertDialog.Builder createDialogDeleteStorage() {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        alert_box.setMessage(R.string.delete_storage_title)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> handleDialogDeleteStorage())
                .setNegativeButton(R.string.msg_no, (dialog, which) -> dialog.cancel());
        return alert_box;
    }

    /**
     * Filters the current storages field, so storages must already hold the candidates, which
     * loadStoragesForSearch ensures. A storage with an empty audit list first gets its audit
     * entries loaded by uuid, so match runs with them attached. The elapsed time is logged, and
     * the result is empty when nothing matches.
     */
    public List<CellarStorage> doSearch(String query) {

        List<CellarStorage> ret = new ArrayList<>();
        long start = System.currentTimeMillis();
        for (CellarStorage st : storages) {
            if (st.getAuditEntryList().size() < 1) {
                st.setAuditEntryList(dba.getAllAuditEntriesByObject(st.getUuid()));
            }
            if (st.match(query)) {
                ret.add(st);
            }
        }
        long stop = System.currentTimeMillis() - start;
        Timber.d("doSearch() took %d ms", stop);
        return ret;
    }

    /**
     * The row is removed from the adapter only when StorageService reports success, so a failed
     * delete leaves the list untouched.
     */
    void handleDialogDeleteStorage() {
        if (sts.deleteStorage(mSelectedStorage)) {
            showToast(getResources().getString(R.string.msg_storage_deleted, mSelectedStorage.getName()));
            csaa.remove(mSelectedStorage);
        } else {
            showToast(getResources().getString(R.string.msg_storage_deleted_failed, mSelectedStorage.getName()));
        }
    }

    /**
     * Scrolls to the position of object and returns the item there; a null object means position
     * 0. If getItem throws, for example on an empty list, null is returned and becomes the new
     * selection.
     */
    private CellarStorage setFocus(CellarStorage object) {
        int position = object == null ? 0 : csaa.getPosition(object);
        listView.setSelection(position);
        try {
            return csaa.getItem(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Duplicates the selected storage within its own cellar; a null result means failure. The list
     * itself is not changed here.
     */
    private void handleCopyStorage() {
        CellarStorage duplicatedCellarStorage = sts.duplicateStorage(mSelectedStorage.getId(), mSelectedStorage.getCellar().getId());
        if (duplicatedCellarStorage != null) {
            showToast(getResources().getString(R.string.msg_storage_copied, duplicatedCellarStorage.getName()));
            Timber.i("storage copied: %s", duplicatedCellarStorage.toString());
        } else {
            showToast(R.string.msg_storage_copied_failed);
        }
    }

    /**
     * Sorts the adapter in place. An unknown mode leaves the order as it was and shows a toast. In
     * both cases the list then refocuses on mSelectedStorage.
     */
    private void handleDialogSortCellar(int sort) {
        Comparator<CellarStorage> comparator = getComparatorForSortMethod(sort);
        if (comparator != null) {
            csaa.sort(comparator);
        } else {
            showToast(R.string.sort_cellar_method_unknown);
            Timber.w("sort method unknown: %s", sort);
        }

        mSelectedStorage = setFocus(mSelectedStorage);
    }

    /**
     * Returns a new SortUtil comparator for codes 0 to 14 and null for anything else.
     */
    private Comparator<CellarStorage> getComparatorForSortMethod(int sort) {
        Comparator<CellarStorage> comparator;
        switch (sort) {
            case SORT_BY_NAME:
                comparator = SortUtil.createNameComparator();
                break;
            case SORT_BY_STORED:
                comparator = SortUtil.createStoredComparator();
                break;
            case SORT_BY_COUNTRY:
                comparator = SortUtil.createCountryComparator();
                break;
            case SORT_BY_VINTAGE:
                comparator = SortUtil.createVintageComparator();
                break;
            case SORT_BY_REGION:
                comparator = SortUtil.createRegionComparator();
                break;
            case SORT_BY_TYPE:
                comparator = SortUtil.createTypeComparator();
                break;
            case SORT_BY_PRODUCER:
                comparator = SortUtil.createProducerComparator();
                break;
            case SORT_BY_RACK:
                comparator = SortUtil.createRackComparator();
                break;
            case SORT_BY_INITIALCOUNT:
                comparator = SortUtil.createInitialCountComparator();
                break;
            case SORT_BY_CURRENTCOUNT:
                comparator = SortUtil.createCurrentCountComparator();
                break;
            case SORT_BY_PRICE:
                comparator = SortUtil.createPriceComparator();
                break;
            case SORT_BY_RATING:
                comparator = SortUtil.createRatingComparator();
                break;
            case SORT_BY_MAXAGE:
                comparator = SortUtil.createMaxageComparator();
                break;
            case SORT_BY_FAVOURITE:
                comparator = SortUtil.createFavouriteComparator();
                break;
            case SORT_BY_APPELLATION:
                comparator = SortUtil.createAppellationComparator();
                break;
            default:
                comparator = null;
        }
        return comparator;
    }

    /**
     * Each loader wraps one dba query in open and close calls, labelled with the method name.
     */
    private List<CellarStorage> loadEmptyStorages() {
        dba.open("CellarActivity loadEmptyStorages.open");
        // Unlike the per-field filters, the empty and non-empty queries take no cellar argument.
        List<CellarStorage> retValue = dba.getEmptyStorages();
        dba.close("CellarActivity loadEmptyStorages.close");
        return retValue;
    }

    /**
     * A null or non-numeric vintage leaves year at -1. For example, "2015" queries 2015 and "n/a"
     * queries -1.
     */
    private List<CellarStorage> loadStoragesByVintage(String vintage) {
        int year = -1;
        try {
            year = Integer.parseInt(vintage);
        } catch (NumberFormatException e) {
            // ignore and year remains -1
        }
        dba.open("CellarActivity loadStoragesByVintage");
        List<CellarStorage> retValue = dba.getStoragesByVintage(selectedCellar, year);
        dba.close("CellarActivity loadStoragesByVintage.close");
        return retValue;
    }

    private List<CellarStorage> loadStoragesByType(String type) {
        dba.open("CellarActivity loadStoragesByType");
        List<CellarStorage> retValue = dba.getStoragesByType(selectedCellar, type);
        dba.close("CellarActivity loadStoragesByType.close");
        return retValue;
    }

    private List<CellarStorage> loadStoragesByVarietal(String varietal) {
        dba.open("CellarActivity loadStoragesByVarietal");
        List<CellarStorage> retValue = dba.getStoragesByVarietal(selectedCellar, varietal);
        dba.close("CellarActivity loadStoragesByVarietal.close");
        return retValue;
    }

    private List<CellarStorage> loadStoragesByLocation(String location) {
        dba.open("CellarActivity loadStoragesByLocation");
        List<CellarStorage> retValue = dba.getStoragesByLocation(selectedCellar, location);
        dba.close("CellarActivity loadStoragesByLocation.close");
        return retValue;
    }

    private List<CellarStorage> loadStoragesByProducer(String producer) {
        dba.open("CellarActivity loadStoragesByProducer");
        List<CellarStorage> retValue = dba.getStoragesByProducer(selectedCellar, producer);
        dba.close("CellarActivity loadStoragesByProducer.close");
        return retValue;
    }

    @SuppressWarnings("unused")
    private List<CellarStorage> loadStoragesBySupplier(Owner supplier) {
        dba.open("CellarActivity loadStoragesBySupplier");
        List<CellarStorage> retValue = dba.getStoragesByCellarAndOwner(selectedCellar, supplier);
        dba.close("CellarActivity loadStoragesBySupplier.close");
        return retValue;
    }

    private List<CellarStorage> loadStoragesBySupplierCellar(Cellar supplierCellar) {
        dba.open("CellarActivity loadStoragesBySupplierCellar");
        List<CellarStorage> retValue = dba.getStoragesByCellarAndSupplierCellar(selectedCellar, supplierCellar);
        dba.close("CellarActivity loadStoragesBySupplierCellar.close");
        return retValue;
    }

    /**
     * vintage is UNKNOWN_VINTAGE when the filter intent carried no year.
     */
    private List<CellarStorage> loadStoragesByWine(String name, int vintage) {
        dba.open("CellarActivity loadStoragesByWine");
        List<CellarStorage> retValue = dba.getStoragesByNameAndVintage(selectedCellar, name, vintage);
        dba.close("CellarActivity loadStoragesByWine.close");
        return retValue;
    }

    private List<CellarStorage> loadStoragesByCountry(String country) {
        dba.open("CellarActivity loadStoragesByCountry.open");
        List<CellarStorage> retValue = dba.getStoragesByCountry(selectedCellar, country);
        dba.close("CellarActivity loadStoragesByCountry.close");
        return retValue;
    }

    private List<CellarStorage> loadStoragesByRegion(String region) {
        dba.open("CellarActivity loadStoragesByRegion.open");
        List<CellarStorage> retValue = dba.getStoragesByRegion(selectedCellar, region);
        dba.close("CellarActivity loadStoragesByRegion.close");
        return retValue;
    }

    /**
     * Parses favourite into year, keeping 0 for negative or non-numeric input: "3" gives 3, while
     * "-2" and "x" give 0.
     */
    private List<CellarStorage> loadStoragesByFavourite(String favourite) {
        int year = 0;
        try {
            int tmp = Integer.parseInt(favourite);
            if (tmp >= 0)
                year = tmp;
        } catch (NumberFormatException e) {
            // ignore and year remains 0
        }
        dba.open("CellarActivity loadStoragesByFavourite");
        List<CellarStorage> retValue = dba.getStoragesByFavourite(selectedCellar, year);
        dba.close("CellarActivity loadStoragesByFavourite.close");
        return retValue;
    }

    /**
     * Goes through StorageService rather than dba and is not limited to selectedCellar.
     */
    private List<CellarStorage> loadStoragesFromAllCellars() {
        return sts.getAllStorages();
    }

    /**
     * @return all storages with count &gt; 0
     * @see #getNonEmptyStorages()
     */
    List<CellarStorage> loadStorages() {
        // Used by loadData in the normal case and as the fallback for filter codes 0 and unknown.
        return getNonEmptyStorages();
    }

    private List<CellarStorage> getNonEmptyStorages() {
        dba.open("CellarActivity getNonEmptyStorages.open");
        List<CellarStorage> nonEmptyStorages = dba.getNonEmptyStorages();
        dba.close("CellarActivity getNonEmptyStorages.close");
        return nonEmptyStorages;
    }

}
