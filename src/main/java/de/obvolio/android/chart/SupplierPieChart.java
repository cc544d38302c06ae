package de.obvolio.android.chart;

import android.content.Context;

import de.obvolio.android.R;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.util.CellarUtil;

import java.util.Map;

/**
 * Slices are storages of the default cellar grouped by the name of their supplier cellar. The
 * adapter is opened and closed around the single query.
 */
public class SupplierPieChart extends AbstractChart {
	@Override
	public Map<String, Integer> getValues(Context context) {
		DBAdapter dbAdapter = DBAdapter.getInstance();
		dbAdapter.open("SupplierPieChart getValues");

		Map<String, Integer> values = dbAdapter.groupStoragesBySupplier(CellarUtil.getDefaultCellar(context));

		dbAdapter.close("SupplierPieChart getValues");
		return values;
	}

	@Override
	public int getDesc() {
		return R.string.report_supplier_description;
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
		return R.string.report_supplier_title;
	}
}
