/*
 * Hosts the pager of enabled tabs together with a TabLayout, shows a progress bar while the shared
 * SyncViewModel reports syncing, and shows a Snackbar summing up each sync report. It listens to
 * the default shared preferences from onCreate to onDestroy and rebuilds the tab list when a tab
 * preference changes while a view exists. An optional initial tab index from the arguments is
 * applied once, at the first view creation whose tab count can hold it.
 */
package de.obvolio.android.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import de.obvolio.android.R;
import de.obvolio.android.bettersync.SyncViewModel;
import de.obvolio.android.databinding.FragmentTabBinding;

import timber.log.Timber;

/**
 * A simple [Fragment] subclass that shows the enabled tabs in a view pager.
 */
public class TabFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Argument key for the zero-based tab to open first.
     */
    public static final String ARG_INITIAL_TAB_INDEX = "initial_tab_index";

    private FragmentTabBinding binding;
    private SyncViewModel syncViewModel;
    private SectionsPagerAdapter sectionsPagerAdapter;
    private ViewPager2 viewPager;
    /**
     * -1 means no initial tab is pending.
     */
    private int initialTabIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so tab preference changes are heard for
        // the whole life of the fragment.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);

        syncViewModel = new ViewModelProvider(requireActivity()).get(SyncViewModel.class);

        if (getArguments() != null && getArguments().containsKey(ARG_INITIAL_TAB_INDEX)) {
            initialTabIndex = getArguments().getInt(ARG_INITIAL_TAB_INDEX, -1);
            // Removed from the arguments so that a fragment re-created with the same arguments
            // does not jump to that tab again.
            getArguments().remove(ARG_INITIAL_TAB_INDEX);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentTabBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter for each view, which reads the enabled tabs afresh from the preferences.
        sectionsPagerAdapter = new SectionsPagerAdapter(this);
        viewPager = binding.viewPager;
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = binding.tabs;
        // Tab titles come from the adapter's labels by position; attach keeps the tabs and pages
        // in step.
        new TabLayoutMediator(tabs, viewPager,
                (tab, position) -> tab.setText(sectionsPagerAdapter.getSectionTitle(position))
        ).attach();

        // Set initial tab if provided
        if (initialTabIndex != -1 && initialTabIndex < sectionsPagerAdapter.getItemCount()) {
            // Example: index 3 with only 3 tabs is skipped and kept pending for the next view,
            // while index 1 is applied without animation and then cleared.
            viewPager.setCurrentItem(initialTabIndex, false);
            initialTabIndex = -1;
        }

        // The indeterminate bar stays hidden until the view model reports a sync in progress.
        binding.progressBar.setIndeterminate(true);
        binding.progressBar.setVisibility(View.GONE);

        syncViewModel.getSyncing().observe(getViewLifecycleOwner(), isSyncing -> {
            if (isSyncing) {
                binding.progressBar.setVisibility(View.VISIBLE);
            } else {
                binding.progressBar.setVisibility(View.GONE);
            }
        });

        syncViewModel.getReport().observe(getViewLifecycleOwner(), syncReport -> {
            // The log labels the first value as the local update count and the second as the
            // server update count.
            Timber.d("report: updated: %d, server_updated: %d", syncReport.getFirst(), syncReport.getSecond());
            String displayText = buildMessage(syncReport.getFirst(), syncReport.getSecond());
            Snackbar.make(binding.getRoot(), displayText, Snackbar.LENGTH_SHORT).show();
        });
    }

    private String buildMessage(Integer count, Integer serverCount) {
        // A negative value in either count produces the error text; otherwise the sum of both
        // picks the message.
        if (count < 0 || serverCount < 0) {
            return getString(R.string.sync_error, getString(R.string.report_empty_value));
        }
        // Example: 0 and 0 gives the no-items text, 1 and 0 the single-item text, and 2 and 3 the
        // plural text with 5.
        if (count + serverCount == 0) {
            return getString(R.string.sync_no_items_found);
        }
        if (count + serverCount == 1) {
            return getString(R.string.sync_one_item_found);
        }
        return getString(R.string.sync_items_found, count + serverCount);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding also makes onSharedPreferenceChanged skip its work until the next
        // view exists.
        binding = null;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, while requireContext still works.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Timber.d("preference changed: key=%s", key);
        // Only keys containing "_tab_" rebuild the tab list. A full notifyDataSetChanged is used
        // because tabs may appear or disappear at any position. While the settings screen is shown
        // this fragment has no view; its next view loads the tabs afresh.
        if (key.contains("_tab_") && binding != null) {
            SectionsPagerAdapter adapter = (SectionsPagerAdapter) binding.viewPager.getAdapter();
            if (adapter != null) {
                // The tabs are reloaded before the notification, so the pager reads the new count
                // and item ids when it decides which pages to keep.
                adapter.loadTabs();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
