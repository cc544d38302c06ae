/*
 * Shows the maturity-state groups and opens the overdue list when a group is clicked. Loading is
 * asynchronous: onLoadItems starts LoadMaturityTask and returns whatever items already holds,
 * which is null before the first result. The task later calls onProcess, which copies the records
 * and hands them to the adapter from onCreateAdapter, so that adapter must exist by then.
 */
package de.obvolio.android.maturity;

import android.os.Bundle;

import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.GroupByFragment;

import java.util.ArrayList;
import java.util.List;

public class MaturityFragment extends GroupByFragment<MaturityStateRecord> implements LoadMaturityTask.LoadTaskResult {

    private List<MaturityStateRecord> items;
    MaturityAdapter mAdapter;

    public static MaturityFragment newInstance() {
        return new MaturityFragment();
    }

    @Override
    protected GroupByAdapter<MaturityStateRecord> onCreateAdapter(List<MaturityStateRecord> _items) {
        mAdapter = new MaturityAdapter(_items);
        return mAdapter;
    }

    @Override
    protected List<MaturityStateRecord> onLoadItems() {
        new LoadMaturityTask(getActivity(), getDBAdapter(), this).execute();
        return items;
    }

    @Override
    public void onItemClick(MaturityStateRecord item) {
        if (getListener() != null) {
            Bundle bundle = new Bundle();
            // The state name and the age become the two filter values. Nothing is sent when no
            // listener is attached.
            bundle.putString("filter_value", item.getMaturityStateAge().getState().toString());
            bundle.putInt("filter_value_2", item.getMaturityStateAge().getAge());
            bundle.putString("filter_title", item.getTitle());
            getListener().onFragmentItemClick("de.obvolio.android.show.overdue", bundle);
        }
    }

    // LoadTask Result Interface
    @Override
    public void onProcess(List<MaturityStateRecord> _items) {
        items = new ArrayList<>(_items);
        // The cast holds because items was just built as an ArrayList.
        mAdapter.set((ArrayList<MaturityStateRecord>) items);
    }
}
