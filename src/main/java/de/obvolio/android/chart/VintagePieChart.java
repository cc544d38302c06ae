package de.obvolio.android.chart;

import android.content.Context;

import de.obvolio.android.R;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.util.CellarUtil;

import java.util.Map;

/**
 * Slices are storages of the default cellar grouped by vintage. The adapter is opened and closed
 * around the single query. Storages without a vintage (1849) get the empty-value label.
 */
public class VintagePieChart extends AbstractChart {
	@Override
	public Map<String, Integer> getValues(Context context) {
		DBAdapter dbAdapter = DBAdapter.getInstance();
		dbAdapter.open("VintagePieChart getValues");

		Map<String, Integer> values = dbAdapter.groupStoragesByVintage(CellarUtil.getDefaultCellar(context));

		dbAdapter.close("VintagePieChart getValues");
		return values;
	}

	@Override
	public int getDesc() {
		return R.string.report_vintage_description;
	}

	@Override
	public int getEmptyKeyName() {
		return R.string.report_vintage_empty_key;
	}

	@Override
	public int getEmptyValueName() {
		return R.string.report_empty_value;
	}

	@Override
	public int getName() {
		return R.string.report_vintage_title;
	}
}
