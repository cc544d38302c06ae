/*
 * Supplies the group heading and the summary line for each producer row of a GroupByAdapter list.
 * The heading is the producer name, or the adapter's empty-group label for a null item or an empty
 * name. The summary picks one of five string resources depending on whether the producer has one
 * stored item, one vintage, one type, or several of each.
 */
package de.obvolio.android.producer;

import android.widget.TextView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.model.Producer;

import java.util.List;

public class ProducerAdapter extends GroupByAdapter<Producer> {

	public ProducerAdapter(List<Producer> objects) {
		super(objects);
	}

	@Override
	protected CharSequence onMakeGroup(TextView view, Producer item) {
		if (item == null || "".equals(item.getProducer())) {
			return getEmptyGroup();
		}

		return "" + item.getProducer();
	}

	@Override
	protected CharSequence onMakeSummary(TextView view, Producer producer) {
		StringBuilder sb = new StringBuilder();

		// A single item needs no vintage or type counts, so the short n1 text is returned before
		// they are computed.
		if (producer.getCount() == 1) {
			return sb.append(getContext().getResources().getString(R.string.msg_producer_summary_n1));
		}

		int numVintages = producer.countByVintage();
		int numTypes = producer.countByType();

		// Example: count 6 with 1 vintage and 2 types takes the p1 branch and formats
		// msg_producer_summary_p1 with (6, 2); 3 vintages and 1 type takes c1 with (6, 3).
		if (numVintages == 1) {
			if (numTypes == 1) {
				return sb.append(
					getContext().getResources().getString(R.string.msg_producer_summary_p1_c1,
					                                      producer.getCount()));
			}
			else {
				return sb.append(
					getContext().getResources().getString(R.string.msg_producer_summary_p1, producer.getCount(), numTypes));
			}
		}
		else if (numTypes == 1) {
			return sb.append(
				getContext().getResources().getString(R.string.msg_producer_summary_c1, producer.getCount(), numVintages));
		}
		else {
			return sb.append(getContext().getResources()
			                             .getString(R.string.msg_producer_summary, producer.getCount(), numVintages, numTypes));
		}
	}
}
