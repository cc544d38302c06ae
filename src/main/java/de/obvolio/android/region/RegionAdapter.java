/*
 * Supplies a grouped list adapter for Region items. Each item's region name becomes its group
 * heading, and a null item or a null or empty name falls into the shared empty group. Its summary
 * line is one of five string resources, chosen by the item's count and by how many producers and
 * types it holds.
 */
package de.obvolio.android.region;

import android.widget.TextView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.model.Region;

import java.util.List;

public class RegionAdapter extends GroupByAdapter<Region> {
    public RegionAdapter(List<Region> items) {
        super(items);
    }

    @Override
    protected CharSequence onMakeGroup(TextView view, Region item) {
        // The null item is tested before its fields are read, so a storage set without a region
        // name gets the empty group rather than a blank heading.
        if (item == null || item.getRegion() == null || "".equals(item.getRegion())) {
            return getEmptyGroup();
        }
        return item.getRegion();
    }

    @Override
    protected CharSequence onMakeSummary(TextView view, Region item) {
        StringBuilder builder = new StringBuilder();
        // A count of one returns the single-entry text before producers and types are counted.
        // Example: count 5 with one producer and three types selects msg_region_summary_p1 with
        // arguments 5 and 3.
        if (item.getCount() == 1) {
            return builder.append(getContext().getResources().getString(R.string.msg_region_summary_n1));
        }
        int producers = item.countByProducer();
        int types = item.countByType();
        if (producers == 1) {
            if (types == 1) {
                return builder.append(getContext().getResources().getString(R.string.msg_region_summary_p1_c1,
                    item.getCount()));
            }
            return builder.append(getContext().getResources().getString(R.string.msg_region_summary_p1,
                item.getCount(), types));
        }
        // Several producers but one type; when both counts exceed one, the last branch passes all
        // three numbers.
        if (types == 1) {
            return builder.append(getContext().getResources().getString(R.string.msg_region_summary_c1,
                item.getCount(), producers));
        }
        return builder.append(getContext().getResources().getString(R.string.msg_region_summary,
            item.getCount(), producers, types));
    }
}
