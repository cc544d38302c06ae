/*
 * Lists storage locations: it loads the cellar storages synchronously when items are requested,
 * groups them by location name into Location objects, and sorts them. A click asks the listener to
 * show storages using the clicked location name as the filter value.
 */
package de.obvolio.android.location;

import android.os.Bundle;

import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.GroupByFragment;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationFragment extends GroupByFragment<Location> {

    public static final String TAG = "LocationFragment";

    public static LocationFragment newInstance() {
        return new LocationFragment();
    }

    @Override
    protected GroupByAdapter<Location> onCreateAdapter(List<Location> items) {
        return new LocationAdapter(items);
    }

    @Override
    protected List<Location> onLoadItems() {
        return loadLocations();
    }

    @Override
    public void onItemClick(Location item) {
        // Without a listener the click does nothing.
        if (getListener() != null) {
            Bundle arguments = new Bundle();
            arguments.putString("filter_value", item.getLocation());
            getListener().onFragmentItemClick("de.obvolio.android.show.location", arguments);
        }
    }

    /**
     * Load all defined Locations (grouped by name)
     *
     * @return a list containing a Location for each defined location
     */
    private List<Location> loadLocations() {
        List<CellarStorage> cs = getCellarStorages("LocationFragment loadLocations");
        Map<String, Location> locationMap = new HashMap<>();
        Location loc;
        // Storages with equal location strings join one Location in encounter order; three
        // storages in one rack and one on a shelf yield two Location entries holding three and one
        // storages.
        for (CellarStorage c : cs) {
            String locName = c.getLocation();
            if (locationMap.containsKey(locName)) {
                loc = locationMap.get(locName);
                loc.addCellarStorage(c);
            } else {
                loc = new Location(locName);
                loc.addCellarStorage(c);
                locationMap.put(locName, loc);
            }
        }
        // HashMap values come in no fixed order, so sorting by Location's natural order gives the
        // list a defined order.
        List<Location> locations = new ArrayList<>(locationMap.values());
        Collections.sort(locations);
        return locations;
    }

}
