package de.obvolio.android.chart;

import android.content.Context;

import de.obvolio.android.R;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.util.CellarUtil;

import java.util.Map;

/**
 * Slices are storages of the default cellar grouped by type. The adapter is opened and closed
 * around the single query.
 */
public class TypePieChart extends AbstractChart {
	@Override
	public Map<String, Integer> getValues(Context context) {
		DBAdapter dbAdapter = DBAdapter.getInstance();
		dbAdapter.open("TypePieChart getValues");

		Map<String, Integer> values = dbAdapter.groupStoragesByType(CellarUtil.getDefaultCellar(context));

		dbAdapter.close("TypePieChart getValues");
		return values;
	}

	@Override
	public int getDesc() {
		return R.string.report_type_description;
	}

	@Override
	public int getEmptyKeyName() {
		return R.string.report_empty_key;
	}

	@Override
	public int getEmptyValueName() {
		return R.string.report_empty_value;
	}

	@Override
	public int getName() {
		return R.string.report_type_title;
	}
}
