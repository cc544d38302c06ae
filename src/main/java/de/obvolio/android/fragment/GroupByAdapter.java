/*
 * Keeps its own copy of a list of elements and binds each one into a two-text row made of a group
 * and a summary. Subclasses supply both texts through onMakeGroup and onMakeSummary, which also
 * receive the target TextView. set replaces the copy and triggers a full refresh only when the
 * contents differ by List.equals. The Context is taken from the parent in onCreateViewHolder, so
 * getContext and getEmptyGroup need at least one view holder created first.
 */
package de.obvolio.android.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class GroupByAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A private copy, so later changes to the caller's list stay invisible until set is called.
     */
    private final List<T> mList = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * A null list gives an empty adapter.
     */
    public GroupByAdapter(final List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    protected abstract CharSequence onMakeGroup(final TextView textView, final T t);

    protected abstract CharSequence onMakeSummary(final TextView textView, final T t);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        this.context = parent.getContext();
        View v = getLayoutInflater(this.context).inflate(R.layout.groupby_item, parent, false);
        return GroupByViewHolder.newInstance(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final T item = getItem(position);
        // A null element skips binding, so a recycled holder keeps the texts of its previous row.
        if (item == null) {
            return;
        }
        final TextView group = ((GroupByViewHolder) holder).group;
        final TextView summary = ((GroupByViewHolder) holder).summary;
        ((GroupByViewHolder) holder).setGroup(onMakeGroup(group, item));
        ((GroupByViewHolder) holder).setSummary(onMakeSummary(summary, item));
    }

    public T getItem(final int index) {
        return mList.get(index);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void close() {
        Timber.d("close called - UNEXPECTED");
    }

    public void set(final List<T> list) {
        // A null list keeps the current contents and sends no notification.
        if (list == null) {
            return;
        }
        // equals compares elements pairwise in order, so the same elements in a different order
        // still count as a change.
        if (mList.equals(list)) {
            Timber.d("mList already contains list - skip notifyDataSetChanged() - GOOD!");
            return;
        }
        Timber.d("mList (%d elements) differs from list (%d elements) - notifyDataSetChanged() called - NOT SO GOOD!", mList.size(), list.size());

        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    private LayoutInflater getLayoutInflater(final Context context) {
        // Created once from the first context seen and reused for every later row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        return layoutInflater;
    }

    public Context getContext() {
        return context;
    }

    protected String getEmptyGroup() {
        return getContext().getResources().getString(R.string.report_empty_value);
    }
}
