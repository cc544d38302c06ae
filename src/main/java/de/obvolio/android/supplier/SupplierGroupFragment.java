/*
 * Builds and shows the list of suppliers, meaning owners together with the cellar storages whose
 * supplier cellar belongs to them, and offers a context menu to edit or delete one. onLoadItems
 * calls loadSuppliers, which reads storages and non-deleted owners from the database, attaches
 * each storage to its supplier's owner, appends any owner missing from that query and sorts the
 * result. That list is kept in the owners field, and the context menu looks up the chosen supplier
 * in it by row position, so the rows must appear in this list's order. Deletion runs through
 * DeleteSupplierDialog, whose refresh callback calls onResume.
 */
package de.obvolio.android.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import de.obvolio.android.R;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.fragment.ContextMenuRecyclerView;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.GroupByFragment;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;

import java.util.Collections;
import java.util.List;

/**
 * A fragment representing list of supplier links
 *
 */
public class SupplierGroupFragment extends GroupByFragment<Owner>
        implements DeleteSupplierDialog.OnRefreshListener {

    public static final String TAG = "SupplierGroupFragment";

    /**
     * Tag under which the delete dialog is shown in the child fragment manager.
     */
    public static final String FRAGMENT_DIALOG_SUPPLIER_TAG = "de.obvolio.android.fragment.dialog_supplier";
    /**
     * Null until onLoadItems first runs and replaced on every reload. onContextItemSelected
     * indexes it by adapter position.
     */
    private List<Owner> owners;

    /**
     * Creates a new instance of this fragment.
     *
     * @return The new instance
     */
    public static SupplierGroupFragment newInstance() {

        SupplierGroupFragment fragment = new SupplierGroupFragment();
        return fragment;
    }

    /**
     * Default constructor, needed by the fragment framework
     */
    public SupplierGroupFragment() {

        super();
    }

    //================================================================================
    // GROUP BY - Methods (abstract)
    //================================================================================

    @Override
    protected GroupByAdapter<Owner> onCreateAdapter(List<Owner> items) {

        SupplierGroupAdapter adapter = new SupplierGroupAdapter(items);
        return adapter;
    }

    @Override
    protected List<Owner> onLoadItems() {

        // Keeps the loaded list in the field as well as returning it, so the context menu can map
        // a row position back to an Owner.
        owners = loadSuppliers();
        return owners;
    }

    @Override
    public void onItemClick(Owner supplier) {

        // Clicks are dropped when no listener is attached. Otherwise the clicked owner is passed
        // as a Serializable under "filter_value".
        if (getListener() != null) {

            Bundle arguments = new Bundle();
            arguments.putSerializable("filter_value", supplier);
            getListener().onFragmentItemClick("de.obvolio.android.show.supplier", arguments);
        }
    }

    /**
     * For each storage, finds the owner of its supplier cellar. If that owner is already in the
     * list, the storage is added to that same instance. Otherwise a copy is appended and gets the
     * storage. Later storages with the same owner then find the copy through indexOf, which relies
     * on Owner equality, so one owner never gets two entries.
     */
    private List<Owner> loadSuppliers() {

        List<CellarStorage> storages = getCellarStorages("SupplierGroupFragment loadSuppliers");
        List<Owner> owners = getOwners("SupplierGroupFragment getOwners");

        for (CellarStorage storage : storages) {
            Owner onwer = lookupSupplierForCellar(owners, storage.getSupplierCellar());
            if (owners.contains(onwer)) {
                onwer.addCellarStorage(storage);
            } else {
                Owner cloned = new Owner(onwer);
                owners.add(cloned);
                cloned.addCellarStorage(storage);
            }
        }
        // Uses Owner's natural ordering, so the row order depends on Owner.compareTo.
        Collections.sort(owners);
        return owners;
    }

    private Owner lookupSupplierForCellar(List<Owner> owners, Cellar cellar) {

        Owner supplier;

        // Falls back to the cellar's own Owner object when no equal owner is in the list. The
        // caller then copies it rather than adding that object itself.
        int idxOfSupplier = owners.indexOf(cellar.getOwner());
        if (idxOfSupplier == -1) {
            supplier = cellar.getOwner();
        } else {
            supplier = owners.get(idxOfSupplier);
        }
        return supplier;
    }

    //================================================================================
    // DATABASE - Methods
    //================================================================================

    public List<Owner> getOwners(String activity) {

        List<Owner> owners;

        // Opens the adapter for just this query and closes it again. The name bound to "name!=?"
        // is the empty string, so owners with an empty name are left out along with deleted ones.
        DBAdapter dbAdapter = getDBAdapter();
        dbAdapter.open(activity);
        String whereClause = "deleted=0 AND name!=?";
        String[] whereParams = new String[] {""};

        owners = dbAdapter.getAllOwners(whereClause, whereParams);
        dbAdapter.close(activity);
        return owners;
    }

    //================================================================================
    // CONTEXT MENU - Methods
    //================================================================================

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.mn_supplier_list, menu);
        menu.setHeaderIcon(R.drawable.ic_menu_manage);
        menu.setHeaderTitle(R.string.edit_supplier_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.position is the row's adapter position and is used directly as an index into
        // owners.
        ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) item.getMenuInfo();

        Owner supplier = owners.get(info.position);

        switch (item.getItemId()) {
            case R.id.edit_supplier:

                Intent editSupplierIntent = new Intent(getActivity(), SupplierEditActivity.class);
                // The edit screen receives only the supplier's id, not the object.
                editSupplierIntent.putExtra("de.obvolio.android.id", supplier.getId());
                startActivity(editSupplierIntent);
                return true;
            case R.id.delete_supplier:

                showDialogDeleteSupplier(supplier);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected boolean hasContextMenu() {
        return true;
    }

    private void showDialogDeleteSupplier(Owner supplier) {

        // Skips the dialog when the fragment is not attached to an activity.
        if (getActivity() != null) {

            FragmentManager fm = getChildFragmentManager();
            DeleteSupplierDialog deleteSupplierDialog = DeleteSupplierDialog.newInstance(supplier);
            deleteSupplierDialog.setOnRefreshListener(this);
            deleteSupplierDialog.show(fm, FRAGMENT_DIALOG_SUPPLIER_TAG);
        }
    }

    /**
     * Reloads by calling the fragment's own onResume, so it depends on onResume reloading the
     * items.
     */
    @Override
    public void onRefreshSupplierList() {
        // reload the supplier list
        onResume();
   }
}
