/*
 * Hosts a supplier list to pick from and a button that opens the create form. Each onResume
 * reloads all owners from StorageService and replaces the list fragment, so a supplier created
 * through the button shows up on return. A row tap comes back through onSupplierClick, which sets
 * the result and finishes.
 */
package de.obvolio.android.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.obvolio.android.BasicActivity;
import de.obvolio.android.R;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageService;

import java.util.List;

/**
 * Lets the user pick a supplier and returns it as RESULT_OK, with the owner under the
 * "de.obvolio.android.supplier" extra.
 */
public class SupplierSelectActivity extends BasicActivity implements View.OnClickListener, SupplierSelectFragment.OnSupplierSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_supplier_select);

        initFab();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // show list fragment with all suppliers
        SupplierSelectFragment cellarFragment = SupplierSelectFragment.newInstance(loadSupplierList());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fl_supplier_list, cellarFragment, "supplier_list");
        transaction.commit();
    }

    private List<Owner> loadSupplierList() {
        StorageService sts = new StorageService(this);
        // A short-lived StorageService built with this activity as context, used only for this
        // read.
        return sts.getAllOwners();
    }

    private void initFab() {
        FloatingActionButton fab = findViewById(R.id.fab);
        // The layout may lack the button; then no click listener is set and only picking is
        // possible.
        if (fab != null) {
            fab.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            // Started without asking for a result; the new supplier reaches the list through the
            // reload in onResume.
            Intent detailIntent = new Intent(this, SupplierCreateActivity.class);
            startActivity(detailIntent);
        }
    }

    @Override
    public void onSupplierClick(Owner item) {
        Intent result = new Intent();
        result.putExtra("de.obvolio.android.supplier", item);
        // The chosen owner is returned with RESULT_OK and the activity closes immediately, so only
        // one supplier can be picked per launch.
        setResult(RESULT_OK, result);
        finish();
    }
}
