/*
 * Reuses the new-cellar screen to create a supplier cellar. It hides the cellar type fields and
 * shows the supplier fields instead. Saving checks that a name was entered and a real owner was
 * picked, then builds a COMMERCIAL cellar and stores it through StorageService.
 */
package de.obvolio.android.supplier;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import de.obvolio.android.NewCellarActivity;
import de.obvolio.android.R;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageService;

import timber.log.Timber;

public class SupplierCellarCreateActivity extends NewCellarActivity {

    public static final String TAG = "SupplierCellarCreateActivity";
    /**
     * The service is constructed with this activity during instance creation, before onCreate
     * runs.
     */
    private StorageService storageService = new StorageService(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.findViewById(R.id.cellar_type_label).setVisibility(View.GONE);
        this.findViewById(R.id.cellar_type).setVisibility(View.GONE);
        this.getTextSupplierLabel().setVisibility(View.VISIBLE);
        this.getTextSupplier().setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onSaveCellar() {
        if (TextUtils.isEmpty(getEditName().getText().toString())) {
            showToast(R.string.msg_cellar_name_required);
            return false;
        } else if (getOwner() == null || getOwner().equals(Owner.NONE)) {
            showToast(R.string.msg_cellar_supplier_required);
            return false;
        } else {
            Cellar cellar = new Cellar();
            cellar.setName(getEditName().getText().toString());
            cellar.setOwner(getOwner());
            // The type is fixed here because its picker is hidden in onCreate.
            cellar.setType(Cellar.CellarType.COMMERCIAL);
            Cellar createdCellar = storageService.createSupplierCellar(cellar);
            if (createdCellar != null) {
                Timber.i("Created supplier cellar %s", createdCellar);
                showToast(R.string.msg_supplier_cellar_created, cellar.getName());
                return true;
            } else {
                Timber.e("Failed to create supplier cellar %s", cellar);
                return false;
            }
        }
    }
}
