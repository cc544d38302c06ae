/*
 * Lists suppliers grouped with the cellar storages they supplied, and offers edit and delete for
 * each supplier through a context menu. onLoadItems builds the groups. It loads every storage and
 * every active owner with a name, then attaches each storage to the owner of its supplier cellar.
 * An owner missing from the active list is added as a copy, and the result is sorted. The same
 * list is kept in owners so context-menu positions map back to an owner. A tap hands the owner to
 * the host as a filter. Delete opens a dialog whose refresh callback calls onResume.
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

public class SupplierGroupByFragment extends GroupByFragment<Owner> implements DeleteSupplierDialog.OnRefreshListener {
    public static final String TAG = "SupplierGroupByFragment";

    public static final String FRAGMENT_DIALOG_SUPPLIER_TAG = "de.obvolio.android.fragment.dialog_supplier";

    /**
     * The list returned by the last load. onContextItemSelected indexes it by the clicked row
     * position, so it has to match the rows the adapter shows.
     */
    private List<Owner> owners;

    public static SupplierGroupByFragment newInstance() {
        return new SupplierGroupByFragment();
    }

    @Override
    protected GroupByAdapter<Owner> onCreateAdapter(List<Owner> items) {
        return new SupplierGroupAdapter(items);
    }

    @Override
    protected List<Owner> onLoadItems() {
        owners = loadSuppliers();
        return owners;
    }

    @Override
    public void onItemClick(Owner item) {
        if (getListener() != null) {
            Bundle bundle = new Bundle();
            // The owner travels as a Serializable under filter_value with the show-supplier key.
            // Without a listener the tap does nothing.
            bundle.putSerializable("filter_value", item);
            getListener().onFragmentItemClick("de.obvolio.android.show.supplier", bundle);
        }
    }

    private List<Owner> loadSuppliers() {
        // get all owner that have cellar storage
        // and create groups
        // by supplier cellar
        List<CellarStorage> cellarStorages = getCellarStorages("SupplierGroupByFragment loadSuppliers");
        List<Owner> owners = getOwners("SupplierGroupByFragment getOwners");
        for (CellarStorage cellarStorage : cellarStorages) {

            // Returns the active owner instance when the supplier cellar's owner is in the list,
            // or else the owner object stored in the cellar.
            Owner owner = lookupSupplierForCellar(owners, cellarStorage.getSupplierCellar());
            // make sure to use the instance of owner already found to avoid double entries
            if (owners.contains(owner)) {
                owner.addCellarStorage(cellarStorage);
            } else {
                Owner newOwner = new Owner(owner);
                owners.add(newOwner);
                newOwner.addCellarStorage(cellarStorage);
            }
        }
        // Sorts by Owner's natural ordering after all storages are attached, so the display order
        // does not depend on the order storages were read.
        Collections.sort(owners);
        return owners;
    }

    private Owner lookupSupplierForCellar(List<Owner> owners, Cellar supplierCellar) {
        // indexOf compares with Owner.equals, so matching depends on how Owner defines equality,
        // not on object identity.
        int idx = owners.indexOf(supplierCellar.getOwner());
        // if owner gone (deleted) use the owner kept in supplier-cellar instead
        if (idx == -1) {
            return supplierCellar.getOwner();
        } else {
            return owners.get(idx);
        }
    }

    public List<Owner> getOwners(String source) {
        DBAdapter dbAdapter = getDBAdapter();
        // load only active owners with actual data
        dbAdapter.open(source);
        // Skips owners flagged deleted and owners with an empty name. The empty string is bound to
        // the placeholder rather than written into the clause.
        List<Owner> owners = dbAdapter.getAllOwners("deleted=0 AND name!=?", new String[]{""});
        dbAdapter.close(source);
        return owners;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.mn_supplier_list, menu);

        menu.setHeaderIcon(R.drawable.ic_menu_manage);
        menu.setHeaderTitle(R.string.edit_supplier_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every tab fragment alive is offered the choice; only the tab shown (resumed) owns the menu.
        if (!isResumed()) {
            return false;
        }
        final ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) item.getMenuInfo();
        // The menu info carries the adapter position of the long-pressed row, which is looked up
        // in the list from the last load.
        Owner owner = owners.get(info.position);

        int itemId = item.getItemId();
        if (itemId == R.id.edit_supplier) {
            Intent detailIntent = new Intent(getActivity(), SupplierEditActivity.class);
            // Only the owner id is passed; SupplierEditActivity resolves the owner from the intent
            // itself.
            detailIntent.putExtra("de.obvolio.android.id", owner.getId());
            startActivity(detailIntent);
            return true;
        } else if (itemId == R.id.delete_supplier) {
            showDialogDeleteSupplier(owner);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private void showDialogDeleteSupplier(Owner owner) {
        if (getActivity() != null) {
            // Uses the child fragment manager so the dialog belongs to this fragment, which also
            // registers itself to be told when a supplier was deleted.
            FragmentManager fm = getChildFragmentManager();
            DeleteSupplierDialog dialog = DeleteSupplierDialog.newInstance(owner);
            dialog.setOnRefreshListener(this);
            dialog.show(fm, FRAGMENT_DIALOG_SUPPLIER_TAG);
        }
    }

    @Override
    public void onRefreshSupplierList() {
        // trigger loading and refresh of list even if no visible
        onResume();
    }

    @Override
    protected boolean hasContextMenu() {
        return true;
    }
}
