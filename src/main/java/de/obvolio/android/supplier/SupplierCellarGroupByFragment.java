/*
 * Shows one tab row per supplier cellar that holds storages of the user's default cellar, in
 * natural sort order. Each row carries its storages so that the adapter can count them. A tap
 * hands the row to the listener under "filter_value". The context menu edits the cellar, edits its
 * supplier or opens the delete dialog. That dialog is shown in the child fragment manager with
 * this fragment as its refresh listener, and a refresh re-runs onResume.
 */
package de.obvolio.android.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import de.obvolio.android.EditCellarActivity;
import de.obvolio.android.R;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.fragment.ContextMenuRecyclerView;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.GroupByFragment;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.SupplierCellar;
import de.obvolio.android.util.CellarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SupplierCellarGroupByFragment extends GroupByFragment<SupplierCellar>
        implements DeleteSupplierCellarDialog.OnRefreshListener {

    public static final String TAG = "SupplierCellarGroupByFragment";
    /**
     * Holds the list last returned by onLoadItems; context menu positions index into it, so its
     * order must match the rows shown.
     */
    private List<SupplierCellar> cellars;
    public static final String FRAGMENT_DIALOG_SUPPLIER_CELLAR_TAG = "de.obvolio.android.fragment.dialog_suppliercellar";

    public static SupplierCellarGroupByFragment newInstance() {
        return new SupplierCellarGroupByFragment();
    }

    @Override
    protected GroupByAdapter<SupplierCellar> onCreateAdapter(
            List<SupplierCellar> groupList) {
        return new SupplierCellarGroupByAdapter(groupList);
    }

    @Override
    protected List<SupplierCellar> onLoadItems() {
        cellars = loadSupplierCellars();
        return cellars;
    }

    @Override
    public void onItemClick(SupplierCellar cellar) {
        if (getListener() != null) {
            Bundle args = new Bundle();
            // The receiver finds the chosen supplier cellar under "filter_value".
            args.putSerializable("filter_value", cellar);
            getListener().onFragmentItemClick("de.obvolio.android.show.supplier_cellar", args);
        }
    }

    private List<SupplierCellar> loadSupplierCellars() {
        List<SupplierCellar> cellars = getSupplierCellars();
        // Sorting uses SupplierCellar's natural ordering, which replaces the unspecified key order
        // of the map.
        Collections.sort(cellars);
        return cellars;
    }

    private List<SupplierCellar> getSupplierCellars() {
        DBAdapter db = getDBAdapter();
        // The open and close calls bracket both queries, and the labels identify this caller in
        // the adapter.
        db.open("SupplierCellarGroupByFragment getSupplierCellars");
        Cellar defaultCellar = CellarUtil.getDefaultCellar(getContext());
        // Only the map's keys are used; the counts are ignored and the storages are loaded per
        // supplier cellar below.
        Map<Cellar, Integer> supplierCellars = db.groupStoragesBySupplierCellar(defaultCellar);
        List<SupplierCellar> list = new ArrayList<>();
        for (Cellar supplierCellar : supplierCellars.keySet()) {
            // Wraps the plain Cellar so that it can carry its storages for the summary counts.
            SupplierCellar storageCount = SupplierCellar.of(supplierCellar);
            storageCount.setStorages(db.getStoragesByCellarAndSupplierCellar(defaultCellar, storageCount));
            list.add(storageCount);
        }
        db.close("SupplierCellarGroupByFragment getSupplierCellars");

        return list;
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        this.requireActivity().getMenuInflater().inflate(R.menu.mn_supplier_cellar_list, menu);
        menu.setHeaderIcon(R.drawable.ic_menu_manage);
        menu.setHeaderTitle(R.string.edit_supplier_cellar_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every tab fragment alive is offered the choice; only the tab shown (resumed) owns the menu.
        if (!isResumed()) {
            // Returning false lets the next fragment be offered the selection.
            return false;
        }
        ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) item.getMenuInfo();
        // The row item is a SupplierCellar used as a Cellar, so its id and owner identify what to
        // edit.
        Cellar val = cellars.get(info.position);
        switch (item.getItemId()) {
            case R.id.edit_supplier_cellar:
                Intent intent = new Intent(getActivity(), EditCellarActivity.class);
                intent.putExtra("de.obvolio.android.id", val.getId());
                startActivity(intent);
                return true;
            case R.id.delete_supplier_cellar:
                showDialogDeleteSupplierCellar(val);
                return true;
            case R.id.edit_supplier:
                Intent intent2 = new Intent(getActivity(), SupplierEditActivity.class);
                // Edit supplier opens the owner's record, not the cellar's.
                intent2.putExtra("de.obvolio.android.id", val.getOwner().getId());
                startActivity(intent2);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void showDialogDeleteSupplierCellar(Cellar cellar) {
        if (getActivity() != null) {
            // The child manager makes this fragment the dialog's parent, so a recreated dialog
            // finds its refresh listener again.
            FragmentManager fragmentManager = getChildFragmentManager();
            // Create and show the dialog.
            DeleteSupplierCellarDialog newFragment = DeleteSupplierCellarDialog.newInstance(cellar);
            // Covers the first show, before any recreation has happened.
            newFragment.setOnRefreshListener(this);
            newFragment.show(fragmentManager, FRAGMENT_DIALOG_SUPPLIER_CELLAR_TAG);
        }
    }

    @Override
    public void onRefreshSupplierCellarList() {
        // Calls onResume directly so that the list is rebuilt after a deletion.
        onResume();
    }

    @Override
    protected boolean hasContextMenu() {
        return true;
    }
}
