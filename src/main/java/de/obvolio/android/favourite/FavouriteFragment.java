/*
 * Groups cellar storages by their favourite value into Favourite objects and shows them in a
 * GroupByFragment. The base class gets the list through onLoadItems and wraps it through
 * onCreateAdapter in a FavouriteAdapter. A click passes the clicked favourite value as a string
 * filter to the attached listener.
 */
package de.obvolio.android.favourite;

import android.os.Bundle;

import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.GroupByFragment;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Favourite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Show favourites in a GroupByFragment.
 *
 */
public class FavouriteFragment extends GroupByFragment<Favourite> {

    public static final String TAG = "FavouriteFragment";

    public static FavouriteFragment newInstance() {
        return new FavouriteFragment();
    }

    @Override
    protected GroupByAdapter<Favourite> onCreateAdapter(List<Favourite> items) {
        return new FavouriteAdapter(items);
    }

    @Override
    protected List<Favourite> onLoadItems() {
        return loadFavourites();
    }

    /**
     * Click on a favourite item to show the wines with this favourite value.
     *
     * @param item the group item clicked.
     */
    @Override
    public void onItemClick(Favourite item) {
        // With no listener attached, the click is ignored.
        if (getListener() != null) {
            Bundle extras = new Bundle();
            // The value is passed as a decimal string, so favourite 3 becomes "3".
            extras.putString("filter_value", Integer.toString(item.getFavourite()));
            getListener().onFragmentItemClick("de.obvolio.android.show.favourite", extras);
        }
    }

    /**
     * Load all favourites.
     *
     * @return the list of favourites .
     */
    private List<Favourite> loadFavourites() {
        List<CellarStorage> storages = getCellarStorages("FavouriteFragment loadFavourites");

        // Each distinct favourite value gets one Favourite, and storages with the same value
        // collect in that object. Storages with values 2, 0, 2 yield two entries, one of them
        // holding two storages.
        Map<Integer, Favourite> map = new HashMap<>();
        for (CellarStorage s : storages) {
            int f = s.getFavourite();
            if (map.containsKey(f)) {
                map.get(f).addCellarStorage(s);
            } else {
                Favourite fav = new Favourite(f);
                fav.addCellarStorage(s);
                map.put(f, fav);
            }
        }
        List<Favourite> storageSummaryList = new ArrayList<>(map.values());
        // HashMap order carries no meaning, so sorting by Favourite's natural order fixes the
        // display order. An empty storage list gives an empty result.
        Collections.sort(storageSummaryList);
        return storageSummaryList;
    }
}
