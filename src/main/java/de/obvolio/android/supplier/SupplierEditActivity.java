/*
 * Reuses the supplier form to change an existing owner. onCreate lets the parent bind the form,
 * then reads the owner from the launching intent and fills the fields from it. If no owner is
 * found, it finishes at once. onSave checks the name, copies the selected owner, and overwrites
 * its editable fields with the form text. It then asks StorageService to update the copy. The save
 * menu and back handling come unchanged from the parent. The selected owner is also kept in the
 * instance-state Bundle under the supplier key.
 */
package de.obvolio.android.supplier;

import android.os.Bundle;

import de.obvolio.android.R;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;

import timber.log.Timber;

public class SupplierEditActivity extends SupplierCreateActivity {
    public static final String TAG = "SupplierEditActivity";

    /**
     * A separate StorageService from the parent's private one, used here only for the update.
     */
    private StorageService sts = new StorageService(this);

    private Owner selectedOwner;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // persist selected owner in bundle
        outState.putSerializable("de.obvolio.android.supplier", selectedOwner);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The containsKey guard keeps the owner read in onCreate when the Bundle holds no saved
        // one.
        if (savedInstanceState.containsKey("de.obvolio.android.supplier")) {
            selectedOwner = (Owner) savedInstanceState.getSerializable("de.obvolio.android.supplier");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the getters already return bound fields. On recreation the
        // intent is read again, and onRestoreInstanceState then replaces the owner with the saved
        // one when present.
        selectedOwner = CellarUtil.getOwnerFromIntent(getApplicationContext(), getIntent());

        if (selectedOwner != null) {
            getEditTextName().setText(selectedOwner.getName());
            getEditTextEmail().setText(selectedOwner.getEmail());
            getEditTextWebsite().setText(selectedOwner.getWebsite());
            getEditTextPhone().setText(selectedOwner.getPhone());
            getEditTextComment().setText(selectedOwner.getComment());

            getEditTextStreet().setText(selectedOwner.getStreet());
            getEditTextCity().setText(selectedOwner.getCity());
            getEditTextZip().setText(selectedOwner.getZip());
            getEditTextCountry().setText(selectedOwner.getCountry());
        } else {
            // Without an owner there is nothing to edit, so the screen closes before the user can
            // type.
            finish();
        }
    }

    @Override
    public boolean onSave() {
        if ("".equals(getEditTextName().getText().toString())) {
            showToast(R.string.msg_supplier_name_required);
            return false;
        }

        // The form values are written onto a new Owner built from selectedOwner rather than onto
        // selectedOwner itself.
        Owner owner = new Owner(selectedOwner);
        owner.setName(getEditTextName().getText().toString());
        owner.setEmail(getEditTextEmail().getText().toString());
        owner.setWebsite(getEditTextWebsite().getText().toString());
        owner.setPhone(getEditTextPhone().getText().toString());
        owner.setComment(getEditTextComment().getText().toString());

        owner.setStreet(getEditTextStreet().getText().toString());
        owner.setCity(getEditTextCity().getText().toString());
        owner.setZip(getEditTextZip().getText().toString());
        owner.setCountry(getEditTextCountry().getText().toString());

        // The boolean result decides the outcome. On false the form stays open, because the
        // inherited menu handler finishes only when onSave returns true.
        boolean success = sts.updateOwner(owner);

        if (!success) {
            Timber.e("Failed to update owner %s", owner);
            showToast(R.string.msg_supplier_updated_failed, owner.getName());
            return false;
        } else {
            Timber.i("Updated owner %s", owner);
            showToast(R.string.msg_supplier_updated, owner.getName());
        }
        return true;
    }
}
