/*
 * Reuses the new-cellar screen inherited from NewCellarActivity to edit an existing cellar.
 * onCreate loads the cellar named by the launching intent, closes the screen if there is none, and
 * fills the name field, supplier text and type spinner from it. onSaveCellar checks the input,
 * then writes the name, owner, type and a fresh modified time into that same object and saves it
 * through StorageService. Across a state save only the cellar's id is kept, and the cellar is read
 * back from storage by that id.
 */
package de.obvolio.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;

import java.util.Date;

public class EditCellarActivity extends NewCellarActivity {
    /**
     * The Bundle key under which only the cellar id is saved.
     */
    private static final String CELLAR_ID = "cellar.id";

    private Cellar selectedCellar;

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CELLAR_ID, selectedCellar.getId());
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Without the key, the cellar that onCreate read from the intent stays in place.
        if (savedInstanceState.containsKey(CELLAR_ID)) {
            StorageService storageService = new StorageService(this);
            long id = savedInstanceState.getLong(CELLAR_ID);
            // Android calls onRestoreInstanceState after onCreate, so this reload by id replaces
            // the cellar onCreate read from the intent.
            selectedCellar = storageService.getCellarById(id);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_edit_cellar);
        }

        selectedCellar = CellarUtil.getCellarFromIntent(getApplicationContext(), getIntent());

        // With no cellar to edit, the activity closes and return skips the field setup below,
        // which would dereference null.
        if (selectedCellar == null) {
            this.finish();
            return;
        }

        setOwner(selectedCellar.getOwner());
        getEditName().setText(selectedCellar.getName());
        getUuidText().setVisibility(View.GONE);
        getTextSupplier().setText(selectedCellar.getOwner().getName());

        // Assumes the spinner adapter built in NewCellarActivity is an ArrayAdapter of CellarType.
        // getPosition gives -1 when the type is not in it.
        ArrayAdapter<Cellar.CellarType> adapter = (ArrayAdapter<Cellar.CellarType>) getSpinnerType().getAdapter();
        int cellarTypePosition = adapter.getPosition(selectedCellar.getType());
        getSpinnerType().setSelection(cellarTypePosition);
        updateSupplierVisibility();
    }

    @Override
    public boolean onSaveCellar() {
        // Returns false only when an input check fails. A failed updateCellar still returns true,
        // and only the toast shows the failure.
        if (selectedCellar == null) {
            return false;
        }

        if (TextUtils.isEmpty(getEditName().getText().toString())) {
            showToast(R.string.msg_cellar_name_required);
            return false;
        }

        // A COMMERCIAL cellar needs an owner, and both null and Owner.NONE count as none.
        if (Cellar.CellarType.COMMERCIAL.equals(getSpinnerType().getSelectedItem())
                && (getOwner() == null || getOwner().equals(Owner.NONE))
        ) {
            showToast(R.string.msg_cellar_supplier_required);
            return false;

        }

        selectedCellar.setName(getEditName().getText().toString());
        selectedCellar.setOwner(getOwner());

        Cellar.CellarType cellarType = (Cellar.CellarType) getSpinnerType().getSelectedItem();

        selectedCellar.setType(cellarType);
        selectedCellar.setModified(new Date());

        final StorageService service = new StorageService(getApplicationContext());
        if (service.updateCellar(selectedCellar)) {
            showToast(R.string.msg_cellar_edited, selectedCellar.getName());
        } else {
            showToast(R.string.msg_cellar_edited_failed);
        }

        return true;
    }
}
