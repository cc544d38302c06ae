/*
 * Shows a list of cellars and reports the one the user taps to the hosting context. newInstance
 * stores the list in a field, and the arguments Bundle stays empty. onAttach binds the host as the
 * callback, onCreate wraps the list in an adapter, and onCreateView attaches that adapter and the
 * click handlers to the RecyclerView. A short click forwards the cellar to the host. A long click
 * only logs it. Both record the cellar in selectedItem.
 */
package de.obvolio.android.supplier;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.ItemClickSupport;
import de.obvolio.android.model.Cellar;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SupplierCellarSelectFragment extends Fragment {

    /**
     * Starts as an empty list so the adapter built in onCreate has a list to wrap even when
     * newInstance received null.
     */
    private List<Cellar> supplierCellarList = new ArrayList<>();

    private SupplierCellarAdapter supplierCellarAdapter;
    private OnSupplierCellarSelectedListener listener;

    private Cellar selectedItem;

    /**
     * The list goes straight into the field rather than into the Bundle, so it must be set here,
     * before onCreate builds the adapter from it.
     */
    public static SupplierCellarSelectFragment newInstance(List<Cellar> supplierCellarList) {
        Bundle args = new Bundle();
        SupplierCellarSelectFragment fragment = new SupplierCellarSelectFragment();
        fragment.setSupplierCellarList(supplierCellarList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the callback. Any other host is logged and gets a
            // ClassCastException that names its class, so the fragment never runs without a
            // listener.
            listener = (OnSupplierCellarSelectedListener) context;
        } catch (ClassCastException e) {
            Timber.e(context.getClass().getName() + " must implement OnSupplierCellarSelectedListener: " + e);
            throw new ClassCastException(context.getClass().getName() + " must implement OnSupplierCellarSelectedListener: " + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per instance from whatever list the field holds at this point.
        // A list set later replaces the field but is not passed to this adapter.
        supplierCellarAdapter = new SupplierCellarAdapter(supplierCellarList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_supplier_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = root.findViewById(R.id.list);
        // A LinearLayoutManager with no orientation argument lays the rows out as a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(supplierCellarAdapter);

        // Handle onClick events
        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // The clicked position is resolved through the adapter, so the cellar is
                        // the one drawn in that row.
                        selectedItem = supplierCellarAdapter.getItem(position);
                        onItemClick(selectedItem);
                    }
                })
                .setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                        selectedItem = supplierCellarAdapter.getItem(position);
                        onItemLongClick(selectedItem);
                    }
                });
        return root;
    }

    private void onItemLongClick(Cellar item) {
        Timber.d("onItemLongClick with supplierCellar: %s", item);
    }

    private void onItemClick(Cellar item) {
        // Relies on the listener bound in onAttach, so it only works while the fragment is
        // attached.
        listener.onSupplierCellarClick(item);
    }

    protected void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    public List<Cellar> getSupplierCellarList() {
        return supplierCellarList;
    }

    public void setSupplierCellarList(List<Cellar> supplierCellarList) {
        // A null list is ignored and the previous list is kept, which at first is the empty one.
        if (supplierCellarList != null) {
            this.supplierCellarList = supplierCellarList;
        }
    }

    /**
     * Implemented by the host activity, which decides what choosing a cellar means.
     */
    public interface OnSupplierCellarSelectedListener {
        void onSupplierCellarClick(Cellar item);
    }
}
