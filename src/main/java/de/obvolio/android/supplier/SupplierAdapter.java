/*
 * Lists owners by name in a RecyclerView, reading rows straight from the list passed in, which is
 * held by reference. Each row registers itself as a context-menu listener whose handler only logs.
 */
package de.obvolio.android.supplier;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.R;
import de.obvolio.android.model.Owner;

import java.util.List;

import timber.log.Timber;

public class SupplierAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created lazily from the context of the first parent and reused for every later row.
     */
    private LayoutInflater layoutInflater;

    private final List<Owner> ownerList;

    public SupplierAdapter(List<Owner> ownerList) {
        this.ownerList = ownerList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = getLayoutInflater(parent.getContext()).
                inflate(R.layout.supplier_item, parent, false);
        return new SupplierViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Owner owner = ownerList.get(position);
        // A null owner leaves the row untouched, so a recycled row keeps whatever name was last
        // bound to it.
        if (owner != null) {
            SupplierViewHolder itemHolder = (SupplierViewHolder) holder;
            itemHolder.supplierName.setText(owner.getName());
        }
    }

    /**
     * Positions outside 0..getItemCount()-1 throw IndexOutOfBoundsException from the list.
     */
    public Owner getItem(int position) {
        return ownerList.get(position);
    }

    @Override
    public int getItemCount() {
        return ownerList.size();
    }

    private LayoutInflater getLayoutInflater(Context ctx) {
        if (this.layoutInflater == null) {
            this.layoutInflater = LayoutInflater.from(ctx);
        }
        return this.layoutInflater;
    }

    private class SupplierViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        TextView supplierName;

        public SupplierViewHolder(View view) {
            super(view);
            supplierName = view.findViewById(R.id.supplier_name);
            // Registering the listener lets a long press open a context menu on the row.
            view.setOnCreateContextMenuListener(this);
        }

        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            Timber.d("onCreateContextMenu: menu: %s, menuInfo: %s", menu, menuInfo);
        }
    }
}
