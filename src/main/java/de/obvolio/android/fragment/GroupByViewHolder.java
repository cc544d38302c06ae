/*
 * Holds the group and summary TextViews of one row and registers itself as the row's context menu
 * creator, so a long press on the row can open a menu. Its onCreateContextMenu only logs and adds
 * no items. Create instances through newInstance, which looks up both views; the constructor alone
 * leaves them null.
 */
package de.obvolio.android.fragment;

import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.R;

import timber.log.Timber;

public class GroupByViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    public TextView group;
    public TextView summary;

    public GroupByViewHolder(final View v) {
        super(v);
        // This also makes the view long-clickable, so a long press reaches the parent's
        // showContextMenuForChild.
        v.setOnCreateContextMenuListener(this);
    }

    public static GroupByViewHolder newInstance(final View parent) {
        final GroupByViewHolder holder = new GroupByViewHolder(parent);
        holder.group = parent.findViewById(R.id.group);
        holder.summary = parent.findViewById(R.id.summary);
        return holder;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        Timber.d("onCreateContextMenu: menu: %s, menuInfo: %s", menu, menuInfo);
    }

    public void setGroup(final CharSequence text) {
        group.setText(text);
    }

    public void setSummary(final CharSequence text) {
        summary.setText(text);
    }
}
