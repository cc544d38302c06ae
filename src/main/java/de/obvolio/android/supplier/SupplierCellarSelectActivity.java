/*
 * Lets the user pick a supplier cellar and returns it to the caller. Each resume reloads every
 * supplier cellar, appends Cellar.NONE and replaces the list fragment. Because of that, a cellar
 * created through the FAB appears once this screen resumes. A pick ends the activity with
 * RESULT_OK and the cellar as an extra.
 */
package de.obvolio.android.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.obvolio.android.BasicActivity;
import de.obvolio.android.R;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.storage.StorageService;

import java.util.List;

public class SupplierCellarSelectActivity extends BasicActivity implements View.OnClickListener,
        SupplierCellarSelectFragment.OnSupplierCellarSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_cellar_select);

        initFab();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Replacing the fragment on every resume, rather than only in onCreate, keeps the list
        // current after returning from the create screen.
        SupplierCellarSelectFragment fragment =
                SupplierCellarSelectFragment.newInstance(loadSupplierCellarList());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_supplier_cellar_list, fragment, "supplier_cellar_list");
        ft.commit();
    }

    private List<Cellar> loadSupplierCellarList() {
        List<Cellar> supplierCellarList =
                new StorageService(this).getAllSupplierCellars();
        // NONE is the last row, so picking it returns Cellar.NONE rather than a stored cellar.
        supplierCellarList.add(Cellar.NONE);
        return supplierCellarList;
    }

    private void initFab() {
        FloatingActionButton fab = this.findViewById(R.id.fab);
        // The null check lets the activity work with a layout that has no FAB.
        if (fab != null) {
            fab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.fab) {
            return;
        }
        // No result is expected back; the new cellar shows up through the reload in onResume.
        startActivity(new Intent(this, SupplierCellarCreateActivity.class));
    }

    @Override
    public void onSupplierCellarClick(Cellar supplierCellar) {
        Intent data = new Intent();
        // The caller reads the selection under this key once it gets RESULT_OK.
        data.putExtra("de.obvolio.android.supplier_cellar", supplierCellar);
        setResult(RESULT_OK, data);
        finish();
    }
}
