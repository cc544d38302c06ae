/*
 * Keeps direct references to the child views of one storage row so binding does not search the
 * layout each time. newInstance wraps an already inflated row and looks every child up once;
 * RecyclerStorageAdapter then writes these package-private fields directly. The holder registers
 * itself as the row's context-menu listener, but onCreateContextMenu only logs and adds no items.
 */
package de.obvolio.android.storage;

import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.R;

import timber.log.Timber;

public class RecyclerStorageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    
    /**
     * Package-private so the adapter in the same package reads them directly. fillTextItem skips a
     * null view, but other bind steps call methods on these fields, so their ids must exist in
     * storage_list.
     */
    TextView name;
    ImageView image;
    ImageView imageBack;
    TextView country;
    TextView producer;
    TextView appellation;
    TextView note;
    TextView type;
    TextView supplier;
    TextView itemCount;
    TextView price;
    TextView alcoholStrength;
    TextView sugar;
    TextView acidity;
    TextView volume;
    RatingBar rating;
    TextView maxAgeDate;
    ImageView favourite;
    TextView location;
    
    public RecyclerStorageViewHolder(View itemView) {
        super(itemView);
        // Registering here makes a long press on the row call onCreateContextMenu.
        itemView.setOnCreateContextMenuListener(this);
    }

    public static RecyclerStorageViewHolder newInstance(View itemView) {
        // Use this factory rather than the bare constructor, which leaves every view field null.
        RecyclerStorageViewHolder holder = new RecyclerStorageViewHolder(itemView);
        holder.name = itemView.findViewById(R.id.name);
        holder.image = itemView.findViewById(R.id.image);
        holder.imageBack = itemView.findViewById(R.id.image_back);
        holder.country = itemView.findViewById(R.id.country);
        holder.producer = itemView.findViewById(R.id.producer);
        holder.appellation = itemView.findViewById(R.id.appellation);
        holder.note = itemView.findViewById(R.id.note);
        holder.type = itemView.findViewById(R.id.type);
        holder.supplier = itemView.findViewById(R.id.supplier_name);
        holder.itemCount = itemView.findViewById(R.id.item_count);
        holder.price = itemView.findViewById(R.id.price);
        holder.alcoholStrength = itemView.findViewById(R.id.alcohol_strength);
        holder.sugar = itemView.findViewById(R.id.sugar);
        holder.acidity = itemView.findViewById(R.id.acidity);
        holder.volume = itemView.findViewById(R.id.volume);
        holder.rating = itemView.findViewById(R.id.rating);
        holder.maxAgeDate = itemView.findViewById(R.id.max_age_date);
        holder.favourite = itemView.findViewById(R.id.small_favourite);
        holder.location = itemView.findViewById(R.id.location);
        return holder;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Timber.d("onCreateContextMenu: menu: %s, menuInfo: %s", menu, menuInfo);
    }
    
}
