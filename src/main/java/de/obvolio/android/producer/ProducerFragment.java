/*
 * Lists producers built from cellar storage entries and hands a click on one on to the listener.
 * loadProducers groups every CellarStorage by its producer string, creating one Producer per
 * distinct string and adding each storage to it. It then sorts the Producers by their natural
 * order. GroupByFragment obtains that list through onLoadItems and wraps it in a ProducerAdapter
 * through onCreateAdapter.
 */
package de.obvolio.android.producer;

import android.os.Bundle;

import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.GroupByFragment;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Producer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProducerFragment extends GroupByFragment<Producer> {

    public static final String TAG = "ProducerFragment";

	public static ProducerFragment newInstance() {
        return new ProducerFragment();
	}

	@Override
	protected GroupByAdapter<Producer> onCreateAdapter(List<Producer> item) {
		return new ProducerAdapter(item);
	}

	@Override
	protected List<Producer> onLoadItems() {
		return loadProducers();
	}

	/**
	 * On click of a producer, let the listener show the items of this producer.
	 *
	 */
	@Override
	public void onItemClick(Producer producer) {
		// With no listener attached the click is ignored.
		if (getListener() != null) {
			// Pass the producer as filter value
			Bundle args = new Bundle();
			// The receiver of the "de.obvolio.android.show.producer" action gets the producer
			// string under "filter_value" to filter items by.
			args.putString("filter_value", producer.getProducer());
			getListener().onFragmentItemClick("de.obvolio.android.show.producer", args);
		}
	}

	private List<Producer> loadProducers() {
		List<CellarStorage> storages = getCellarStorages("ProducerFragment loadProducers");

		Map<String, Producer> producerMap = new HashMap<>();

		for (CellarStorage cs : storages) {
			final String producer = cs.getProducer();

			// HashMap accepts a null key, so storages without a producer all share one Producer
			// entry.
			if (producerMap.containsKey(producer)) {
				producerMap.get(producer).addCellarStorage(cs);
			}
			else {
				Producer temp = new Producer(producer);
				temp.addCellarStorage(cs);
				producerMap.put(producer, temp);
			}
		}

		List<Producer> producerList = new ArrayList<>(producerMap.values());
		// HashMap iteration order is unspecified, so sorting is what gives the list a stable
		// order; it relies on Producer being Comparable.
		Collections.sort(producerList);

		return producerList;
	}
}
