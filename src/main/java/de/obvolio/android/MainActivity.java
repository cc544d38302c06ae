package de.obvolio.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import de.obvolio.android.bettersync.SyncViewModel;
import de.obvolio.android.bettersync.TokenManager;
import de.obvolio.android.cellar.DeleteCellarDialog;
import de.obvolio.android.databinding.ActivityMainBinding;
import de.obvolio.android.fragment.BasicFragment;
import de.obvolio.android.history.HistoryFragment;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.DeleteStorageDialog;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.supplier.DeleteSupplierCellarDialog;
import de.obvolio.android.supplier.DeleteSupplierDialog;
import de.obvolio.android.supplier.SupplierCreateActivity;
import de.obvolio.android.transport.AsyncDeleteCellarTask;
import de.obvolio.android.transport.ImportCellarDialog;
import de.obvolio.android.ui.SharedViewModel;
import de.obvolio.android.util.CellarUtil;

import java.util.Objects;

import java.io.Serializable;
import java.util.List;

import timber.log.Timber;

/**
 * Main app activity that hosts all elements that are used to visualize and interact with the user.
 * Most of the content is maintained via internal Fragments, but there are some
 * dialogs that are actually implemented within this Activity.
 */
public class MainActivity extends BasicActivity implements

        BasicFragment.OnFragmentInteractionListener,
        DeleteStorageDialog.DeleteDialogListener,
        DeleteCellarDialog.DeleteDialogListener,
        DeleteSupplierCellarDialog.DeleteDialogListener,
        DeleteSupplierDialog.DeleteDialogListener,
        View.OnClickListener,
        DeleteCellarDialog.OnRefreshListener,
        ImportCellarDialog.OnImportDialogListener,
        EditHistoryRecordDialogFragment.EditHistoryRecordDialogListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String EXTRA_TARGET_TAB_INDEX = "de.obvolio.android.TARGET_TAB_INDEX";

    public static final String TAG = "MainActivity";

    private ActivityMainBinding binding;
    private SharedViewModel sharedModel;
    private SyncViewModel syncViewModel;

    /**
     * Currently selected cellar.
     */
    private Cellar mSelectedCellar = null;

    private NavController navController;

    private AppBarConfiguration mAppBarConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate");
        super.onCreate(savedInstanceState);

        // Read first because the shared model and the drawer's checked entry below both start from
        // this stored default.
        mSelectedCellar = CellarUtil.getDefaultCellar(this);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.appBarMain.toolbar);

        binding.appBarMain.fab.setOnClickListener(this);

        DrawerLayout drawer = binding.drawerLayout;
        NavigationView navigationView = binding.navView;

        sharedModel = getSharedViewModel();
        sharedModel.selectCellar(mSelectedCellar);

        // initialize ID Token in the TokenManager on start for backend access
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // With no signed-in account, the token is set to null.
        TokenManager.INSTANCE.setIdToken(account != null ? account.getIdToken(): null);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top-level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
            R.id.nav_show_cellar, R.id.nav_maintain_cellars, R.id.nav_scan_code, R.id.nav_preferences, R.id.nav_about)
                .setOpenableLayout(drawer)
                .build();

        // Only these entries get the plain drawer-closing listener. The cellar entries and
        // 'maintain cellars' install their own listeners below, which close the drawer themselves.
        prepareMenusToCloseDrawer(drawer, navigationView, R.id.nav_scan_code, R.id.nav_preferences, R.id.nav_about);
        // Must run after mSelectedCellar is assigned above, because each cellar entry is checked
        // by comparing its name with the selected cellar's name.
        addPrivateCellarsToNavigation(drawer, navigationView);
        addSynchronizationToNavigation(drawer, navigationView);
        addMaintainCellarsToNavigation(drawer, navigationView);
        // Must be looked up before the intent handling below. handleIntentForRunningActivity skips
        // navigation while navController is null.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);

        // Handle intent extras for tab control
        if (savedInstanceState == null && getIntent() != null && getIntent().hasExtra(EXTRA_TARGET_TAB_INDEX)) {
            int targetTabIndex = getIntent().getIntExtra(EXTRA_TARGET_TAB_INDEX, -1);
            if (targetTabIndex != -1) {
                Bundle startDestinationArgs = new Bundle();
                startDestinationArgs.putInt("initial_tab_index", targetTabIndex);
                // Re-setting the graph with start arguments hands the tab index to the start
                // destination when it is first created, instead of navigating on top of it.
                NavGraph graph = navController.getNavInflater().inflate(R.navigation.mobile_navigation);
                graph.setStartDestination(R.id.nav_show_cellar);
                navController.setGraph(graph, startDestinationArgs);
                // The start destination already received the tab index, so the extra is consumed here.
                getIntent().removeExtra(EXTRA_TARGET_TAB_INDEX);
            }
        }

        // The intent may also request a target tab
        handleIntentForRunningActivity(getIntent());
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // The listener stays registered for the activity's lifetime. Only the commercial-cellars
        // key reacts, by rebuilding the drawer list.
        registerForPreferenceChanges();
        // the view model is shared between this activity and the fragments; follow its selected cellar
        getSharedViewModel().getSelectedCellar().observe(this, cellar -> {
            // Keeps the local field in step with selections made anywhere, such as the drawer or
            // the fragments.
            mSelectedCellar = cellar;
            updateTitle();
        });

        syncViewModel = new ViewModelProvider(this).get(SyncViewModel.class);
        syncViewModel.getSyncing().observe(this, syncing -> {
            Timber.d("received syncing flag: %s", syncing);
            // The drawer list is rebuilt only when syncing ends, so cellars changed by a sync show
            // up without a restart.
            if(!syncing) {
                // reload private cellars when syncing has completed
                addPrivateCellarsToNavigation(drawer, navigationView);
            }
        });

        // This enabled callback replaces the default back handling. Back never pops the navigation
        // back stack; it only closes an open drawer or finishes the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressedHandler();
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent() calls would still return the intent that first
        // started the activity.
        setIntent(intent);
        // Handle the intent if the activity is already running
        handleIntentForRunningActivity(intent);
    }

    /**
     * Process an intent and set the current navigation to a certain element.
     * If the intent carries a target tab index, the cellar destination is opened with that tab.
     * @param intent intent to process
     */
    private void handleIntentForRunningActivity(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_TARGET_TAB_INDEX)) {
            int targetTabIndex = intent.getIntExtra(EXTRA_TARGET_TAB_INDEX, -1);
            // -1 is the default for a missing value, so an extra holding -1 itself counts as no
            // request. Navigation is skipped while navController is still null, but the extra is
            // removed either way.
            if (targetTabIndex != -1 && navController != null) {
                // We pass the tab index as arguments
                Bundle args = new Bundle();
                args.putInt("initial_tab_index", targetTabIndex);

                if (navController.getCurrentDestination() != null &&
                        navController.getCurrentDestination().getId() == R.id.nav_show_cellar) {
                    navController.navigate(R.id.nav_show_cellar, args);
                } else {
                    navController.navigate(R.id.nav_show_cellar, args);
                }
            }
            // Consume the extra so it's not processed again on config change etc.
            intent.removeExtra(EXTRA_TARGET_TAB_INDEX);
        }
    }

    private void registerForPreferenceChanges() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * All menu items are linked to the navigation component. When they are clicked, their associated
     * destination is loaded.
     * The given menu items get a click listener that closes the drawer. The click is not consumed,
     * so the navigation still handles it.
     * @param drawer the navigation drawer layout
     * @param navigationView the navigation drawer view
     * @param menuIds list of menu ids to be equipped with a click listener.
     */
    private void prepareMenusToCloseDrawer(DrawerLayout drawer, NavigationView navigationView,
                                           int... menuIds){
        // obtain Menu object from NavigationView object
        Menu menu = navigationView.getMenu();

        // set menu item click listener for each menu item
        for (int menuId: menuIds) {
            // findItem returns null for an id that is not in the drawer menu. Every id passed in
            // must exist there.
            menu.findItem(menuId).setOnMenuItemClickListener(item -> {
                Timber.d("menu item %s intercepted: closes drawer now", item);
                drawer.closeDrawers();
                // do not consume the click
                return false;
            });
        }
    }

    /**
     * Menu item 'maintain cellars' has a submenu for contextual actions like 'delete cellar'
     * @param drawer the navigation drawer layout
     * @param navigationView the navigation drawer view
     */
    private void addMaintainCellarsToNavigation(DrawerLayout drawer, NavigationView navigationView) {
        // add contextual menu items to 'maintain cellars'
        Menu menu = navigationView.getMenu();
        final MenuItem item = menu.findItem(R.id.nav_maintain_cellars);
        if(item != null) {
            MainActivity activity = this;
            // This listener returns true and consumes the click. The navigation component
            // therefore never navigates to nav_maintain_cellars from here, and the popup is the
            // only reaction.
            item.setOnMenuItemClickListener(menuItem -> {
                PopupMenu popupMenu = new PopupMenu(activity, item.getActionView());

                popupMenu.getMenuInflater().inflate(R.menu.mn_cellar, popupMenu.getMenu());

                // deleting is only possible if more than one private cellar exists
                popupMenu.getMenu().findItem(R.id.delete_cellar)
                    .setEnabled(isMoreThanOnePrivateCellarLeft());

                popupMenu.setOnMenuItemClickListener(popupMenuItem -> {
                    Timber.d("selected menu %s", popupMenuItem);
                    // resolve the - otherwise - checked menu item and dismiss the drawer
                    item.setChecked(false);
                    drawer.closeDrawers();
                    // process the selected popup menu item
                    return activity.onOptionsItemSelected(popupMenuItem);
                });

                // Showing the popup menu
                popupMenu.show();
                return true;
            });
        }
    }

    /**
     * The app needs at least one private cellar. That's why it is checked
     * here that enough cellars are existing, that the menus can be displayed for deleting the current
     * cellar.
     * @return true, if more than one private cellar exists and deleting is possible
     */
    private boolean isMoreThanOnePrivateCellarLeft() {
        // Only PRIVATE cellars count, because at least one private cellar must remain. For
        // example, two private cellars and one commercial one give 2, so deleting is allowed; one
        // private cellar plus any number of commercial ones give 1, so it is not.
        int nFreeCellars = 0;
        StorageService storageService = new StorageService(this);
        List<Cellar> cellars = storageService.getAllCellars();
        for (Cellar cellar :
                cellars) {
            if (cellar.ofType(Cellar.CellarType.PRIVATE)) {
                nFreeCellars++;
            }
        }
        return nFreeCellars > 1;
    }

    /**
     * A missing preference reads as false.
     */
    private boolean loadPreferenceByName(String propName){
        return PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getBoolean(propName, false);
    }

    /**
     * Sub-Menu of the navigation header that lists all available cellars.
     * This simple setup avoids customized views.
     * @param drawer the navigation drawer layout
     * @param navigationView the navigation drawer view
     */
    private void addPrivateCellarsToNavigation(DrawerLayout drawer, NavigationView navigationView){
        // add private cellars to "Keller" menu entry
        Menu cellarMenu = navigationView.getMenu();
        // An exclusive checkable group, so at most one cellar entry appears checked.
        cellarMenu.setGroupCheckable(R.id.nav_cellar_all, true, true);
        MenuItem cellarMenuItem = cellarMenu.findItem(R.id.nav_cellar_all);
        SubMenu subMenu = cellarMenuItem.getSubMenu();

        // Without the sub menu there is nothing to fill, and the drawer keeps its current entries.
        if (subMenu == null) {
            Timber.e("cannot get sub menu for %s", cellarMenuItem.getTitle());
            return;
        } else {
            // Clearing first lets this method run again, after a sync or a preference change,
            // without duplicating entries.
            subMenu.clear();
        }

        // The key must match the one tested in onSharedPreferenceChanged, or toggling the
        // preference will not rebuild the list.
        boolean showCommercialCellars = loadPreferenceByName("de.obvolio.android.show_commercial_cellars");
        StorageService storageService = new StorageService(this);
        List<Cellar> cellars = storageService.getAllCellars();
        for (final Cellar cellar : cellars) {
            if(isCellarEligibleForCellarMenu(cellar, showCommercialCellars)) {
                // Entries carry no cellar id. The checked entry here and the entry removed in
                // onDeleteCellar are both matched by cellar name only.
                final MenuItem item = subMenu.add(cellar.getName());
                item.setCheckable(true);
                // mSelectedCellar must be non-null whenever the drawer list is built.
                if(mSelectedCellar.getName().equals(cellar.getName())) {
                    item.setChecked(true);
                }
                // This kind of navigation item is not obtained from a
                // navController.navigate(R.id.your_destination_id) call.
                // Instead, the selected Cellar is saved as
                // default and passed on via the shared view model
                item.setOnMenuItemClickListener(menuItem -> {
                    // Clicking the cellar that is already checked only closes the drawer; nothing
                    // is saved or republished.
                    if(item.isChecked()) {
                        drawer.closeDrawers();
                        return false;
                    }
                    Timber.d("switch to cellar %s", cellar.getName());
                    for (int i=0; i<subMenu.size(); i++) {
                        subMenu.getItem(i).setChecked(false);
                    }
                    item.setChecked(true);
                    // Saved before publishing, so later reloads through
                    // CellarUtil.getDefaultCellar return this cellar.
                    CellarUtil.saveDefaultCellar(getBaseContext(), cellar);
                    sharedModel.selectCellar(cellar);
                    drawer.closeDrawers();
                    return false;
                });
            }
        }
    }

    /**
     * Commercial cellars are only shown in navigation if enabled in preferences.
     * @param cellar cellar to be checked for
     * @param showCommercialCellars is commercial mode currently enabled in preferences?
     * @return true, if the given cellar should be shown in navigation
     */
    private boolean isCellarEligibleForCellarMenu(Cellar cellar, boolean showCommercialCellars) {
        // && binds tighter than ||, so PRIVATE cellars are always listed and COMMERCIAL ones only
        // when the flag is set. Cellars of any other type are never listed.
        return cellar.ofType(Cellar.CellarType.PRIVATE) ||
                showCommercialCellars && cellar.ofType(Cellar.CellarType.COMMERCIAL);
    }

    private void updateTitle(){
        // A null selection leaves the previous title in place.
        if(mSelectedCellar!=null) {
            // The action bar exists once setSupportActionBar has run in onCreate.
            Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.cellar_title, mSelectedCellar.getName()));
        }

    }

    private void updateNavigation() {
        addPrivateCellarsToNavigation(binding.drawerLayout, binding.navView);
    }

    private void addSynchronizationToNavigation(DrawerLayout drawer, NavigationView navigationView) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * This is the callback for the system's back button. An open drawer is closed, otherwise
     * the activity is finished.
     */
    private void onBackPressedHandler() {
        DrawerLayout drawer = binding.drawerLayout;
        if (drawer.isOpen()) {
            drawer.closeDrawers();
        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * If the context menu items are enabled, the matching will be implemented in this method.
     * Most of the calls will be forwarded to other activities or dialogues.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.create_cellar) {
            createDialogCreateCellar();
            return true;
        } else if (item.getItemId() == R.id.edit_cellar) {
            createDialogEditCellar();
            return true;
        } else if (item.getItemId() == R.id.delete_cellar) {
            createDialogDeleteCellar();
            return true;
        } else if (item.getItemId() == R.id.search) {
            // Search is opened via the onSearchRequested method.
            this.onSearchRequested();
            return true;
        } else if (item.getItemId() == R.id.share_cellar) {
            createDialogShareCellar();
            return true;
        } if (item.getItemId() == android.R.id.home) {
            // the HOME button is handled by the drawer menu
            return false;
        } else {
            Timber.d("onOptionsItemSelected: not handled: %s", item);
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    /**
     * Receives the results of the create and edit cellar activities (request code 9) and refreshes
     * the selected cellar on success.
     * @param requestCode request code of the started activity
     * @param resultCode result code of the started activity
     * @param intent result data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // See which child activity is calling us back.
        if (requestCode == 9) {
            switch (resultCode) {
                case RESULT_OK:
                    onRefreshCellarList();
                    break;
                case RESULT_CANCELED:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void createDialogDeleteCellar(){
        FragmentManager fm = getSupportFragmentManager();
        // The delete entry that leads here is enabled only when more than one private cellar
        // exists.
        DeleteCellarDialog d = DeleteCellarDialog.newInstance(mSelectedCellar);
        d.show(fm, "DeleteCellarDialog");
    }

    private void createDialogCreateCellar(){
        Intent i = new Intent(this, NewCellarActivity.class);
        i.setAction("de.obvolio.android.CREATE");
        // Uses the same request code 9 as the edit activity, so onActivityResult handles both
        // alike.
        startActivityForResult(i, 9);
    }

    private void createDialogEditCellar(){
        Intent i = new Intent(this, EditCellarActivity.class);
        i.setAction("de.obvolio.android.EDIT");
        i.putExtra("de.obvolio.android.id", mSelectedCellar.getId());
        startActivityForResult(i, 9);
    }

    private void createDialogShareCellar() {
        // Below Android 13 the export is handed to checkPermission as a callback for
        // WRITE_EXTERNAL_STORAGE. From Android 13 on it starts directly, without a storage
        // permission request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            checkPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE",
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
                    () -> {
                        Intent i = new Intent(MainActivity.this, ImportCellarActivity.class);
                        i.setAction("de.obvolio.android.SHARE_EXPORT");
                        startActivity(i);
                    });
        } else {
            Intent i = new Intent(MainActivity.this, ImportCellarActivity.class);
            i.setAction("de.obvolio.android.SHARE_EXPORT");
            startActivity(i);
        }
    }

    /**
     * An item of a list fragment was selected. This callback dispatches the requested action.
     *
     * @param action    String uri to pass actual action as identification to the listener methods
     * @param bundle    Bundle with the values needed by the action, e.g. the filter value.
     */
    @Override
    public void onFragmentItemClick(String action, Bundle bundle) {
        // Unknown actions are only logged, and nothing is started.
        switch (action) {
            case "de.obvolio.android.edit.history":
                handleActionEditHistoryRecord(bundle);
                break;
            case "de.obvolio.android.show.history":
                handleActionShowHistoryRecord(bundle);
                break;
            case "de.obvolio.android.show.supplier_cellar":
                handleActionShow(12, bundle);
                break;
            case "de.obvolio.android.show.favourite":
                handleActionShow(9, bundle);
                break;
            case "de.obvolio.android.show.country":
                handleActionShow(5, bundle);
                break;
            case "de.obvolio.android.show.overdue":
                handleActionShowMaturity(bundle);
                break;
            case "de.obvolio.android.show.region":
                handleActionShow(6, bundle);
                break;
            case "de.obvolio.android.show.type":
                handleActionShow(4, bundle);
                break;
            case "de.obvolio.android.show.varietal":
                handleActionShow(7, bundle);
                break;
            case "de.obvolio.android.show.vintage":
                handleActionShow(3, bundle);
                break;
            case "de.obvolio.android.show.wine":
                handleActionShowWine(bundle);
                break;
            case "de.obvolio.android.show.location":
                handleActionShow(8, bundle);
                break;
            case "de.obvolio.android.show.producer":
                handleActionShow(2, bundle);
                break;
            default:
                Timber.e("item click requests unknown action: %s", action);
        }
    }

    /**
     * Show the storage of a history record
     * @param bundle intent extra bundle to pass the infos to the activity
     */
    private void handleActionShowHistoryRecord(Bundle bundle){
        Intent i = new Intent(this, ShowStorageActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    private void handleActionEditHistoryRecord(Bundle bundle){
        // the dialog reports back via EditHistoryRecordDialogListener
        EditHistoryRecordDialogFragment dialog = new EditHistoryRecordDialogFragment();
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "editHistoryRecordDialog");
    }

    private void handleActionShowWine(Bundle bundle){
        Intent i = new Intent(this, CellarActivity.class);
        i.setAction("de.obvolio.android.filter");
        i.putExtra("filter", 11);
        i.putExtra("filter_value", bundle.getString("filter_value"));
        // getInt returns 0 when the key is absent.
        i.putExtra("filter_value_2", bundle.getInt("filter_value_2"));
        startActivity(i);
    }

    private void handleActionShowMaturity(Bundle bundle){
        Intent i = new Intent(this, CellarActivity.class);
        i.setAction("de.obvolio.android.filter");
        i.putExtra("filter", 10);
        i.putExtra("filter_value", bundle.getString("filter_value"));
        i.putExtra("filter_value_2", bundle.getInt("filter_value_2"));
        i.putExtra("filter_title", bundle.getString("filter_title"));
        startActivity(i);
    }

    /**
     * Show a list of cellar entries filtered by a filter `action` with a filter value.
     */
    private void handleActionShow(int action, Bundle bundle){
        Intent i = new Intent(this, CellarActivity.class);
        i.setAction("de.obvolio.android.filter");
        i.putExtra("filter", action);
        // A String value is itself Serializable, so it takes the first branch too. The else branch
        // is reached only when the key is absent, and then it passes a null string.
        Serializable serializable = bundle.getSerializable("filter_value");
        if(serializable!=null) {
            i.putExtra("filter_value", serializable);
        } else {
            i.putExtra("filter_value", bundle.getString("filter_value"));
        }
        startActivity(i);
    }

    /**
     * A storage was clicked in a fragment. Show it together with its list.
     */
    @Override
    public void onFragmentItemClick(final CellarStorage storage, final List<CellarStorage> parents) {
        startActivity(ShowStorageActivity.class, storage, parents);
    }

    /**
     * The FAB (Floating Action Button) action depends on the currently selected tab.
     *
     * @param viewClicked current Layout's view that has been pressed
     */
    @Override
    public void onClick(View viewClicked) {
        if (viewClicked.getId() == R.id.fab) {
            // actions depend on current tab
            TabLayout tabLayout = this.findViewById(R.id.tabs);
            // The FAB does nothing when the current screen has no tab layout, or when the selected
            // tab has no text.
            if (tabLayout == null) {
                return;
            }
            TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            if (tab == null || tab.getText() == null) {
                return;
            }
            // The tab is identified by its visible label, so its text must equal
            // R.string.label_storage_supplier exactly. Every other tab opens storage creation.
            if (tab.getText().equals(this.getText(R.string.label_storage_supplier))) {
                startActivity(new Intent(this, SupplierCreateActivity.class));
            } else {
                startActivity(new Intent(this, NewStorageActivity.class));
            }
        }
    }

    // Called from DialogFragment when the Delete button is clicked
    @Override
    public void onDeleteStorage(CellarStorage storage) {

        StorageService service = new StorageService(this);
        if (storage != null) {
            boolean success = service.deleteStorage(storage);
            if (success) {
                showToast(R.string.msg_storage_deleted, storage.getName());
            } else {
                showToast(R.string.msg_storage_deleted_failed, storage.getName());
            }
        } else {
            showToast(R.string.msg_storage_deleted_failed, "");
        }
    }

    @Override
    public void onDeleteCellar(Cellar cellar) {
        // delete the selected cellar in the background
        AsyncDeleteCellarTask delete = new AsyncDeleteCellarTask(this);
        //noinspection unchecked
        delete.execute(cellar.getId());

        Menu navMenu = binding.navView.getMenu();
        SubMenu subMenu = navMenu.findItem(R.id.nav_cellar_all).getSubMenu();
        // Only the first entry whose title equals the cellar name is removed. The break also stops
        // the loop right after the removal shifts the items.
        for(int i=0; i < subMenu.size(); i++) {
            // delete menu entry for the deleted cellar
            if(cellar.getName().equals(subMenu.getItem(i).getTitle().toString())){
                subMenu.removeItem(subMenu.getItem(i).getItemId());
                break;
            }
        }
        binding.drawerLayout.closeDrawers();
    }

    @Override
    public void onDeleteSupplierCellar(Cellar cellar) {

        StorageService service = new StorageService(this);
        if (cellar != null) {
            boolean success = service.deleteSupplierCellar(cellar);
            if (success) {
                showToast(R.string.msg_supplier_cellar_deleted, cellar.getName());
            } else {
                showToast(R.string.msg_supplier_cellar_deleted_failed, cellar.getName());
            }
        } else {
            showToast(R.string.msg_supplier_cellar_deleted_failed, "");
        }
    }

    @Override
    public void onRefreshCellarList() {
        // should reload the selected cellar
        updateSelectedCellarAndTitle();
    }

    @Override
    public void onDeleteOwner(Owner owner) {
        StorageService service = new StorageService(this);
        if (owner != null) {
            boolean success = service.deleteOwner(owner);
            if (success) {
                showToast(R.string.msg_supplier_deleted, owner.getName());
            } else {
                showToast(R.string.msg_supplier_deleted_failed, owner.getName());
            }
        } else {
            showToast(R.string.msg_supplier_deleted_failed, "");
        }
    }

    @Override
    public void onImportCellarDialogSuccess() {
        // should reload the selected cellar
        updateSelectedCellarAndTitle();
    }

    private void updateSelectedCellarAndTitle() {
        // Re-reads the stored default instead of reusing mSelectedCellar, so a default saved by
        // another component is picked up.
        Cellar cellar = CellarUtil.getDefaultCellar(this);
        mSelectedCellar = cellar;
        // The title is updated by the selected-cellar observer registered in onCreate, not here.
        sharedModel.selectCellar(cellar);
        // a created, renamed or imported cellar also shows in the drawer list
        updateNavigation();
    }

    // Called from EditHistoryRecordDialogFragment when the edited audit entry is confirmed
    @Override
    public void onDialogPositiveClick(AuditEntry entry, HistoryFragment fragment) {
        Timber.i("Edited audit entry: %s", entry.toString());
        StorageService service = new StorageService(this);

        // The fragment is updated only after storage reports success; on failure the screen is
        // left unchanged. A dialog restored after the activity was recreated has no fragment, and
        // the history tab shows the change when it next reloads.
        boolean result = service.updateAuditEntry(entry);
        if (result && fragment != null) {
            fragment.updateAuditEntry(entry);
        }
    }

    @Override
    public void onDialogNegativeClick(AuditEntry entry) {
        Timber.i("Cancelled editing audit entry: %s", entry.toString());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any other changed key is ignored here.
        if ("de.obvolio.android.show_commercial_cellars".equals(key)) {
            updateNavigation();
        }
    }
}
