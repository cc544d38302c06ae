/*
 * Shows the cellar grouped by wine, one group per combination of name and vintage. Storages are
 * bucketed by a text key built from both, wrapped in Wine objects, sorted, and handed to a
 * WineAdapter through the GroupByFragment hooks. A click sends a show-wine action whose Bundle
 * carries the name and the vintage as two filter values.
 */
package de.obvolio.android.wine;

import android.os.Bundle;

import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.GroupByFragment;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Wine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing the Wine content view.
 */
public class WineFragment extends GroupByFragment<Wine> {
   public static final String TAG = "WineFragment";

   public static WineFragment newInstance() {
      WineFragment fragment = new WineFragment();
      return fragment;
   }

   @Override
   protected GroupByAdapter<Wine> onCreateAdapter(List<Wine> modelItems) {
      return new WineAdapter(modelItems);
   }

   @Override
   protected List<Wine> onLoadItems() {
      return loadWines();
   }

   @Override
   public void onItemClick(Wine item) {
      // Notify interested listeners, that an item in the master list was clicked
      if (getListener() != null) {
         // With no listener nothing is sent; otherwise the name goes as a string under
         // filter_value and the vintage as an int under filter_value_2.
         Bundle data = new Bundle();
         data.putString("filter_value", item.getName());
         data.putInt("filter_value_2", item.getVintage());
         getListener().onFragmentItemClick("de.obvolio.android.show.wine", data);
      }
   }

   /**
    * Load the list of unique wines (name and vintage) from the cellar storages.
    *
    * @return the list
    */
   private List<Wine> loadWines() {
      List<CellarStorage> cellarStorages = getCellarStorages(TAG + " loadWines");

      // New list
      Map<String, Wine> wineList = new HashMap<>();

      for (CellarStorage cellarStorage : cellarStorages) {
         // The key joins name, a space and the vintage, e.g. name Cuvee with 2018 gives "Cuvee
         // 2018". A null name becomes "null" in the key through string concatenation.
         String key = cellarStorage.getName() + " " + cellarStorage.getVintage();
         if (wineList.containsKey(key)) {
            Wine current = wineList.get(key);
            current.addCellarStorage(cellarStorage);

         } else {
            // The Wine keeps name and vintage separately, both taken from the first storage seen
            // for its key.
            Wine wine = new Wine(cellarStorage.getName(), cellarStorage.getVintage());
            wine.addCellarStorage(cellarStorage);
            wineList.put(key, wine);
         }
      }
      List<Wine> wines = new ArrayList<>(wineList.values());
      // The order comes from Wine's natural ordering, since the map's values are unordered.
      Collections.sort(wines);
      return wines;
   }
}
