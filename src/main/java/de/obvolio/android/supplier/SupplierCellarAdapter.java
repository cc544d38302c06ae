/*
 * Shows supplier cellars in the shared groupby_item layout, with the cellar name in the group line
 * and its owner's name in the summary line. An empty name of either kind is shown as a localized
 * placeholder. That placeholder is read when a holder is created, before any row is bound.
 */
package de.obvolio.android.supplier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.R;
import de.obvolio.android.model.Cellar;

import java.util.List;

public class SupplierCellarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * Filled in onCreateViewHolder; RecyclerView creates a holder before binding it, so the
     * substitutions below always see this text.
     */
    private String emptyValue;

    private final List<Cellar> supplierCellarList;

    public SupplierCellarAdapter(List<Cellar> supplierCellarList) {
        this.supplierCellarList = supplierCellarList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        this.emptyValue = ctx.getText(R.string.report_empty_value).toString();
        View view = getLayoutInflater(ctx).inflate(R.layout.groupby_item, parent, false);
        return new SupplierViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Cellar supplierCellar = supplierCellarList.get(position);
        if (supplierCellar != null) {
            SupplierViewHolder itemHolder = (SupplierViewHolder) holder;
            itemHolder.name.setText(makeSupplierCellarName(supplierCellar));
            itemHolder.summary.setText(makeSupplierCellarOwnerName(supplierCellar));
        }
    }

    private String makeSupplierCellarName(Cellar supplierCellar) {
        String value = supplierCellar.getName();
        // Only the empty string is replaced, and a null name is passed through unchanged.
        if ("".equals(value)) {
            return this.emptyValue;
        }
        return value;
    }

    private String makeSupplierCellarOwnerName(Cellar supplierCellar) {
        // Every cellar in the list needs a non-null owner, or this line throws.
        String value = supplierCellar.getOwner().getName();
        if ("".equals(value)) {
            return this.emptyValue;
        }
        return value;
    }

    /**
     * Gives callers, such as a context menu handler, the cellar at an adapter position.
     */
    public Cellar getItem(int position) {
        return supplierCellarList.get(position);
    }

    @Override
    public int getItemCount() {
        return supplierCellarList.size();
    }

    private LayoutInflater getLayoutInflater(Context ctx) {
        if (this.layoutInflater == null) {
            this.layoutInflater = LayoutInflater.from(ctx);
        }
        return this.layoutInflater;
    }

    private class SupplierViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView summary;

        public SupplierViewHolder(View view) {
            super(view);
            // The ids group and summary come from groupby_item, which this adapter shares with the
            // group-by lists.
            name = view.findViewById(R.id.group);
            summary = view.findViewById(R.id.summary);
        }
    }
}
