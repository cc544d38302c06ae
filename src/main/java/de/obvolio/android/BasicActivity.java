/*
 * Supplies shared behaviour for the app's activities: the common options menu, storage-permission
 * gating before cellar import and export, and dispatch of activity results by request code to
 * handlers for sign-in, barcode scans, product selection, and withdraw, relocate and stock-up
 * results. A scan flows from ScanActivity through handleScanResultGmsScanner into
 * handleScanResult, which stores the code in mScanResult and looks it up in the database. It then
 * either opens SearchActivity or offers a dialog whose yes button starts ProductSelectActivity
 * with that stored code. Database helpers bracket each query with open and close on the shared
 * DBAdapter. mScanResult and mSignedIn survive recreation through the saved-instance Bundle, and
 * storage changes go through a StorageService created per handler call.
 */
package de.obvolio.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import de.obvolio.android.bettersync.AuthActivity;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.ProductInformation;
import de.obvolio.android.permission.ShowPermissionRationaleDialogFragment;
import de.obvolio.android.product.ProductSelectActivity;
import de.obvolio.android.reminder.ReminderScheduler;
import de.obvolio.android.scanner.ScanActivity;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.transport.ExportCellarDialog;
import de.obvolio.android.transport.ImportCellarDialog;
import de.obvolio.android.ui.AlertDialogFragment;
import de.obvolio.android.ui.SharedViewModel;

import java.util.Objects;

import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

/**
 * Base class for Obvolio Activities. Here we handle the common menu options and a lot of helper methods and
 * custom dialogs ({@link #createDialogImportCellar}, {@link #createDialogExportCellar}) used by many Activities.
 */
public abstract class BasicActivity extends AppCompatActivity {

    /**
     * Used as the fragment-manager tag for the permission rationale dialog shown by
     * createDialogRequestPermissionRationale.
     */
    public static final String TAG = "BasicActivity";
    /**
     * Fragment tag under which createDialogImportCellar adds the import dialog; each call adds
     * another fragment with this tag.
     */
    public static final String FRAGMENT_IMPORT_CELLAR = "de.obvolio.android.fragment.import_cellar";

    public static final String FRAGMENT_EXPORT_CELLAR = "de.obvolio.android.fragment.export_cellar";

    /**
     * Shared adapter instance; every query helper here wraps its call in open and close, passing a
     * label that names the caller.
     */
    DBAdapter dba = DBAdapter.getInstance();
    /**
     * Holds the last non-empty scanned code and its format. handleScanResult writes it, instance
     * state saves and restores it, and the new-code dialog reads it when starting product
     * selection. It is created eagerly so the restore path can assign its fields directly.
     */
    private ScanResult mScanResult = new ScanResult();
    /**
     * Request code matched in onActivityResult, where its result is only logged.
     */
    private static final int GOOGLE_SIGNIN = 69736;
    /**
     * Cached sign-in flag, refreshed by isSignedIn and kept across recreation through the
     * saved-instance Bundle.
     */
    private boolean mSignedIn = false;

    /**
     * Determines whether the user is currently signed in with Google.
     *
     * @return {@code true} if the user is signed in with Google, {@code false} otherwise.
     */
    public boolean isSignedIn() {
        // Asks GoogleSignIn on each call instead of returning the cached value, so the field is
        // also updated as a side effect of every check, including each menu preparation.
        mSignedIn = GoogleSignIn.getLastSignedInAccount(this) != null;
        return mSignedIn;
    }

    public static final int REQUEST_RESOLVE_ERROR = 191;
    public static final int SIGNIN_REQUEST_CODE = 190;
    /**
     * The two storage-permission codes are used both for runtime permission requests and as
     * activity-result codes; createDialogRequestPermissionRationale chooses its texts by comparing
     * against the read code.
     */
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 167;
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 168;
    /**
     * Read from default preferences in onCreate; true when the preference was never set.
     */
    private boolean mUseOldSchoolSaveCancel;
    private SharedViewModel sharedViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded on each creation, so a changed preference takes effect only once the activity is
        // created again.
        loadPreferences();

        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        // Shows the up arrow when an action bar exists; onOptionsItemSelected answers the home id
        // by finishing this activity rather than navigating up.
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        // Initialize ViewModel
        sharedViewModel = new ViewModelProvider(this).get(SharedViewModel.class);
    }

    /**
     * Returns the activity-scoped model created in onCreate, so it is null before onCreate has
     * run.
     */
    public SharedViewModel getSharedViewModel() {
        return sharedViewModel;
    }

    private void loadPreferences() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mUseOldSchoolSaveCancel = sp.getBoolean("de.obvolio.android.use_oldschool_yesno", true);
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Code and format are written even when still null, so after recreation the key exists and
        // onRestoreInstanceState copies the nulls back.
        if (mScanResult != null) {
            outState.putString("de.obvolio.android.scancode", mScanResult.scancode);
            outState.putString("de.obvolio.android.scancode_format", mScanResult.scancodeFormat);
        }
        // Saves the flag as last computed by isSignedIn, not a fresh query.
        outState.putBoolean("de.obvolio.android.signedin", mSignedIn);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores into the existing ScanResult object instead of replacing it.
        if (savedInstanceState.containsKey("de.obvolio.android.scancode")) {
            mScanResult.scancode = savedInstanceState.getString("de.obvolio.android.scancode");
            mScanResult.scancodeFormat = savedInstanceState.getString("de.obvolio.android.scancode_format");
        }
        // False when the Bundle lacks the key.
        mSignedIn = savedInstanceState.getBoolean("de.obvolio.android.signedin", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPrepareDialog(int id, @NonNull Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        return super.onContextItemSelected(item);
    }

    public void showCancelDialog() {
        // Shows a confirmation fragment titled by cancel_title under the tag dialog_cancel; the
        // handling of the user's answer lies with AlertDialogFragment.
        AlertDialogFragment.newInstance(R.string.cancel_title).show(getSupportFragmentManager(), "dialog_cancel");
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Subclasses that call super get the shared items, whose visibility onPrepareOptionsMenu
        // then adjusts.
        inflater.inflate(R.menu.mn_basic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.signin) {
            // Sign-in and sign-out both go through AuthActivity; the result comes back under
            // SIGNIN_REQUEST_CODE and reaches handleSignin.
            Intent signInIntent = new Intent(this, AuthActivity.class);
            startActivityForResult(signInIntent, SIGNIN_REQUEST_CODE);
            return true;
        } else if (id == R.id.import_cellar) {
            // Runtime storage permission is checked only from API 23 up to but excluding API 33;
            // outside that range the dialog opens at once. If the permission is not yet held, the
            // dialog is opened later by onRequestPermissionsResult instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, this::createDialogImportCellar);
            } else {
                createDialogImportCellar();
            }
            return true;
        } else if (id == R.id.export_cellar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, this::createDialogExportCellar);
            } else {
                createDialogExportCellar();
            }
            return true;
        } else if (id == R.id.search) {
            // Goes through the overridden onSearchRequested, which starts the system search UI.
            onSearchRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs execute at once only when the permission is already held; otherwise checkPermission2
     * has shown a rationale or started a request, and the runnable is not kept. The follow-up for
     * the two storage codes happens in onRequestPermissionsResult, which opens the import or
     * export dialog itself.
     */
    public boolean checkPermission(Activity context, String manifestPermission, int code, Runnable execute) {
        boolean locationPermissionGranted = checkPermission2(context, manifestPermission, code);
        if (locationPermissionGranted)
            execute.run();
        return true;
    }

    /**
     * Returns false whenever the permission is missing, after either showing the rationale dialog
     * (when the system reports the user declined before) or starting the system request under
     * requestCode.
     */
    private boolean checkPermission2(Activity context, final String permission, final int requestCode) {

        // Check if we already have permission
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            // If we should give explanation of requested permissions
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                // Show an alert dialog here with request explanation
                createDialogRequestPermissionRationale(requestCode);
            } else {
                // The answer arrives in onRequestPermissionsResult with this same requestCode.
                ActivityCompat.requestPermissions(context, new String[]{ permission }, requestCode);
            }
            return false;
        } else {
            // already granted
            return true;
        }
    }

    public void createDialogRequestPermissionRationale(int requestCode) {
        int title, text;
        // Any code other than the read code, including codes unrelated to storage, gets the
        // write-storage title and text.
        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            title = R.string.dialog_show_permission_rationale_read_external_storage_title;
            text = R.string.dialog_show_permission_rationale_read_external_storage_text;
        } else {
            title = R.string.dialog_show_permission_rationale_write_external_storage_title;
            text = R.string.dialog_show_permission_rationale_write_external_storage_text;
        }
        ShowPermissionRationaleDialogFragment dialogFragment = ShowPermissionRationaleDialogFragment.newInstance(title, text, requestCode);
        dialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Queried afresh each time the menu is prepared so the sign-in item reflects the current
        // account.
        boolean signedIn = isSignedIn();
        prepareSyncMenu(menu, signedIn);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the sync items from two inputs: the synchronize preference, true when unset, and the
     * sign-in state. With sync off, all sync items including sign-in are hidden. With sync on, the
     * sign-in title switches between sign out and sign in, and sync and syncall show only while
     * signed in.
     */
    void prepareSyncMenu(Menu menu, boolean signedIn) {
        MenuItem signinItem = menu.findItem(R.id.signin);
        boolean checked = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("de.obvolio.android.synchronize", true);
        // Menus inflated without the signin item leave every sync item untouched.
        if (signinItem != null) {
            if (checked) {
                if (signedIn) {
                    signinItem.setTitle(R.string.menu_signout);
                    enableMenuItem(menu, R.id.sync);
                    enableMenuItem(menu, R.id.invite);
                    enableMenuItem(menu, R.id.syncall);
                    disableMenuItem(menu, R.id.syncreset);
                    disableMenuItem(menu, R.id.invite);
                } else {
                    signinItem.setTitle(R.string.menu_signin);
                    disableMenuItem(menu, R.id.invite);
                    disableMenuItem(menu, R.id.sync);
                    disableMenuItem(menu, R.id.syncall);
                    disableMenuItem(menu, R.id.syncreset);
                }
            } else {
                disableMenuItem(menu, R.id.signin);
                disableMenuItem(menu, R.id.invite);
                disableMenuItem(menu, R.id.sync);
                disableMenuItem(menu, R.id.syncall);
                disableMenuItem(menu, R.id.syncreset);
            }
        }
    }

    /**
     * Enabled state and visibility change together, and missing ids are ignored, so this works on
     * menus that lack some items.
     */
    void enableMenuItem(Menu menu, int resourceId) {
        MenuItem item = menu.findItem(resourceId);
        if (item != null) {
            item.setEnabled(true);
            item.setVisible(true);
        }
    }

    /**
     * Mirror of enableMenuItem: hides and disables, ignoring ids the menu lacks.
     */
    void disableMenuItem(Menu menu, int resourceId) {
        MenuItem item = menu.findItem(resourceId);
        if (item != null) {
            item.setEnabled(false);
            item.setVisible(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first result is checked, since checkPermission2 requests a single
            // permission per call. A grant opens the import dialog; a denial or a cancelled
            // request, which yields empty arrays, shows a long toast.
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted - do the cellar import
                    createDialogImportCellar();

                } else {
                    showToast(R.string.message_permission_denied_read_storage);
                }
                break;
            }
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted - do the cellar export
                    createDialogExportCellar();

                } else {
                    showToast(R.string.message_permission_denied_write_storage);
                }
                break;
            }

            default:
                // Any other request code is only logged.
                Timber.e("unexpected permission request: requestCode=%s", requestCode);
        }
    }

    /**
     * Fetches every cellar except the one with currentCellar's id, between open and close;
     * currentCellar must be non-null since its id is read first.
     */
    List<Cellar> loadCellarsExceptCurrentCellar(Cellar currentCellar) {
        dba.open("BasicActivity loadCellarsExceptCurrentCellar");
        List<Cellar> cellars = dba.getAllCellarsExcept(currentCellar.getId());
        dba.close("BasicActivity loadCellarsExceptCurrentCellar");
        return cellars;
    }


    protected void startScanActivity() {
        Intent intent = new Intent(this, ScanActivity.class);
        // The result returns under 4712 and is handled by handleScanResultGmsScanner.
        startActivityForResult(intent, 4712);
    }


    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // The numeric cases must match the codes used when starting activities: 4712 from
        // startScanActivity and 6 from handleDialogNewStorageFromScan.
        switch (request) {
            case GOOGLE_SIGNIN:
                Timber.d("returning from Google signin");
                break;
            case SIGNIN_REQUEST_CODE:
                handleSignin(result, data);
                break;
            case REQUEST_RESOLVE_ERROR:
                Timber.e("onActivityResult request: " + request + " result: " + result);
                break;
            case 4712: // scan code
                handleScanResultGmsScanner(result, data);
                break;
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // Here the result code is ignored and the permission is checked again: if it is
                // now held the dialog opens, otherwise a short toast is shown.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    showToastShort(R.string.message_permission_denied_read_storage);
                } else {
                    createDialogImportCellar();
                }
                break;
            }
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    showToastShort(R.string.message_permission_denied_write_storage);
                } else {
                    createDialogExportCellar();
                }
                break;
            }
            case 6: // product selected
                handleSelectProduct(result, data);
                break;
            case 3: // storage withdrawn
                handleDialogWithdrawStorage(result, data);
                break;
            case 4: // storage relocated
                handleDialogRelocateStorage(result, data);
                break;
            case 8: // wine stocked up
                handleDialogStockupWine(result, data);
                break;
            default:
                Timber.e("Unexpected requestCode: %s - probably a side effect from using ActivityResultContracts.StartActivityForResult()", request);
                break;
        }
    }

    public void createDialogImportCellar() {
        // commitAllowingStateLoss lets this run from permission and activity-result callbacks that
        // may arrive after state was saved, at the cost of losing the transaction if the activity
        // is then recreated.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(ImportCellarDialog.newInstance(), FRAGMENT_IMPORT_CELLAR);
        ft.commitAllowingStateLoss();
    }

    public void createDialogExportCellar() {
        // Same pattern as the import dialog, under the export tag.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ExportCellarDialog exportDialog = new ExportCellarDialog();
        ft.add(exportDialog, FRAGMENT_EXPORT_CELLAR);
        ft.commitAllowingStateLoss();
    }

    /**
     * resultCode is only logged and data is ignored; the ViewModel receives the current sign-in
     * state whatever the outcome.
     */
    private void handleSignin(int resultCode, Intent data) {
        Timber.d("handleSignin: resultCode=%s", resultCode);
        // Asks GoogleSignIn afresh: the cached flag still holds the state from before the sign-in.
        getSharedViewModel().setLoggedIn(isSignedIn());
    }

    private void handleSelectProduct(int result, Intent data) {
        if (result == RESULT_OK) {
            // On RESULT_OK, data must be non-null and carry extras: a missing extras Bundle makes
            // requireNonNull throw NullPointerException. The product is passed on to
            // NewStorageActivity under the same key.
            ProductInformation product = (ProductInformation) Objects.requireNonNull(data.getExtras()).get("de.obvolio.android.product");
            Intent intent = new Intent(this, NewStorageActivity.class);
            intent.putExtra("de.obvolio.android.product", product);
            startActivity(intent);
        } else {
            showToast(R.string.msg_no_product_selected);
        }
    }

    private void handleScanResultGmsScanner(int resultCode, Intent data) {

        ScanResult scanResult = null; // null indicates that the scanner was cancelled
        // A non-OK result, or an intent without extras, also leaves scanResult null, so both count
        // as a cancelled scan.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                scanResult = getScanResult(data);
            }
        }
        handleScanResult(scanResult);
    }

    static ScanResult getScanResult(String scancode, String scanFormat) {
        // Builds a fresh holder; either value may be null.
        ScanResult result = new ScanResult();
        result.scancode = scancode;
        result.scancodeFormat = scanFormat;
        return result;
    }

    static ScanResult getScanResult(Intent data) {
        // Reads the same keys that are used to save instance state and to hand the code to
        // ProductSelectActivity.
        return getScanResult(data.getStringExtra("de.obvolio.android.scancode"), data.getStringExtra("de.obvolio.android.scancode_format"));
    }

    private void handleScanResult(ScanResult scanResult) {
        // Navigates to the cellar view first, even for a cancelled scan; this needs a
        // NavController at nav_host_fragment_content_main in the current layout.
        navigateTo(R.id.action_nav_scan_code_to_nav_show_cellar);
        // A null or empty code counts as cancelled and leaves the stored mScanResult as it was.
        if (scanResult == null || TextUtils.isEmpty(scanResult.scancode)) {
            showToast(R.string.msg_scan_code_cancelled);
            return;
        }
        // Copied into the stored holder so the new-code dialog, and any recreation in between, see
        // this code.
        mScanResult.scancode = scanResult.scancode;
        mScanResult.scancodeFormat = scanResult.scancodeFormat;
        List<CellarStorage> storages = lookupStoragesByScancode(mScanResult.scancode);
        // No stored entry has this code, so the user is asked whether to create one; otherwise the
        // code becomes the query of a search, which lists the matching entries.
        if (storages.isEmpty()) {
            showDialog(DETECTED_NEW_CODE);
        } else {
            // Show the storages with this code in the search view
            Intent intent = new Intent(this, SearchActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, mScanResult.scancode);
            startActivity(intent);
        }
    }

    void navigateTo(int nextScreen) {
        // Navigation.findNavController throws IllegalStateException when no NavController is found
        // for that view id.
        Navigation.findNavController(this, R.id.nav_host_fragment_content_main).navigate(nextScreen);
    }

    private List<CellarStorage> lookupStoragesByScancode(String scancode) {

        // An empty result tells handleScanResult to offer the new-code dialog instead of a search.
        dba.open("BasicActivity lookupStoragesByScancode");
        List<CellarStorage> result = dba.getStoragesByScancode(scancode);
        dba.close("BasicActivity lookupStoragesByScancode");

        return result;
    }

    /**
     * Dialog ids resolved in onCreateDialog and passed to showDialog and removeDialog.
     */
    private static final int DETECTED_NEW_CODE = 5;
    private static final int EMPTY_TAB_REMINDER = 7;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DETECTED_NEW_CODE:
                // The activity caches managed dialogs after creation; this one is removed after
                // its yes button so the next scan builds it anew, whereas the empty-tab reminder
                // instance is reused.
                return createDialogNewStorageFromScan().create();

            case EMPTY_TAB_REMINDER:
                return createDialogEmptyTabReminder().create();

            default:
                return super.onCreateDialog(id);
        }
    }

    private AlertDialog.Builder createDialogNewStorageFromScan() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose; yes starts product selection with the stored
        // scan, no only cancels.
        builder.setMessage(R.string.new_storage_from_scan_title).setCancelable(false).setPositiveButton(R.string.msg_yes, (dialog, id) -> {
            handleDialogNewStorageFromScan();
            removeDialog(DETECTED_NEW_CODE);
        }).setNegativeButton(R.string.msg_no, (dialog, id) -> dialog.cancel());
        return builder;
    }

    /**
     * Start ProductSelectActivity with the scanned code
     */
    private void handleDialogNewStorageFromScan() {
        // The result comes back under request code 6 and is handled by handleSelectProduct.
        if (mScanResult != null) {
            Intent newStorage = new Intent(this, ProductSelectActivity.class);
            newStorage.putExtra("de.obvolio.android.scancode", mScanResult.scancode);
            newStorage.putExtra("de.obvolio.android.scancode_format", mScanResult.scancodeFormat);
            startActivityForResult(newStorage, 6);
        }
    }

    private AlertDialog.Builder createDialogEmptyTabReminder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The OK button does nothing beyond closing the dialog.
        builder.setMessage(R.string.empty_tab_reminder_title).setCancelable(false).setPositiveButton(android.R.string.ok, (dialog, id) -> {
        });
        return builder;
    }

    @Override
    public boolean onSearchRequested() {
        // Starts the system search with no initial query, no preselection, no app data and local
        // rather than global scope.
        startSearch(null, false, null, false);
        return true;
    }

    /**
     * @param textView
     *            The TextView that gets text.
     * @param text
     *            The text for the specified TextView
     */
    protected void fillTextItem(TextView textView, String text) {
        // Null or empty text hides the view with GONE, so it takes no layout space; otherwise the
        // text is set and the view shown.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    protected void showToast(String message) {
        Toast.makeText(BasicActivity.this, message, Toast.LENGTH_LONG).show();
    }

    protected void showToastShort(String message) {
        Toast.makeText(BasicActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int message) {
        Toast.makeText(BasicActivity.this, message, Toast.LENGTH_LONG).show();
    }

    protected void showToastShort(int message) {
        Toast.makeText(BasicActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Formats the string resource with params before showing it; handlers pass an empty string as
     * the name when no result intent is available.
     */
    protected void showToast(int message, Object... params) {
        Resources res = BasicActivity.this.getResources();
        String fmessage = res.getString(message, params);
        Toast.makeText(BasicActivity.this, fmessage, Toast.LENGTH_LONG).show();
    }

    protected void showDialogEmptyTabReminder() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Shows the reminder only while this preference is true; true when never set.
        boolean showEmptyTabReminder = sp.getBoolean("de.obvolio.android.show_empty_tab_reminder", true);
        if (showEmptyTabReminder) {
            showDialog(EMPTY_TAB_REMINDER);
        }
    }

    CellarStorage getStorage(long id) {
        // Same open and close bracket as the other adapter queries.
        dba.open("BasicActivity open.getStorage");
        CellarStorage result = dba.getStorage(id);
        dba.close("BasicActivity getStorage.close");
        return result;
    }

    protected void startActivity(Class<?> cls, CellarStorage storage) {
        // The cast to Bundle selects the Bundle overload; a bare null would match the List
        // overload too and not compile.
        startActivity(cls, storage, (Bundle) null);
    }

    protected void startActivity(Class<?> cls, CellarStorage storage, Bundle bundle) {
        Intent intent = new Intent(getApplicationContext(), cls);
        // The target finds the storage by this id, so storage must be non-null; extras from bundle
        // are merged afterwards, so a bundle with the same key would replace it.
        intent.putExtra("de.obvolio.android.id", storage.getId());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void startActivity(Class<?> cls, CellarStorage storage, List<CellarStorage> storages) {
        Bundle bundle = new Bundle();
        // Ids keep list order: storages with ids 4 and 9 become the long array {4, 9} under
        // intent.storages, next to the single id of storage.
        long[] ids = new long[storages.size()];
        for (int i = 0; i < storages.size(); i++) {
            ids[i] = storages.get(i).getId();
        }
        bundle.putLongArray("de.obvolio.android.intent.storages", ids);
        startActivity(cls, storage, bundle);
    }

    protected void startActivityForResult(Class<?> cls, CellarStorage storage, int requestCode) {
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.putExtra("de.obvolio.android.id", storage.getId());
        // The result returns through onActivityResult under requestCode.
        startActivityForResult(intent, requestCode);
    }

    protected void startActivityForResult(Class<?> cls, CellarStorage storage, int count, int requestCode) {
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.putExtra("de.obvolio.android.id", storage.getId());
        // Adds the count as an int extra alongside the id.
        intent.putExtra("de.obvolio.android.count", count);
        startActivityForResult(intent, requestCode);
    }

    protected void handleDialogWithdrawStorage(int resultCode, Intent data) {
        // Without a result intent a failure toast with an empty name is shown. Otherwise the
        // storage is reloaded by its id extra (-1 when absent), and getStorage must return
        // non-null since its methods are called on every later path.
        if (data == null) {
            showToast(R.string.msg_storage_withdrawn_failed, "");
            return;
        }
        StorageService storageService = new StorageService(getApplicationContext());
        CellarStorage storageUpdated = storageService.getStorage(data.getLongExtra("de.obvolio.android.id", -1));
        if (resultCode == RESULT_OK) {
            // A storage whose count is already zero or below is left alone, with no toast.
            if (storageUpdated.getCurrentStorageCount() > 0) {
                String comment = null;
                if (data.hasExtra("de.obvolio.android.note")) {
                    comment = Objects.requireNonNull(data.getExtras()).getString("de.obvolio.android.note");
                }
                // Withdraws one item when no count extra is present.
                int withdrawCount = data.getIntExtra("de.obvolio.android.count", 1);
                boolean storageWithdrawnSuccessfully = storageService.withdrawStorage(storageUpdated, comment, withdrawCount);
                if (storageWithdrawnSuccessfully) {
                    showToast(R.string.msg_storage_withdrawn, storageUpdated.getName());
                    // Read again after withdrawStorage on the same object; below 1, for example 0
                    // after the last item is taken, the empty-tab reminder is shown if its
                    // preference allows.
                    int currentStorageCount = storageUpdated.getCurrentStorageCount();
                    if (currentStorageCount < 1) {
                        // we have emptied the tab - show a special notice
                        showDialogEmptyTabReminder();
                    }

                    // A null or empty note counts as no comment.
                    boolean commentProvided = comment != null && !comment.isEmpty();

                    // Off when the preference was never set.
                    boolean askForCommentIfNonProvided = PreferenceManager.getDefaultSharedPreferences(this)
                            .getBoolean("pref_remind_to_comment_on_withdrawal_enabled", false);

                    if (!commentProvided && askForCommentIfNonProvided) {
                        // No comment was added on the withdrawal, but a reminder to add one
                        // is enabled - so schedule it after the configured delay.
                        int delayMinutes = 0;
                        // The delay preference is stored as a string. "15" gives 15 hours (the unit
                        // ReminderScheduler takes, despite the variable's name), while a non-numeric
                        // value such as "abc" is logged and falls back to 0.
                        String delay = PreferenceManager.getDefaultSharedPreferences(this)
                                .getString("pref_remind_to_comment_on_withdrawal_delay", "0");
                        try {
                            delayMinutes = Integer.parseInt(delay);
                        } catch (final NumberFormatException e) {
                            Timber.tag("Reminder").e(e, "Invalid format for reminder delay: %s", delay);
                        }
                        // The reminder is keyed to the withdrawn storage's id.
                        ReminderScheduler.scheduleCommentReminder(this, storageUpdated.getId(), delayMinutes);
                    }

                } else {
                    showToast(R.string.msg_storage_withdrawn_failed, storageUpdated.getName());
                }
            }
        } else {
            // Any non-OK result reports cancellation with the storage name.
            showToast(R.string.msg_storage_withdrawn_cancelled, storageUpdated.getName());
        }
    }

    protected void handleDialogStockupWine(int resultCode, Intent data) {
        // A missing intent is reported as cancelled with an empty name, whereas the withdraw
        // handler reports it as a failure.
        if (data == null) {
            showToast(R.string.msg_storage_stockedup_cancelled, "");
            return;
        }
        StorageService storageService = new StorageService(getApplicationContext());
        CellarStorage storageUpdated = storageService.getStorage(data.getLongExtra("de.obvolio.android.id", -1));
        if (resultCode == RESULT_OK) {
            // Vintage falls back to the current year from the device calendar.
            int vintage = data.getIntExtra("de.obvolio.android.vintage", Calendar.getInstance().get(Calendar.YEAR));
            // Count falls back to the storage's initial count.
            int storageNew = data.getIntExtra("de.obvolio.android.count", storageUpdated.getInitialStorageCount());
            CellarStorage storageCreated = storageService.stockupWine(storageUpdated, vintage, storageNew);
            // A null return from stockupWine means failure; on success the toast names the newly
            // created storage rather than the original.
            if (storageCreated != null) {
                showToast(getResources().getString(R.string.msg_storage_stockedup, storageCreated.getName()));
            } else {
                showToast(R.string.msg_storage_stockedup_failed, storageUpdated.getName());
            }
        } else {
            showToast(R.string.msg_storage_stockedup_cancelled, storageUpdated.getName());
        }
    }

    protected void handleDialogRelocateStorage(int resultCode, Intent data) {
        StorageService storageService = new StorageService(getApplicationContext());

        if (data == null) {
            // With no intent the cancelled message is chosen with a count of 2, which selects the
            // plural wording.
            showToast(getRelocationCancelledMessage(2));
            return;
        }
        CellarStorage storage = storageService.getStorage(data.getLongExtra("de.obvolio.android.id", -1));
        String newLocation = data.getStringExtra("de.obvolio.android.location");
        // Moves the storage's initial count when no count extra is present.
        int storagesToMove = data.getIntExtra("de.obvolio.android.count", storage.getInitialStorageCount());
        if (resultCode == RESULT_OK) {
            CellarStorage x = storageService.relocateStorage(storage, newLocation, storagesToMove);
            // A null result signals failure; both messages use the original storage's location as
            // the source.
            if (x != null) {
                showToast(getRelocationMessage(storage, newLocation, storagesToMove));
            } else {
                showToast(getRelocationErrorMessage(storage, newLocation, storagesToMove));
            }
        } else {
            showToast(getRelocationCancelledMessage(storagesToMove));
        }

    }

    private String getRelocationMessage(CellarStorage storage, String newLocation, int storagesToMove) {
        // More than one picks the plural string with the count: 3 moved gives
        // msg_storage_relocated with 3, the old location and the new one, while 1 or 0 picks the
        // singular string without a count.
        return storagesToMove > 1 ? getString(R.string.msg_storage_relocated, storagesToMove, storage.getLocation(), newLocation) : getString(
                R.string.msg_storage_relocated_one, storage.getLocation(), newLocation);
    }

    private String getRelocationErrorMessage(CellarStorage storage, String newLocation, int storageCountUpdated) {
        // Same plural rule as getRelocationMessage, using the failure strings.
        return storageCountUpdated > 1 ? getString(R.string.msg_storage_relocated_failed, storageCountUpdated, storage.getLocation(), newLocation) : getString(
                R.string.msg_storage_relocated_one_failed, storage.getLocation(), newLocation);
    }

    private String getRelocationCancelledMessage(int storagesToMove) {
        // Same rule again: above 1 the plural cancelled text, otherwise the singular one.
        return storagesToMove > 1 ? getString(R.string.msg_storage_relocated_cancelled) : getString(R.string.msg_storage_relocated_one_cancelled);
    }

    public boolean isUseOldschoolSaveCancel() {
        // Reflects the preference as loaded in onCreate.
        return mUseOldSchoolSaveCancel;
    }

    /**
     * Plain mutable holder with package access; both fields may be null.
     */
    static class ScanResult {
        String scancode;
        String scancodeFormat;

        public ScanResult() {
        }
    }
}
