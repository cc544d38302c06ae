/*
 * Supplies the two texts a grouped list row shows for a Varietal: a heading from the varietal
 * name, and a summary whose wording depends on how many items, producers and countries the group
 * holds. The GroupByAdapter base calls both hooks with the row's TextView, and the strings come
 * from app resources through the base adapter's context.
 */
package de.obvolio.android.varietal;

import android.widget.TextView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.model.Varietal;

import java.util.List;

/**
 * GroupBy Adapter for cellar varietal fragment.
 * <p>
 */
public class VarietalAdapter extends GroupByAdapter<Varietal> {


   public VarietalAdapter(List<Varietal> modelItems) {
      super(modelItems);
   }

   @Override
   protected String onMakeGroup(TextView view, Varietal varietal) {
      // A null model, a null name and an empty name all fall back to the base adapter's
      // empty-group label.
      if (varietal == null || varietal.getVarietal() == null || "".equals(varietal.getVarietal())) {
         return getEmptyGroup();
      }
      return varietal.getVarietal() + "";
   }

   @Override
   protected CharSequence onMakeSummary(TextView view, Varietal varietal) {
      StringBuilder sb = new StringBuilder();

      int bottles = varietal.getCount();
      // A single-item group gets a fixed message without counts, so producer and country counts
      // are never computed for it.
      if (bottles == 1) {
         return sb.append(getContext().getResources().getString(R.string.msg_varietal_summary_n1));
      }

      // The remaining cases pick one of four resources by whether producers and countries are each
      // exactly one; e.g. a count of 6 from 2 producers in 1 country formats the c1 message with 6
      // and 2.
      int producerCount = varietal.countByProducer();
      int countryCount = varietal.countByCountry();

      // Otherwise
      if (producerCount == 1) {
         if (countryCount == 1) {
            return sb.append(getContext().getResources()
                          .getString(R.string.msg_varietal_summary_p1_c1, varietal.getCount()));
         } else {
            return sb.append(getContext().getResources()
                          .getString(R.string.msg_varietal_summary_p1, varietal.getCount(), countryCount));
         }

      } else {
         if (countryCount == 1) {
            return sb.append(getContext().getResources()
                          .getString(R.string.msg_varietal_summary_c1, varietal.getCount(), producerCount));
         } else {
            return sb.append(getContext().getResources()
                          .getString(R.string.msg_varietal_summary, varietal.getCount(), producerCount, countryCount));
         }
      }
   }
}
