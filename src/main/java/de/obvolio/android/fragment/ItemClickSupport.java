package de.obvolio.android.fragment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.R;

/**
 * Adds item click and long-click listeners to a RecyclerView. One instance per RecyclerView is
 * kept as the view's tag, so repeated addTo calls share it. A long click without a listener is not
 * consumed, so an item's context menu still opens.
 */
public class ItemClickSupport {

    /**
     * Called when an item is clicked.
     */
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    /**
     * Called when an item is long-clicked; the long click is then consumed.
     */
    public interface OnItemLongClickListener {
        void onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private final View.OnClickListener mOnClickListener = v -> {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClicked(mRecyclerView, mRecyclerView.getChildAdapterPosition(v), v);
        }
    };

    private final View.OnLongClickListener mOnLongClickListener = v -> {
        if (mOnItemLongClickListener == null) {
            return false;
        }
        mOnItemLongClickListener.onItemLongClicked(mRecyclerView, mRecyclerView.getChildAdapterPosition(v), v);
        return true;
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(mOnClickListener);
                view.setOnLongClickListener(mOnLongClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    /**
     * Returns the support of a RecyclerView, creating it on the first call.
     *
     * @param view the RecyclerView whose items get the listeners
     * @return the support attached to view
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Sets the item click listener.
     *
     * @param listener the listener
     * @return this support, for chaining
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    /**
     * Sets the item long-click listener.
     *
     * @param listener the listener
     * @return this support, for chaining
     */
    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        return this;
    }
}
