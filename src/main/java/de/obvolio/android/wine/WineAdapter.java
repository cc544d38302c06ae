/*
 * Formats the heading and summary for each Wine group. The heading joins name and vintage, and the
 * summary is picked from string resources by the group's count and its bottle total.
 */
package de.obvolio.android.wine;

import android.widget.TextView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Wine;

import java.util.List;

/**
 * GroupBy Adapter for cellar wine fragment.
 * <p>
 */
public class WineAdapter extends GroupByAdapter<Wine> {


   public WineAdapter(List<Wine> modelItems) {
      super(modelItems);
   }

   @Override
   protected String onMakeGroup(TextView view, Wine wine) {
      // An unknown vintage yields just the name plus a trailing space, e.g. "Cuvee " versus "Cuvee
      // 2018".
      String groupName = wine.getName() + " " + ((wine.getVintage() == CellarStorage.UNKNOWN_VINTAGE) ?
                  "" : Integer.toString(wine.getVintage()));
      return groupName;
   }

   @Override
   protected CharSequence onMakeSummary(TextView view, Wine wine) {
      StringBuilder sb = new StringBuilder();

      int storages = wine.getCount();
      // For a single-storage group, one bottle gets the fixed b1 text and more bottles get the n1
      // text with the bottle number, e.g. 3.
      if (storages == 1) {
         if (wine.countByBottles() == 1) {
            return sb.append(getContext().getResources().getString(R.string.msg_wine_summary_n1_b1));
         }
         return sb.append(getContext().getResources()
                       .getString(R.string.msg_wine_summary_n1, wine.countByBottles()));
      }

      // Several storages totalling one bottle still use the b1 message; otherwise, e.g., a count
      // of 2 with 5 bottles formats msg_wine_summary with 2 and 5.
      int bottles = wine.countByBottles();

      // Otherwise
      if (bottles == 1) {
         return sb.append(getContext().getResources()
                       .getString(R.string.msg_wine_summary_n1_b1));
      } else {
      return sb.append(getContext().getResources()
                    .getString(R.string.msg_wine_summary, wine.getCount(),
                               bottles));
      }
   }
}
