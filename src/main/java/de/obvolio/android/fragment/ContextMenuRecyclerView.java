/*
 * A RecyclerView that remembers the adapter position and item id of a long-pressed child, so
 * context menu handlers can read them through getContextMenuInfo. It also switches a separate
 * empty view against itself when its adapter reports a full data change. setAdapter moves a single
 * observer from the old adapter to the new one. Only onChanged is overridden, so item-range
 * notifications such as insertions or removals leave the empty view as it was.
 */
package de.obvolio.android.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ContextMenuRecyclerView extends RecyclerView {
    private View mEmptyView;
    /**
     * Set just before the menu opens and never cleared, so it always describes the most recent
     * long press.
     */
    private RecyclerViewContextMenuInfo mContextMenuInfo;
    private AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }
    };

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        // NO_POSITION (-1) comes back when the child has no adapter position, for example while a
        // layout is pending; then no menu is shown.
        final int longPressPosition = getChildAdapterPosition(originalView);
        if (longPressPosition >= 0) {
            // Without stable ids in the adapter this id is NO_ID, and handlers must rely on the
            // position instead.
            final long longPressId = getAdapter().getItemId(longPressPosition);
            mContextMenuInfo = new RecyclerViewContextMenuInfo(longPressPosition, longPressId);
            return super.showContextMenuForChild(originalView);
        }
        return false;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setEmptyView(View emptyView) {
        // Only stores the view; visibility is first set on the next onChanged from the adapter.
        mEmptyView = emptyView;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregister before super swaps adapters, so changes in the old adapter no longer switch
        // visibility here.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mDataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        super.setAdapter(adapter);
    }

    private void updateEmptyView() {
        if (mEmptyView != null && getAdapter() != null) {
            // Example: 0 items shows the empty view and hides the list; 3 items does the opposite.
            final boolean emptyViewVisible = getAdapter().getItemCount() < 1;
            mEmptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public final int position;
        public final long id;

        public RecyclerViewContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }
    }
}
