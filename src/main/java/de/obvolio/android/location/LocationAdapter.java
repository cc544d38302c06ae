/*
 * Renders one row per Location: the location name becomes the group title, falling back to the
 * adapter's empty-group text for an empty name or null item. The summary is one sentence picked
 * from five string resources by the item's count and by whether its storages share a single
 * producer and a single country.
 */
package de.obvolio.android.location;

import android.widget.TextView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.model.Location;

import java.util.List;

public class LocationAdapter extends GroupByAdapter<Location> {

    public LocationAdapter(List<Location> items) {
        super(items);
    }

    @Override
    protected CharSequence onMakeGroup(TextView v, Location item) {
        // Only an empty name falls back to getEmptyGroup; any other name is used as it stands.
        String group = "";
        if (item != null) {
            if (!"".equals(item.getLocation())) {
                group += item.getLocation();
            } else {
                group = getEmptyGroup();
            }
        } else {
            group = getEmptyGroup();
        }
        return group;
    }

    @Override
    protected CharSequence onMakeSummary(TextView v, Location item) {
        // A count of exactly one uses a fixed message. Otherwise producer and country counts pick
        // one of four formatted messages: count 5 with 2 producers in 1 country gives
        // msg_location_summary_c1 with arguments 5 and 2, and with 1 producer in 1 country it
        // gives msg_location_summary_p1_c1 with 5.
        StringBuilder summary = new StringBuilder();

        if (item.getCount() == 1) {
            summary.append(getContext().getResources().getString(R.string.msg_location_summary_n1));
        } else {
            int producerCount = item.countByProducer();
            int countryCount = item.countByCountry();
            // Each message receives only the counts that are not one, so the argument lists differ
            // between the four resources.
            if (producerCount == 1) {
                if (countryCount == 1) {
                    summary.append(getContext().getResources().
                            getString(R.string.msg_location_summary_p1_c1, item.getCount()));
                } else {
                    summary.append(getContext().getResources().
                            getString(R.string.msg_location_summary_p1, item.getCount(), countryCount));
                }
            } else {
                if (countryCount == 1) {
                    summary.append(getContext().getResources().
                            getString(R.string.msg_location_summary_c1, item.getCount(), producerCount));
                } else {
                    summary.append(getContext().getResources().
                            getString(R.string.msg_location_summary, item.getCount(), producerCount, countryCount));
                }
            }
        }

        return summary;
    }

}
