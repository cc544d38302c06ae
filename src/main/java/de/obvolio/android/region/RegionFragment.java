/*
 * Shows cellar storages grouped by region. On load it reads all storages, merges them into one
 * Region per region name, sorts the list by Region's natural order and hands it to RegionAdapter.
 * A click on a region asks the listener, if one is set, to open the region view filtered by that
 * region's name.
 */
package de.obvolio.android.region;

import android.os.Bundle;

import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.GroupByFragment;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionFragment extends GroupByFragment<Region> {
    public static final String TAG = "RegionFragment";

    public RegionFragment() {
    }

    public static RegionFragment newInstance() {
        return new RegionFragment();
    }

    @Override
    protected GroupByAdapter<Region> onCreateAdapter(List<Region> items) {
        return new RegionAdapter(items);
    }

    @Override
    protected List<Region> onLoadItems() {
        return loadRegions();
    }

    @Override
    public void onItemClick(Region item) {
        // Without a listener the click is ignored.
        if (getListener() != null) {
            Bundle args = new Bundle();
            args.putString("filter_value", item.getRegion());
            getListener().onFragmentItemClick("de.obvolio.android.show.region", args);
        }
    }

    private List<Region> loadRegions() {
        List<CellarStorage> storages = getCellarStorages("RegionFragment loadRegions");
        Map<String, Region> regionMap = new HashMap<>();
        for (CellarStorage storage : storages) {
            // HashMap accepts a null key, so storages without a region still collect in one
            // Region. A null name and an empty name form two separate entries, although the
            // adapter shows both under the empty group.
            String regionName = storage.getRegion();
            if (regionMap.containsKey(regionName)) {
                regionMap.get(regionName).addCellarStorage(storage);
            } else {
                Region newRegion = new Region(regionName);
                newRegion.addCellarStorage(storage);
                regionMap.put(regionName, newRegion);
            }
        }
        // HashMap values have no fixed order, so the sort is what makes the list order stable;
        // Collections.sort depends on Region's compareTo.
        List<Region> regions = new ArrayList<>(regionMap.values());
        Collections.sort(regions);
        return regions;
    }
}
