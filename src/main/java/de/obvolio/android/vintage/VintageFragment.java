/*
 * Shows the cellar grouped by vintage year. Storages are bucketed by their integer vintage into
 * Vintage objects, sorted, and given to a VintageAdapter through the GroupByFragment hooks.
 * Clicking a group sends a show-vintage action to the listener, with the year as a string filter
 * value.
 */
package de.obvolio.android.vintage;

import android.os.Bundle;

import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.GroupByFragment;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Vintage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing the Vintage content view.
 */
public class VintageFragment extends GroupByFragment<Vintage> {
   public static final String TAG = "VintageFragment";

   public static VintageFragment newInstance() {
      VintageFragment fragment = new VintageFragment();
      return fragment;
   }

   @Override
   protected GroupByAdapter<Vintage> onCreateAdapter(List<Vintage> modelItems) {
      return new VintageAdapter(modelItems);
   }

   @Override
   protected List<Vintage> onLoadItems() {
      return loadVintages();
   }

   /**
    * Load the vintage summary from the cellar storages.
    *
    * @return the list
    */
   private List<Vintage> loadVintages() {
      List<CellarStorage> cellarStorages = getCellarStorages(TAG + " loadVintages");
      Map<Integer, Vintage> storageList = new HashMap<>();

      // Keys are boxed Integers, so storages with equal years share one Vintage, including all
      // storages that carry UNKNOWN_VINTAGE. The first storage of a year creates the entry.
      for (CellarStorage cellarStorage : cellarStorages) {
         int key = cellarStorage.getVintage();
         if (storageList.containsKey(key)) {
            Vintage current = storageList.get(key);
            current.addCellarStorage(cellarStorage);

         } else {
            Vintage storage = new Vintage(key);
            storage.addCellarStorage(cellarStorage);
            storageList.put(key, storage);
         }
      }
      List<Vintage> vintages = new ArrayList<>(storageList.values());
      // Sorting relies on Vintage's natural ordering, since the map's values come out unordered.
      Collections.sort(vintages);
      return vintages;
   }

   @Override
   public void onItemClick(Vintage item) {
      // Notify interested listeners, that an item in the master list was clicked
      if (getListener() != null) {
         // Without a listener the click is ignored.
         Bundle data = new Bundle();
         // The year is sent as text via String.valueOf, so the unknown-vintage group sends the
         // decimal form of UNKNOWN_VINTAGE.
         data.putString("filter_value", String.valueOf(item.getVintage()));
         getListener().onFragmentItemClick("de.obvolio.android.show.vintage", data);
      }
   }
}
