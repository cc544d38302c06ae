/*
 * Shows the cellar grouped by grape varietal. It builds one Varietal per distinct varietal value
 * found in the cellar storages, sorts them, and hands them to a VarietalAdapter through the
 * GroupByFragment hooks. A click on a group is forwarded to the registered listener as a
 * show-varietal action carrying the varietal as its filter value.
 */
package de.obvolio.android.varietal;

import android.os.Bundle;

import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.GroupByFragment;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Varietal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing the Varietal content view.
 */
public class VarietalFragment extends GroupByFragment<Varietal> {
   public static final String TAG = "VarietalFragment";

   /**
    * Creates the fragment without arguments; its data is loaded later through onLoadItems.
    */
   public static VarietalFragment newInstance() {
      VarietalFragment fragment = new VarietalFragment();
      return fragment;
   }

   @Override
   protected GroupByAdapter<Varietal> onCreateAdapter(List<Varietal> modelItems) {
      return new VarietalAdapter(modelItems);
   }

   @Override
   protected List<Varietal> onLoadItems() {
      return loadVarietals();
   }

   @Override
   public void onItemClick(Varietal item) {
      // Notify interested listeners, that an item in the master list was clicked
      if (getListener() != null) {
         // Without a registered listener the click is dropped; otherwise the varietal name travels
         // under the filter_value key along with the action string.
         Bundle data = new Bundle();
         data.putString("filter_value", item.getVarietal());
         getListener().onFragmentItemClick("de.obvolio.android.show.varietal", data);
      }
   }

   /**
    * Load the list of unique varietals from the cellar storages.
    *
    * @return the varietal list
    */
   private List<Varietal> loadVarietals() {
      // Get a list of varietals
      List<CellarStorage> cellarStorages = getCellarStorages(TAG + " loadVarietals");

      // New list
      Map<String, Varietal> varietalList = new HashMap<>();

      // Each storage joins the group for its varietal, and the first storage for a key creates the
      // group; e.g. storages A, B, A give two groups, with A holding two storages. HashMap accepts
      // one null key, so storages without a varietal share a single group.
      for (CellarStorage cellarStorage : cellarStorages) {
         String key = cellarStorage.getVarietal();
         if (varietalList.containsKey(key)) {
            Varietal v = varietalList.get(key);
            v.addCellarStorage(cellarStorage);

         } else {
            Varietal newVarietal = new Varietal(key);
            newVarietal.addCellarStorage(cellarStorage);
            varietalList.put(key, newVarietal);
         }
      }
      List<Varietal> varietals = new ArrayList<>(varietalList.values());
      // Order comes from Varietal's natural ordering, since HashMap values come out in no defined
      // order.
      Collections.sort(varietals);
      return varietals;
   }

}
