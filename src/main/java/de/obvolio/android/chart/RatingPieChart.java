/*
 * Feeds AbstractChart the storages of the default cellar counted per rating; unlike the other
 * reports, it uses rating-specific texts for the empty key and its replacement.
 */
package de.obvolio.android.chart;

import android.content.Context;

import de.obvolio.android.R;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.util.CellarUtil;

import java.util.Map;

public class RatingPieChart extends AbstractChart {

	@Override
	public Map<String, Integer> getValues(Context context) {
		DBAdapter dbAdapter = DBAdapter.getInstance();
		dbAdapter.open("RatingPieChart getValues");

		// The adapter is opened and closed around this single query; each rating key becomes a
		// slice label and its count the slice size.
		Map<String, Integer> values = dbAdapter.groupStoragesByRating(CellarUtil.getDefaultCellar(context));

		dbAdapter.close("RatingPieChart getValues");
		return values;
	}

	@Override
	public int getDesc() {
		return R.string.report_rating_description;
	}

	@Override
	public int getEmptyKeyName() {
		return R.string.report_rating_empty_key;
	}

	@Override
	public int getEmptyValueName() {
		return R.string.report_rating_empty_value;
	}

	@Override
	public int getName() {
		return R.string.report_rating_title;
	}
}
