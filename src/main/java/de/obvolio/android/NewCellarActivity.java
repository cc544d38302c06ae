/*
 * Provides the form for creating a new cellar from a name, a type and, for commercial cellars
 * only, a supplier picked in SupplierSelectActivity and held in the owner field. Saving validates
 * the input, creates the cellar through StorageService and makes it the default cellar.
 * isUseOldschoolSaveCancel decides two things: whether the on-screen Save and Cancel buttons are
 * shown, and whether saving and going back ask for confirmation in a dialog first. Form state,
 * including the selected owner, is written to the instance-state bundle so it survives recreation.
 */
package de.obvolio.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.PreferenceManager;

import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.supplier.SupplierSelectActivity;
import de.obvolio.android.util.CellarUtil;

import timber.log.Timber;

public class NewCellarActivity extends BasicActivity {

    private static final String CELLAR_NAME = "cellar.name";
    private static final String CELLAR_SUPPLIER = "cellar.owner";
    private static final String CELLAR_TYPE = "cellar.type";
    private static final String CELLAR_OWNER = "cellar.owner.object";

    private EditText editName;
    private TextView textSupplier;
    private TextView textSupplierLabel;
    private TextView textUuidLabel;
    private Spinner spinnerType;
    private Button buttonSave;
    private Button buttonCancel;

    private static final int DIALOG_SAVE = 0;
    private static final int DIALOG_CANCEL = 1;

    /**
     * Fallback type, replaced by the stored preference in loadPreferences before the spinner picks
     * its initial selection.
     */
    private Cellar.CellarType defaultType = Cellar.CellarType.PRIVATE;

    /**
     * Supplier chosen in SupplierSelectActivity; stays null until one is picked or restored.
     */
    private Owner owner;

    private void loadPreferences(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The stored preference must hold the name of a CellarType constant, because valueOf
        // throws IllegalArgumentException for any other string.
        defaultType = Cellar.CellarType.valueOf(
                prefs.getString(
                        "de.obvolio.android.default_cellar_type",
                        defaultType.toString()
                )
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CELLAR_NAME, editName.getText().toString());
        outState.putString(CELLAR_SUPPLIER, textSupplier.getText().toString());
        outState.putSerializable(CELLAR_OWNER, owner);
        // The type is stored as its toString text and parsed back with valueOf on restore, so this
        // round trip only works while CellarType.toString returns the constant name.
        outState.putString(CELLAR_TYPE, spinnerType.getSelectedItem().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(CELLAR_NAME)) {
            editName.setText(savedInstanceState.getString(CELLAR_NAME));
        }
        if (savedInstanceState.containsKey(CELLAR_SUPPLIER)) {
            textSupplier.setText(savedInstanceState.getString(CELLAR_SUPPLIER));
            // The owner is restored inside the supplier check because onSaveInstanceState always
            // writes both keys together.
            owner = (Owner) savedInstanceState.getSerializable(CELLAR_OWNER);
        }
        if (savedInstanceState.containsKey(CELLAR_TYPE)) {
            ArrayAdapter adapter = (ArrayAdapter) spinnerType.getAdapter();
            Cellar.CellarType type = Cellar.CellarType.valueOf((savedInstanceState.getString(CELLAR_TYPE)));
            // valueOf returns the same enum constant that the adapter holds, so getPosition finds
            // it by equality.
            int pos = adapter.getPosition(type);
            spinnerType.setSelection(pos);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cellar_edit);
        // Must run before setupTypeSpinner, which reads defaultType to choose the initial
        // selection.
        loadPreferences();
        buttonSave = findViewById(R.id.button_save);
        buttonCancel = findViewById(R.id.button_cancel);
        // Without old-style save and cancel, the buttons are hidden and saving is done from the
        // options menu.
        if(!isUseOldschoolSaveCancel()) {
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
        }
        editName = findViewById(R.id.cellar_name);

        textSupplier = findViewById(R.id.cellar_supplier);
        textSupplierLabel = findViewById(R.id.cellar_supplier_label);
        textUuidLabel = findViewById(R.id.cellar_uuid_label);

        textUuidLabel.setText("");

        spinnerType = findViewById(R.id.cellar_type);
        setupTypeSpinner(spinnerType);

        setHookForEditTextName();
        setHookForTextViewSupplier();
        setHookForButtonSave();
        setHookForButtonCancel();

        // Back presses are routed through onBackPressedHandler, so they follow the same
        // confirmation rule as the Cancel button.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onBackPressedHandler();
                    }
                });
    }

    private void setupTypeSpinner(Spinner spinnerType) {

        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        Cellar.CellarType[] all = Cellar.CellarType.values();
        // Index used when the default type is not in the adapter.
        int common=0;
        for (Cellar.CellarType type : all) {
            adapter.add(type);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapter);

        int pos = adapter.getPosition(this.defaultType);
        // getPosition returns -1 when the type is absent, so the spinner then falls back to the
        // first entry.
        spinnerType.setSelection(pos >= 0 ? pos : common);

        spinnerType.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Each change of type re-evaluates whether the supplier row is shown.
                        updateSupplierVisibility();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        // Another interface callback
                    }
                }
        );
    }

    protected void updateSupplierVisibility() {
        Cellar.CellarType selectedType = (Cellar.CellarType) getSpinnerType().getSelectedItem();
        // Only a type whose code equals the COMMERCIAL code shows the supplier label and field;
        // every other type hides both with GONE.
        int visibility = selectedType.getCode() == Cellar.CellarType.COMMERCIAL.getCode()
                ? View.VISIBLE
                : View.GONE;
        getTextSupplierLabel().setVisibility(visibility);
        getTextSupplier().setVisibility(visibility);
    }

    private void setHookForTextViewSupplier() {
        // These calls stop the field from being focused or typed into. setOnClickListener below
        // makes the view clickable again, so a tap still opens the supplier picker.
        textSupplier.setFocusable(false);
        textSupplier.setFocusableInTouchMode(false);
        textSupplier.setClickable(false);
        textSupplier.setLongClickable(false);
        textSupplier.setCursorVisible(false);
        textSupplier.setOnClickListener(v -> createDialogSelectSupplier());
    }

    private void createDialogSelectSupplier(){
        // Must match the request code checked in onActivityResult; both use 11.
        int REQUEST_ID = 11;
        Intent intent = new Intent(this, SupplierSelectActivity.class);
        startActivityForResult(intent, REQUEST_ID);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        int SELECT_SUPPLIER_REQUEST_ID = 11;

        // Only results for the supplier request are handled here; any other result goes to the
        // superclass.
        if (requestCode == SELECT_SUPPLIER_REQUEST_ID){
            handleSelectSupplier(resultCode, intent);
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void handleSelectSupplier(int resultCode, Intent intent) {
        Timber.d("handleSelectSupplier: resultCode=%d", resultCode );
        // A cancelled picker, or a result without the supplier extra, leaves both the previous
        // owner and the shown name unchanged.
        if (resultCode == RESULT_OK && intent.hasExtra("de.obvolio.android.supplier")) {
            owner = (Owner) intent.getSerializableExtra("de.obvolio.android.supplier");
            textSupplier.setText(owner.getName());
        }
    }

    private void onBackPressedHandler(){
        // In old-style mode the user must confirm leaving. Otherwise the activity finishes with no
        // result set, which the platform reports as RESULT_CANCELED.
        if (isUseOldschoolSaveCancel()) {
            showDialog(DIALOG_CANCEL);
        } else {
            finish();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mn_save, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            if (isUseOldschoolSaveCancel()) {
                // The options-menu save follows the same rule as back: confirm first in old-style
                // mode, otherwise save at once.
                showDialog(DIALOG_SAVE);
            } else {
                handleDialogSaveCellar();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this only the first time each id is used and reuses the built dialog
        // after that. An unknown id returns null.
        switch (id) {
            case DIALOG_SAVE:
                AlertDialog.Builder dialog = createDialogSaveCellar();
                return dialog.create();
            case DIALOG_CANCEL:
                AlertDialog.Builder dialogCancel = createDialogCancelStorage();
                return dialogCancel.create();
        }
        return null;
    }

    private AlertDialog.Builder createDialogSaveCellar() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, only the buttons close it. No dismisses it and
        // leaves the form open.
        builder.setMessage(R.string.save_title)
                .setCancelable(false)
                .setPositiveButton(R.string.msg_yes, (dialog, id) -> handleDialogSaveCellar())
                .setNegativeButton(R.string.msg_no, (dialog, id) -> dialog.cancel());
        return builder;
    }

    private void handleDialogSaveCellar() {
        // The activity finishes with RESULT_OK only when the save succeeds. A validation or
        // storage failure shows a toast and keeps the form open for correction.
        if (onSaveCellar()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private AlertDialog.Builder createDialogCancelStorage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.cancel_title)
                .setCancelable(false)
                .setPositiveButton(R.string.msg_yes, (dialog, id) -> handleDialogCancelStorage())
                .setNegativeButton(R.string.msg_no, (dialog, id) -> dialog.cancel());
        return builder;
    }

    private void handleDialogCancelStorage() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void setHookForEditTextName() {
        setHookForEditText(editName);
    }

    private void setHookForEditText(EditText edit) {
        edit.setOnKeyListener((v, keyCode, event) -> {
            // Enter or the D-pad centre on key-down moves focus to the next view below instead of
            // reaching the field. Returning true consumes the key.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) ||
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
                v.requestFocus(View.FOCUS_DOWN);
                return true;
            }
            return false;
        });
    }

    private void setHookForButtonSave() {
        buttonSave.setOnKeyListener((v, keyCode, event) -> {
            // Reacts on key release, so a single press opens the save dialog once rather than on
            // both down and up.
            if (((keyCode == KeyEvent.KEYCODE_ENTER) ||
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
                    && (event.getAction() == KeyEvent.ACTION_UP)) {
                showDialog(DIALOG_SAVE);
                return true;
            }
            return false;
        });

        buttonSave.setOnTouchListener((v, event) -> {
            // The dialog is shown when the finger is lifted. Consuming ACTION_UP means the
            // button's own click handling does not run on that event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showDialog(DIALOG_SAVE);
                return true;
            }
            return false;
        });

    }

    public boolean onSaveCellar() {

        // Checks run in order: a non-empty name first, then a supplier for commercial cellars. The
        // first failure shows its toast and returns false.
        if (TextUtils.isEmpty(editName.getText().toString())){
            showToast(R.string.msg_cellar_name_required);
            return false;
        }

        if (Cellar.CellarType.COMMERCIAL.equals(spinnerType.getSelectedItem()) && owner==null) {
            showToast(R.string.msg_cellar_supplier_required);
            return false;
        }

        Cellar cellar = new Cellar();
        cellar.setName(editName.getText().toString());
        // The owner is set whatever the type, so a supplier picked before switching away from
        // COMMERCIAL is still stored with the cellar.
        cellar.setOwner(owner);
        cellar.setType((Cellar.CellarType) spinnerType.getSelectedItem());

        StorageService storageService = new StorageService(this);
        Cellar createdCellar = storageService.createCellar(cellar);

        // A null result from createCellar counts as a failed insert.
        if (null == createdCellar){
            showToast(R.string.msg_cellar_created_failed);
            Timber.e("inserting cellar %s failed", cellar);
            return false;
        } else {
            // A newly created cellar becomes the default cellar right away.
            CellarUtil.saveDefaultCellar(this, createdCellar);
            showToast(R.string.msg_cellar_created, createdCellar.getName());
            return true;
        }
    }

    private void setHookForButtonCancel() {
        buttonCancel.setOnKeyListener((v, keyCode, event) -> {
            // Same key-release rule as the save button, but it opens the cancel confirmation.
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    && (event.getAction() == KeyEvent.ACTION_UP)) {
                showDialog(DIALOG_CANCEL);
                return true;
            }
            return false;
        });

        buttonCancel.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showDialog(DIALOG_CANCEL);
                return true;
            }
            return false;
        });

    }

    @Override
    public void finish() {
        super.finish();
    }

    public EditText getEditName() {
        return editName;
    }

    public TextView getUuidText() {
        return textUuidLabel;
    }

    public TextView getTextSupplier() {
        return textSupplier;
    }

    public TextView getTextSupplierLabel() {
        return textSupplierLabel;
    }

    public Spinner getSpinnerType() {
        return spinnerType;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }


}
