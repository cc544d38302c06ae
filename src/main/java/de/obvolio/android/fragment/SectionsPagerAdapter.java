/*
 * Feeds a ViewPager2 with the tabs whose preference flag is on, reading each TabDesc tag as a
 * boolean preference key. The item ids are hash codes of the tags. After loadTabs and
 * notifyDataSetChanged, the pager keeps the pages of tabs that are still present and drops those
 * that disappeared, as decided by containsItem. createFragment returns the fragment held by the
 * TabDesc.
 */
package de.obvolio.android.fragment;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import de.obvolio.android.util.TabDescUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A [FragmentStateAdapter] that returns a fragment corresponding to
 * one of the enabled tabs.
 */
public class SectionsPagerAdapter extends FragmentStateAdapter {
    private final Fragment parent;
    private final List<TabDescUtil.TabDesc> tabDescList;

    public SectionsPagerAdapter(Fragment fragment) {
        super(fragment);
        parent = fragment;
        tabDescList = new ArrayList<>();
        // Tabs are loaded once here; later preference changes take effect only through another
        // loadTabs call.
        loadTabs();
    }

    public void loadTabs() {
        TabDescUtil.TabDesc[] allTabDescList = TabDescUtil.createTabDescs();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parent.requireContext());
        // Clearing first lets loadTabs run again after a preference change without adding
        // duplicates.
        tabDescList.clear();
        for (TabDescUtil.TabDesc tabDesc : allTabDescList) {
            // A missing key counts as enabled, so every tab shows until it is switched off.
            if (sharedPreferences.getBoolean(tabDesc.tag, true)) {
                tabDescList.add(tabDesc);
            }
        }
    }

    @Override
    public Fragment createFragment(int position) {
        Timber.d("make fragment for position %d: %s", position, tabDescList.get(position).tag);
        return tabDescList.get(position).fragment;
    }

    @Override
    public int getItemCount() {
        return tabDescList.size();
    }

    @Override
    public long getItemId(int position) {
        // getItemId and containsItem must agree, and both use tag.hashCode(); two tags with the
        // same hash would share one id.
        return tabDescList.get(position).tag.hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (TabDescUtil.TabDesc tabDesc : tabDescList) {
            if (tabDesc.tag.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }

    public String getSectionTitle(final int index) {
        // index is a position in the enabled list, not in the full tab list.
        return parent.getText(tabDescList.get(index).resIdLabel).toString();
    }
}
