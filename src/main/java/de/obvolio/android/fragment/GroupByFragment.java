package de.obvolio.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.obvolio.android.R;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.ui.SharedViewModel;

import java.util.List;

import timber.log.Timber;

public abstract class GroupByFragment<I> extends BasicFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Milliseconds; any load slower than this is logged as a warning.
     */
    private static final long THRESHOLD_FOR_ASYNCTASK = 20; //ms
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ContextMenuRecyclerView recyclerView;
    /**
     * Null until the first load; read by subclasses and passed to the adapter.
     */
    List<I> items;
    I selectedItem;
    /**
     * Null until the view model delivers a cellar; getCellarStorages queries with whatever value
     * it holds.
     */
    private Cellar selectedCellar;

    public OnFragmentInteractionListener getListener() {
        return mListener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SharedViewModel viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        // The observer is tied to the view lifecycle, so the current cellar is delivered once the
        // view starts and reloads the list with it.
        viewModel.getSelectedCellar().observe(getViewLifecycleOwner(), cellar -> {
            Timber.d("received lifecycle change - switch to cellar %s", cellar);
            this.selectedCellar = cellar;
            loadAndSetItems();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAndSetItems();
    }

    private void loadAndSetItems() {
        loadItems();
        // The adapter is set in onCreateView; the check covers a call that arrives before a view
        // exists.
        if (recyclerView.getAdapter() != null) {
            ((GroupByAdapter) recyclerView.getAdapter()).set(items);
        }
    }

    private void loadItems() {
        final long startTime = System.currentTimeMillis();
        // get content
        items = onLoadItems();
        // Example: a start at 1000 and an end at 1035 give 35 ms, above 20, so a warning is
        // logged.
        final long duration = System.currentTimeMillis() - startTime;
        if (duration > THRESHOLD_FOR_ASYNCTASK) {
            Timber.w("execution took more than %dms: %dms", THRESHOLD_FOR_ASYNCTASK, duration);
        } else {
            Timber.d("execution took %dms", duration);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.cellar_fragment, container, false);

        recyclerView = rootView.findViewById(R.id.list);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_layout);
        // Pull-to-refresh starts disabled, and onRefresh disables it again.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        final TextView emptyView = rootView.findViewById(android.R.id.empty);
        recyclerView.setEmptyView(emptyView);
        setupRecyclerView(recyclerView);

        return rootView;
    }

    private void setupRecyclerView(final ContextMenuRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // items is usually still null here; GroupByAdapter ignores null, so the list starts empty
        // until the first load.
        final GroupByAdapter<I> adapter = onCreateAdapter(items);
        recyclerView.setAdapter(adapter);

        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener((recyclerView12, position, v) -> {
                    // selectedItem is set before the callback, so the subclass can also read it
                    // from the field.
                    selectedItem = adapter.getItem(position);
                    onItemClick(selectedItem);
                });

        if (hasContextMenu()) {
            // With a context menu, a long press reaches ContextMenuRecyclerView, which records
            // position and id for the menu handlers.
            registerForContextMenu(recyclerView);
        } else {

            ItemClickSupport.addTo(recyclerView)
                    .setOnItemLongClickListener((recyclerView1, position, v) -> {
                        selectedItem = adapter.getItem(position);
                        onItemLongClick(selectedItem);
                    });
        }
    }


    protected abstract GroupByAdapter<I> onCreateAdapter(List<I> items);

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement the listener
        // interface.
        mListener = (OnFragmentInteractionListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    protected List<CellarStorage> getCellarStorages(final String caller) {
        final DBAdapter dbAdapter = getDBAdapter();
        // open and close wrap the single query under the same caller tag.
        dbAdapter.open(caller);
        final List<CellarStorage> storages = dbAdapter.getNonEmptyStorages(selectedCellar);
        dbAdapter.close(caller);
        return storages;
    }

    @Override
    public void onRefresh() {
        // Keeps the swipe gesture disabled after any refresh.
        swipeRefreshLayout.setEnabled(false);
    }

    protected boolean hasContextMenu() {
        // Subclasses return true to get a context menu instead of onItemLongClick.
        return false;
    }

    protected abstract void onItemClick(I object);

    protected void onItemLongClick(I object) {
    }

    protected abstract List<I> onLoadItems();
}
