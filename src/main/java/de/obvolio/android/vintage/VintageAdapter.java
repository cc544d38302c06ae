/*
 * Supplies heading and summary text for each Vintage group in the grouped cellar list. The heading
 * is the year, or an empty-value resource string when the vintage equals
 * CellarStorage.UNKNOWN_VINTAGE. The summary wording is chosen by the group's count and its
 * numbers of producers and countries. The GroupByAdapter base calls both hooks with the row's
 * TextView.
 */
package de.obvolio.android.vintage;

import android.widget.TextView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Vintage;

import java.util.List;

/**
 * GroupBy Adapter for cellar vintage fragment.
 * <p>
 */
public class VintageAdapter extends GroupByAdapter<Vintage> {


   public VintageAdapter(List<Vintage> modelItems) {
      super(modelItems);
   }

   @Override
   protected String onMakeGroup(TextView view, Vintage vintage) {
      if (vintage.getVintage() == CellarStorage.UNKNOWN_VINTAGE) {
         return getContext().getResources().getString(R.string.report_empty_value);
      }
      // Known vintages render in plain decimal form, e.g. 2015 becomes "2015".
      return Integer.toString(vintage.getVintage());
   }

   @Override
   protected CharSequence onMakeSummary(TextView view, Vintage vintage) {
      StringBuilder sb = new StringBuilder();

      int storages = vintage.getCount();
      // A one-item group gets a fixed message, and no counts are computed for it.
      if (storages == 1) {
         return sb.append(getContext().getResources().getString(R.string.msg_vintage_summary_n1));
      }

      // Producer and country counts select among four messages: both one, one producer only, one
      // country only, or neither. For example, a count of 4 from 3 producers in 2 countries
      // formats msg_vintage_summary with 4, 3 and 2.
      int producerCount = vintage.countByProducer();
      int countryCount = vintage.countByCountry();

      // Otherwise
      if (producerCount == 1) {
         if (countryCount == 1) {
            return sb.append(getContext().getResources()
                          .getString(R.string.msg_vintage_summary_p1_c1, vintage.getCount()));
         } else {
            return sb.append(getContext().getResources()
                          .getString(R.string.msg_vintage_summary_p1, vintage.getCount(), countryCount));
         }

      } else {
         if (countryCount == 1) {
            return sb.append(getContext().getResources()
                          .getString(R.string.msg_vintage_summary_c1, vintage.getCount(), producerCount));
         } else {
            return sb.append(getContext().getResources()
                          .getString(R.string.msg_vintage_summary, vintage.getCount(), producerCount, countryCount));
         }
      }
   }
}
