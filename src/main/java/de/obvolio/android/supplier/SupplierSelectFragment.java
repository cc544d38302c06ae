/*
 * Shows owners in a list and reports the one the user taps to the host, which must implement
 * OnSupplierSelectedListener. newInstance stores the list in a field, and the arguments Bundle
 * stays empty. onAttach binds the host as callback, onCreate builds the adapter from the list, and
 * onCreateView attaches the adapter and click handlers to the RecyclerView. A short click forwards
 * the owner to the host, and a long click only logs it.
 */
package de.obvolio.android.supplier;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.BasicFragment;
import de.obvolio.android.fragment.ItemClickSupport;
import de.obvolio.android.model.Owner;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SupplierSelectFragment extends BasicFragment {

    /**
     * Begins empty so the adapter always has a list, even when newInstance was given null.
     */
    private List<Owner> ownerList = new ArrayList<>();

    private SupplierAdapter supplierAdapter;
    private OnSupplierSelectedListener listener;

    private Owner selectedItem;

    /**
     * The owners are set on the instance directly, so they must be in place before onCreate builds
     * the adapter.
     */
    public static SupplierSelectFragment newInstance(List<Owner> ownerList) {
        Bundle args = new Bundle();
        SupplierSelectFragment fragment = new SupplierSelectFragment();
        fragment.setOwnerList(ownerList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast enforces the callback contract. A host without the interface is logged and
            // rejected with a ClassCastException naming its class.
            listener = (OnSupplierSelectedListener) context;
        } catch (ClassCastException e) {
            Timber.e(context.getClass().getName() + " must implement OnSupplierSelectedListener: " + e);
            throw new ClassCastException(context.getClass().getName() + " must implement OnSupplierSelectedListener: " + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance from the list the field holds now. A list set after
        // this replaces the field but is not passed to this adapter.
        supplierAdapter = new SupplierAdapter(ownerList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_supplier_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = root.findViewById(R.id.list);
        // A vertical linear list, since no orientation is passed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(supplierAdapter);

        // Handle onClick events
        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // The position reported by the click support is resolved through the
                        // adapter, so the owner is the one shown in that row.
                        selectedItem = supplierAdapter.getItem(position);
                        onItemClick(selectedItem);
                    }
                })
                .setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                        selectedItem = supplierAdapter.getItem(position);
                        onItemLongClick(selectedItem);
                    }
                });
        return root;
    }

    private void onItemLongClick(Owner item) {
        // Long clicks select nothing for the host; they only log the owner.
        Timber.d("long click on item with owner: %s", item);
    }

    private void onItemClick(Owner item) {
        // Depends on the listener bound in onAttach, so clicks are only handled while the fragment
        // is attached.
        listener.onSupplierClick(item);
    }

    public List<Owner> getOwnerList() {
        return ownerList;
    }

    public void setOwnerList(List<Owner> ownerList) {
        // Null input is ignored and the current list, initially empty, is kept.
        if (ownerList != null) {
            this.ownerList = ownerList;
        }
    }

    public interface OnSupplierSelectedListener {
        void onSupplierClick(Owner item);
    }
}
