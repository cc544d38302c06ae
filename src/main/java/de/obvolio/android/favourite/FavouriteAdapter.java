/*
 * Supplies the group label and summary text for each favourite entry in a GroupByAdapter.
 * onMakeGroup chooses between two labels based on the favourite value. onMakeSummary chooses one
 * of five format strings based on the entry's count and its producer and country counts.
 */
package de.obvolio.android.favourite;

import android.widget.TextView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.model.Favourite;

import java.util.List;

public class FavouriteAdapter extends GroupByAdapter<Favourite> {
    public FavouriteAdapter(List<Favourite> data) {
        super(data);
    }

    @Override
    protected String onMakeGroup(TextView tv, Favourite f) {

        // A null entry or a favourite value of 0 gets the empty-value label. Every other value,
        // whatever its number, gets the same storage-favourite label.
        if (f == null || f.getFavourite() == 0) {
            return getContext().getString(R.string.report_favourite_empty_value);
        }

        return getContext().getString(R.string.label_storage_favourite);
    }

    @Override
    protected CharSequence onMakeSummary(TextView tv, Favourite f) {
        StringBuilder sb = new StringBuilder();
        // A count of 1 returns a text with no format arguments before the producer and country
        // counts are computed.
        if (f.getCount() == 1) {
            return sb.append(getContext().getResources().getString(
                    R.string.msg_favourite_summary_n1));
        }

        int producers = f.countByProducer();
        int countries = f.countByCountry();
        // Example: count 5 with 1 producer and 3 countries uses the p1 string with arguments 5 and
        // 3. Count 5 with 2 producers and 1 country uses the c1 string with arguments 5 and 2.
        if (producers == 1) {
            if (countries == 1) {
                return sb.append(getContext().getResources().getString(
                        R.string.msg_favourite_summary_p1_c1, f.getCount()));
            } else {
                return sb.append(
                        getContext().getResources().getString(R.string.msg_favourite_summary_p1,
                                f.getCount(), countries));
            }
        } else {
            if (countries == 1) {
                return sb.append(
                        getContext().getResources().getString(R.string.msg_favourite_summary_c1,
                                f.getCount(), producers));
            } else {
                // The argument order (count, producers, countries) must match the placeholders in
                // the string resource.
                return sb.append(
                        getContext().getResources().getString(R.string.msg_favourite_summary,
                                f.getCount(), producers, countries));
            }
        }
    }
}
