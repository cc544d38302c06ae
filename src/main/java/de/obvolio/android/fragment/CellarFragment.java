/*
 * Shows the wine storages of the current cellar in a list or grid and lets the user edit, copy,
 * move, stock up, withdraw, transfer or delete them from a context menu. The creation arguments
 * pick which storages are loaded. refreshData reloads them through StorageService, hands them to
 * the adapter, then sorts by the saved sort mode and reads the sync switch. The view models are
 * scoped to the activity and shared with other screens. Changes to the selected cellar or a
 * finished sync trigger a reload. Sync runs through a silent Google sign-in, and the ID token it
 * returns is passed with the storages changed since the last sync to SyncViewModel.doSync.
 */
package de.obvolio.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import de.obvolio.android.BasicActivity;
import de.obvolio.android.CellarApplication;
import de.obvolio.android.EditStorageActivity;
import de.obvolio.android.R;
import de.obvolio.android.RelocateStorageActivity;
import de.obvolio.android.StockupWineActivity;
import de.obvolio.android.TransferStorageActivity;
import de.obvolio.android.WithdrawStorageActivity;
import de.obvolio.android.bettersync.SyncViewModel;
import de.obvolio.android.bettersync.TokenManager;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.DeleteStorageDialog;
import de.obvolio.android.storage.RecyclerStorageAdapter;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.transport.ImportCellarDialog;
import de.obvolio.android.ui.NoSpinnerSwipeRefreshLayout;
import de.obvolio.android.ui.SharedViewModel;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.SortUtil;
import de.obvolio.android.util.SyncUtil;

import java.util.Objects;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class CellarFragment extends BasicFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
                SwipeRefreshLayout.OnRefreshListener,
                DeleteStorageDialog.OnRefreshListener,
                ImportCellarDialog.OnImportDialogListener {

    public static final String TAG = "CellarFragment";

    /**
     * Sort mode codes, as stored in the "sort_mode" preference string and parsed in
     * getSortMethodFromPreferences; getComparatorForSortMethod maps each code to a SortUtil
     * comparator, and any other number such as 15 gets no comparator.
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

    private static final String ARGUMENT_ACTION = "de.obvolio.fragment.cellar.action";
    private static final String ARGUMENT_FILTER = "de.obvolio.fragment.cellar.filter";
    private static final String FRAGMENT_DIALOG_STORAGE_TAG = "de.obvolio.android.fragment.dialog_storage";
    private static final String ARGUMENT_VALUE = "de.obvolio.fragment.cellar.filter_value";
    /**
     * Request codes handled in onActivityResult; the codes used when starting storage activities
     * from the context menu are not among them and fall through to the superclass.
     */
    private static final int REQUEST_AUTHORIZATION = 4200;
    private static final int REQUEST_GOOGLEPLAYSERVICES = 4201;

    /**
     * Host activity cast in onAttach and cleared in onDetach; item clicks are only forwarded while
     * it is set.
     */
    private BasicFragment.OnFragmentInteractionListener mListener;

    /**
     * Storages last loaded by refreshData or taken back from the adapter on an item click; context
     * menu positions are resolved against this list.
     */
    private List<CellarStorage> storages;
    private ContextMenuRecyclerView recyclerView;

    /**
     * Either the filter action set by newInstance or an empty string when the fragment has no
     * arguments, in which case refreshData always loads the non-empty storages of the selected
     * cellar.
     */
    private String mAction;
    private SharedViewModel sharedViewModel;
    private SyncViewModel syncViewModel;
    private StorageService storageService;

    /**
     * Updated by the shared view model's selected-cellar observer; loadStorages uses it to scope
     * the non-empty list.
     */
    private Cellar selectedCellar;
    private CellarStorage selectedStorage;

    /**
     * Mirrors the sync view model's syncing flag so that a pull-to-refresh or an authorization
     * result does not start a second sync while one is running.
     */
    private boolean isSyncing = false;
    /**
     * Copy of the "synchronize" preference (default true), read in loadPreferences and
     * onSharedPreferenceChanged; decides whether a pull-to-refresh starts a sync.
     */
    private boolean mSynchronize;
    private NoSpinnerSwipeRefreshLayout swipeRefreshLayout;

    public CellarFragment() {
    }

    public static CellarFragment newInstance() {
        return newInstance(0, "");
    }

    public static CellarFragment newInstance(int filter) {
        return newInstance(filter, "");
    }

    /**
     * Every instance built here carries the filter action, so refreshData goes through
     * handleActionFilter. A filter of 0 loads the non-empty storages of the selected cellar, 1
     * loads empty storages, 256 loads storages of all cellars, and any other value falls back to
     * 0. The filter value is stored but not read anywhere in this class.
     */
    public static CellarFragment newInstance(int filter, String filterValue) {
        CellarFragment fragment = new CellarFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_ACTION, "de.obvolio.android.filter");
        arguments.putInt(ARGUMENT_FILTER, filter);
        arguments.putString(ARGUMENT_VALUE, filterValue);
        fragment.setArguments(arguments);
        Timber.d("newInstance(" + filter + "," + filterValue + "): " + fragment);
        return fragment;
    }

    /**
     * Reads the action from the arguments and creates the StorageService used by the load and copy
     * methods; the context is available here because onAttach has already run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate savedInstanceState: " + savedInstanceState + ", this: " + this);
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mAction = getArguments().getString(ARGUMENT_ACTION, "");
        } else {
            mAction = "";
        }
        storageService = new StorageService(getContext());
    }

    /**
     * Chooses the loader from the filter argument; an unknown number such as 7 takes the default
     * branch and behaves like 0. The result replaces the storages field but not the adapter's
     * list, which refreshData updates afterwards.
     */
    private void handleActionFilter(Bundle arguments) {
        int mFilter = arguments.getInt(ARGUMENT_FILTER, 0);
        switch (mFilter) {
            case 0:
                storages = loadStorages();
                break;
            case 1:
                storages = loadEmptyStorages();
                break;
            case 256:
                storages = loadStoragesFromAllCellars();
                break;
            default:
                storages = loadStorages();
                break;
        }
    }

    /**
     * The three sync entries only work when the host BasicActivity reports a signed-in user;
     * otherwise they just log a warning and still consume the click. "sync" sends what changed
     * since the saved last-sync time, "syncall" first saves 0 so every storage changed since time
     * zero is sent, and "syncreset" wipes the local entities before syncing from scratch.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        Timber.d("onOptionsItemSelected menuItem: %s", menuItem.getTitle());
        int id = menuItem.getItemId();

        if (id == R.id.invite) {
            InviteDialogFragment dialog = new InviteDialogFragment();
            dialog.show(getChildFragmentManager(), "InviteDialogFragment");
        } else if (id == R.id.sync) {
            if (((BasicActivity) requireActivity()).isSignedIn()) {
                Timber.d("calling sync from menu");
                syncWithFreshToken();
            } else {
                Timber.w("please logon to Google first...");
            }
            return true;
        } else if (id == R.id.syncall) {
            if (((BasicActivity) requireActivity()).isSignedIn()) {
                SyncUtil.saveLastSync(0L);
                Timber.d("calling syncall from menu");
                syncWithFreshToken();
            } else {
                Timber.w("please logon to Google first...");
            }
            return true;
        } else if (id == R.id.syncreset) {
            if (((BasicActivity) requireActivity()).isSignedIn()) {
                Timber.d("syncreset current cellar: %s", CellarUtil.getDefaultCellar(requireActivity()).getName());
                /* delete storages */
                final DBAdapter db = DBAdapter.getInstance();
                db.open("syncreset");
                db.deleteAllEntitiesPhysically();
                db.close("syncreset");

                SyncUtil.saveLastSync(-1L);
                Timber.d("syncreset saveLastSync(Constants.SYNC_NEVER_DONE)");
                /* reset default cellar */
                sharedViewModel.selectCellar(CellarUtil.resetDefaultCellar(requireActivity()));
                Timber.d("syncreset reset default cellar");
                Timber.d("syncreset new current cellar before sync: %s", CellarUtil.getDefaultCellar(requireActivity()).getName());
                syncWithFreshToken();
            } else {
                Timber.w("please logon to Google first...");
            }
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sign-in runs asynchronously, so the sync is only started inside the completion listener. On
     * success the token is stored in TokenManager first, then the storages changed since the last
     * sync are collected, their owners patched, and doSync is called with the token, the list and
     * the last-sync date. The result comes back through the storages observer registered in
     * onViewCreated. A failed sign-in or a missing token only logs an error and nothing is synced.
     */
    private void syncWithFreshToken() {
        GoogleSignInClient mGoogleApiClient = GoogleSignIn.getClient(requireActivity(), buildSignInOptions());
        Task<GoogleSignInAccount> task = mGoogleApiClient.silentSignIn();
        task.addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                // silentSignIn for idToken success
                String idToken = task1.getResult().getIdToken();
                String ownerId = task1.getResult().getId();

                TokenManager.INSTANCE.setIdToken(idToken);

                if (idToken != null) {
                    List<CellarStorage> storages = getStoragesChangedSince(SyncUtil.getLastSync());
                    checkAndFixOwnerId(storages, ownerId);

                    Date lastSync = new Date(SyncUtil.getLastSync());
                    syncViewModel.doSync(idToken, storages, lastSync);
                    Timber.i("sync scheduled for lastSync: %s", lastSync);
                } else {
                    Timber.e("empty token - relogin required");
                }
            } else {
                Timber.e("silent sign-in failed - relogin required");
            }
        });
    }

    /**
     * Goes through each storage and each of its audit entries and compares their owner id with the
     * signed-in account id. Only empty owner ids are filled in, the cellar with the shared Owner
     * instance and the audit entry with the raw id. A different non-empty owner is logged and left
     * unchanged. A storage whose cellar is Cellar.NONE is logged and then checked like the others.
     */
    private void checkAndFixOwnerId(List<CellarStorage> storages, String ownerId) {
        Owner owner = Owner.getInstance(ownerId);
        for (CellarStorage storage : storages) {
            if (storage.getCellar() == Cellar.NONE) {
                Timber.w("invalid state discovered: storage %s has no cellar", storage.getUuid());
            }
            if (storage.getCellar().getOwner().getOwnerId().equals(ownerId)) {
                Timber.v("storage %s has expected owner %s", storage.getUuid(), ownerId);
            } else {
                if (storage.getCellar().getOwner().getOwnerId().isEmpty()) {
                    Timber.w("storage %s has no owner assigned - setting owner to %s",
                            storage.getUuid(), ownerId);
                    storage.getCellar().setOwner(owner);
                } else {
                    Timber.w("storage %s owner %s differs from expected owner %s",
                            storage.getUuid(), storage.getCellar().getOwner().getOwnerId(), ownerId);
                }
            }
            for (AuditEntry auditEntry : storage.getAuditEntryList()) {
                if (auditEntry.getOwnerId().equals(ownerId)) {
                    Timber.v("audit entry %s has expected owner %s", auditEntry.getUuid(), ownerId);
                } else {
                    if (auditEntry.getOwnerId().isEmpty()) {
                        Timber.e("audit entry %s has no owner - setting owner to %s",
                                auditEntry.getUuid(), ownerId);
                        auditEntry.setOwnerId(ownerId);
                    } else {
                        Timber.w("audit entry %s owner %s differs from expected owner %s",
                                auditEntry.getUuid(), auditEntry.getOwnerId(), ownerId);
                    }
                }
            }
        }
    }

    @NonNull
    private List<CellarStorage> getStoragesChangedSince(long lastSyncL) {
        return storageService.getAllStoragesChangedSince(lastSyncL);
    }

    /**
     * The ID token is requested for the server client id from resources; without requestIdToken,
     * getIdToken in syncWithFreshToken would come back null and the sync would be skipped.
     */
    private GoogleSignInOptions buildSignInOptions() {
        // Configure sign-in to request the user's ID token and email address.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
    }

    /**
     * Wires the swipe layout, the empty-state view and the adapter. The adapter starts with
     * whatever storages holds at this point; refreshData replaces its list on resume or when a
     * cellar is selected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Timber.d("onCreateView savedInstanceState: " + savedInstanceState + ", this: " + this);
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.cellar_fragment, container, false);

        // Set the adapter
        recyclerView = view.findViewById(R.id.list);

        /* swipe refresh layout */
        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        // The spinner is switched off at once here and again in onRefresh; sync progress is
        // tracked through the isSyncing flag, not through the layout.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(false);

        // view shown when the list has no entries
        TextView emptyStateTextView = view.findViewById(android.R.id.empty);
        recyclerView.setEmptyView(emptyStateTextView);

        setupRecyclerView(recyclerView);
        return view;
    }

    /**
     * All observers use the view lifecycle owner, so they stop with the view and are registered
     * again when it is recreated. Because the view models belong to the activity, a cellar chosen
     * or a sync started elsewhere in the activity also reaches this fragment.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sharedViewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        sharedViewModel.getSelectedCellar().observe(getViewLifecycleOwner(), cellar -> {
            Timber.d("received lifecycle change - switch to cellar %s", cellar);
            selectedCellar = cellar;
            refreshData();
        });
        sharedViewModel.getLoggedIn().observe(getViewLifecycleOwner(), loggedIn -> {
            Timber.d("received lifecycle change - switch to loggedIn state %s", loggedIn);
            onLogin(loggedIn);
        });

        syncViewModel = new ViewModelProvider(requireActivity()).get(SyncViewModel.class);
        syncViewModel.getSyncing().observe(getViewLifecycleOwner(), isSyncing -> {
            Timber.d("received syncing flag: %s", isSyncing);
            this.isSyncing = isSyncing;
        });
        // After a sync the list is reloaded, then the default cellar is reset and published. The
        // sync may have added or removed cellars, and publishing it runs the selected-cellar
        // observer, which reloads the list a second time for the possibly new cellar.
        syncViewModel.getStorages().observe(getViewLifecycleOwner(),updatedStorages -> {
            Timber.d("received storageList: %d entries", updatedStorages.size());
            refreshData();
            Timber.i("defaultCellar is %s", CellarUtil.getDefaultCellar(requireActivity()));
            sharedViewModel.selectCellar(CellarUtil.resetDefaultCellar(requireActivity()));
            Timber.i("defaultCellar now is %s", CellarUtil.getDefaultCellar(requireActivity()));
        });

    }

    /**
     * With sync enabled, a signed-out user gets a login toast, and a refresh during a running sync
     * is ignored. With sync disabled, a toast is shown only when the "synchronize_disabled"
     * preference is true or missing.
     */
    @Override public void onRefresh() {
        Timber.d("onRefresh this: %s", this);
        swipeRefreshLayout.setRefreshing(false);
        if (mSynchronize) {
            if (!((BasicActivity) requireActivity()).isSignedIn()) {
                showToast(R.string.message_login_required);
                return;
            }
            if (!isSyncing) {
                syncWithFreshToken();
            }
        } else {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireActivity());
                if (sharedPref.getBoolean("de.obvolio.android.synchronize_disabled", true)) {
                    showToast(R.string.message_sync_disabled);
                }
        }
    }

    /**
     * Uses a grid when the column preference is above 1 and a single-column list otherwise. Item
     * clicks pass the clicked storage and the adapter's current list to the host, which may be
     * ordered differently from the last loaded list after sorting. It also registers the context
     * menu and the preference listener, so it runs on each onCreateView.
     */
    private void setupRecyclerView(ContextMenuRecyclerView recyclerView) {
        int columnCount = getNumberOfColumnsFromPreferences();
        if (columnCount > 1) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        RecyclerStorageAdapter adapter = new RecyclerStorageAdapter(storages);
        recyclerView.setAdapter(adapter);

        // handle item click events
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((parent, position, v) -> {
            if (mListener != null) {
                // Positions outside the adapter's data are ignored through the null check on
                // getStorage before the listener is called.
                RecyclerStorageAdapter adapter1 = (RecyclerStorageAdapter) Objects.requireNonNull(parent.getAdapter());
                if (adapter1.getStorage(position) != null) {
                    selectedStorage = adapter1.getStorage(position);
                    storages = adapter1.getStorages();
                    mListener.onFragmentItemClick(selectedStorage, storages);
                }
            }
        });
        registerForContextMenu(recyclerView);
        registerForPreferenceChanges();
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise this cast throws
     * ClassCastException when the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (BasicFragment.OnFragmentInteractionListener) getActivity();
    }

    @Override
    public void onPause() {
        Timber.d("onPause swipeRefreshLayout.isRefreshing(): %s", swipeRefreshLayout.isRefreshing());
        Timber.d("onPause isRefreshing: %s", isSyncing);
        Timber.d("onPause swipeRefreshLayout.isEnabled: %s", swipeRefreshLayout.isEnabled());
        super.onPause();
    }

    /**
     * Reloading on each resume brings in changes made in the edit, relocate, stock-up, transfer
     * and withdraw activities started from the context menu.
     */
    @Override
    public void onResume() {
        Timber.d("onResume swipeRefreshLayout.isRefreshing(): %s", swipeRefreshLayout.isRefreshing());
        Timber.d("onResume isRefreshing: %s", isSyncing);
        super.onResume();
        this.refreshData();
    }

    /**
     * The order matters: the list is loaded first, then handed to the adapter, and only then does
     * loadPreferences sort it and restore the focus, so the new data is always shown in the chosen
     * order. The filter text built in the switch is used only for the log line.
     */
    private void refreshData() {
        if ("de.obvolio.android.filter".equals(mAction)) {
            int mFilter = requireArguments().getInt(ARGUMENT_FILTER, 0);
            String filter;
            switch (mFilter) {
                case 1:
                    filter = "Constants.FILTER_EMPTY";
                    break;
                case 0:
                    filter = "Constants.FILTER_NONEMPTY";
                    break;
                case 256:
                    filter = "Constants.FILTER_GLOBAL";
                    break;
                default:
                    filter = "unknown filter" + mFilter;
            }
            Timber.d("refreshData handle action filter %s with %s", mAction, filter);
            handleActionFilter(requireArguments());
        } else {
            Timber.d("refreshData load storages");
            storages = loadStorages();
        }
        RecyclerStorageAdapter adapter = (RecyclerStorageAdapter) Objects.requireNonNull(recyclerView.getAdapter());
        adapter.setStorages(storages);
        loadPreferences();
    }

    private void registerForPreferenceChanges() {
        PreferenceManager.getDefaultSharedPreferences(requireContext()) //
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Unregisters the listener added in setupRecyclerView and drops the host reference, so the
     * host gets no more clicks after detaching.
     */
    @Override
    public void onDetach() {
        Timber.d("onDetach %s", this);
        super.onDetach();
        PreferenceManager.getDefaultSharedPreferences(requireContext()) //
                .unregisterOnSharedPreferenceChangeListener(this);
        mListener = null;
    }

    /**
     * Skipped when the fragment has no context. Sorting here also refocuses the last selected
     * storage, and mSynchronize is refreshed for the next pull-to-refresh.
     */
    private void loadPreferences() {
        if (getContext() != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            handleDialogSortCellar(getSortMethodFromPreferences(sharedPref));
            mSynchronize = sharedPref.getBoolean("de.obvolio.android.synchronize", true);
        }
    }

    /**
     * The preference is kept as a string. A missing value gives "1" and a non-numeric one such as
     * "abc" also gives 1, so both sort by stored; a numeric value outside 0..14 is returned
     * unchanged and later rejected with a toast.
     */
    private int getSortMethodFromPreferences(SharedPreferences sharedPref) {
        String sort_cellar_method = sharedPref.getString("de.obvolio.android.sort_mode", "1");
        int sort_method;
        try {
            sort_method = Integer.parseInt(Objects.requireNonNull(sort_cellar_method));
        } catch (NumberFormatException exc) {
            sort_method = 1;
        }
        return sort_method;
    }

    /**
     * The menu position is resolved against the storages field. Withdraw and copy are hidden for
     * an empty storage, and transfer is hidden when storageService returns null or no cellars
     * other than the current one.
     */
    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        requireActivity().getMenuInflater().inflate(R.menu.mn_storage_list, menu);
        menu.setHeaderIcon(R.drawable.ic_menu_manage);
        menu.setHeaderTitle(R.string.edit_storage_title);
        ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) menuInfo;
        selectedStorage = storages.get(info.position);
        if (selectedStorage.isEmpty()) {
            MenuItem item = menu.findItem(R.id.withdraw_storage);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.copy_storage);
            if (item != null) {
                item.setVisible(false);
            }
        }
        List<Cellar> otherCellars = storageService.loadCellarsExceptCurrentCellar();
        if (otherCellars == null || otherCellars.isEmpty()) {
            MenuItem item = menu.findItem(R.id.transfer_storage);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Every tab fragment alive is offered the choice; only the tab shown (resumed) owns the menu.
        if (!isResumed()) {
            return false;
        }
        // The storage is resolved again from the clicked position instead of reusing the one
        // stored by onCreateContextMenu.
        ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) item.getMenuInfo();
        selectedStorage = storages.get(info.position);
        switch (item.getItemId()) {
            case R.id.copy_storage:
                handleCopyStorage();
                return true;
            case R.id.delete_storage:
                showDialogDeleteStorage();
                return true;
            case R.id.edit_storage:
                startActivity(EditStorageActivity.class, selectedStorage);
                return true;
            case R.id.relocate_storage:
                startActivityForResult(RelocateStorageActivity.class, selectedStorage, 4);
                return true;
            case R.id.stockup_storage:
                startActivityForResult(StockupWineActivity.class, selectedStorage, 8);
                return true;
            case R.id.transfer_storage:
                startActivity(TransferStorageActivity.class, selectedStorage);
                return true;
            case R.id.withdraw_storage:
                startActivityForResult(WithdrawStorageActivity.class, selectedStorage, 3);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * The duplicate is created in the same cellar as the source. A null result is treated as
     * failure and only shows a toast; on success the list is reloaded so the copy appears.
     */
    private void handleCopyStorage() {
        CellarStorage copiedStorage = storageService.duplicateStorage(selectedStorage.getId(),
                selectedStorage.getCellar().getId());
        if (copiedStorage != null) {
            showToast(getResources()
                    .getString(R.string.msg_storage_copied, copiedStorage.getName()));
            onRefreshStorageList();
        } else {
            showToast(R.string.msg_storage_copied_failed);
        }
    }

    /**
     * Uses the child fragment manager so the dialog is tied to this fragment; it calls
     * onRefreshStorageList back after a delete so the list reloads.
     */
    private void showDialogDeleteStorage() {
        FragmentManager fm = getChildFragmentManager();
        DeleteStorageDialog dialog = DeleteStorageDialog.newInstance(selectedStorage);
        dialog.setOnRefreshListener(this);
        dialog.show(fm, FRAGMENT_DIALOG_STORAGE_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_AUTHORIZATION:
                Timber.e("onActivityResult got REQUEST_AUTHORIZATION resultCode: %d intent: %s",
                        resultCode, data);
                // A sync is only restarted after a granted authorization and when none is running,
                // so two syncs do not overlap.
                if (resultCode == Activity.RESULT_OK && !isSyncing) {
                    Timber.d("calling syncreset from menu");
                    syncWithFreshToken();
                }
                break;
            case REQUEST_GOOGLEPLAYSERVICES:
                handlePlayStoreServicesNotAvailable(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * handle GooglePlayStoreServices not available / still not available
     */
    private void handlePlayStoreServicesNotAvailable(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Timber.e("GooglePlayStoreServices now available - shall we now restart SyncAsyncTask? data: "
                    + data);
        } else {
            Timber.e("GooglePlayStoreServices still NOT available: %s", data);
        }
    }

    /**
     * Returns null for any code outside 0..14, which handleDialogSortCellar answers with a toast
     * and an unsorted list.
     */
    private Comparator<CellarStorage> getComparatorForSortMethod(int sortMethod) {
        switch (sortMethod) {
            case SORT_BY_NAME:
                return SortUtil.createNameComparator();
            case SORT_BY_STORED:
                return SortUtil.createStoredComparator();
            case SORT_BY_COUNTRY:
                return SortUtil.createCountryComparator();
            case SORT_BY_VINTAGE:
                return SortUtil.createVintageComparator();
            case SORT_BY_REGION:
                return SortUtil.createRegionComparator();
            case SORT_BY_TYPE:
                return SortUtil.createTypeComparator();
            case SORT_BY_PRODUCER:
                return SortUtil.createProducerComparator();
            case SORT_BY_RACK:
                return SortUtil.createRackComparator();
            case SORT_BY_INITIALCOUNT:
                return SortUtil.createInitialCountComparator();
            case SORT_BY_CURRENTCOUNT:
                return SortUtil.createCurrentCountComparator();
            case SORT_BY_PRICE:
                return SortUtil.createPriceComparator();
            case SORT_BY_RATING:
                return SortUtil.createRatingComparator();
            case SORT_BY_MAXAGE:
                return SortUtil.createMaxageComparator();
            case SORT_BY_FAVOURITE:
                return SortUtil.createFavouriteComparator();
            case SORT_BY_APPELLATION:
                return SortUtil.createAppellationComparator();
            default:
                return null;
        }
    }

    /**
     * Sorts through the adapter, then scrolls back to the previously selected storage, so after a
     * reload or sort change the user stays at the same item.
     */
    private void handleDialogSortCellar(int i) {
        // do the sorting of the list
        Comparator<CellarStorage> cmp = getComparatorForSortMethod(i);
        if (cmp != null) {
            RecyclerStorageAdapter adapter = (RecyclerStorageAdapter) Objects.requireNonNull(recyclerView.getAdapter());
            adapter.sort(cmp);
        } else {
            showToast(R.string.sort_cellar_method_unknown);
            Timber.w("sort method unknown: %s", i);
        }
        this.selectedStorage = setFocus(this.selectedStorage);
    }

    /**
     * The position comes from the adapter's current order, so calling this after sorting scrolls
     * to where the storage ended up.
     */
    private CellarStorage setFocus(CellarStorage storage) {
        RecyclerStorageAdapter adapter = (RecyclerStorageAdapter) Objects.requireNonNull(recyclerView.getAdapter());
        int position = adapter.getPosition(storage);
        recyclerView.scrollToPosition(position);
        this.selectedStorage = storage;
        return this.selectedStorage;
    }

    /**
     * load list of storages of all cellars
     */
    private List<CellarStorage> loadStoragesFromAllCellars() {
        StorageService storageService = new StorageService(this.getContext());
        return storageService.getAllStorages();
    }

    /**
     * load list of non-empty storages of the selected cellar
     */
    private List<CellarStorage> loadStorages() {
        return storageService.getNonEmptyStorages(selectedCellar);
    }

    /**
     * load list of empty storages
     */
    private List<CellarStorage> loadEmptyStorages() {
        return storageService.getEmptyStorages();
    }

    /**
     * A change to the sync switch updates mSynchronize and rebuilds the options menu so the sync
     * entries can reflect the new state; a change to extended logging makes the application reload
     * its Timber setup. Other keys are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Timber.d("preference changed [" + this + "]: key=" + key);
        if ("de.obvolio.android.synchronize".equals(key)) {
            mSynchronize = sharedPreferences.getBoolean("de.obvolio.android.synchronize", true);
            requireActivity().invalidateOptionsMenu();
        } else if ("de.obvolio.android.support_extended_logging".equals(key)) {
            ((CellarApplication) requireActivity().getApplication()).reloadTimber();
        }
    }

    /**
     * Pull-to-refresh is only enabled while signed in. The null check covers calls that arrive
     * before onCreateView has found the layout.
     */
    public void onLogin(boolean loggedIn) {
        Timber.d("onLogin signedIn: %s", loggedIn);

        if (swipeRefreshLayout != null) {
            Timber.d("onLogin disabled call to swipeRefreshLayout.setEnabled(" + loggedIn + ")");
            swipeRefreshLayout.setEnabled(loggedIn);
        }
    }

    /**
     * Called by DeleteStorageDialog after a delete and by handleCopyStorage after a copy; reloads
     * and re-sorts the list.
     */
    @Override public void onRefreshStorageList() {
        refreshData();
    }

    /**
     * After an import the list is reloaded so the imported storages show without leaving the
     * screen.
     */
    @Override public void onImportCellarDialogSuccess() {
        refreshData();
    }
}
