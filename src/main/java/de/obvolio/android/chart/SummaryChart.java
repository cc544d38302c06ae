package de.obvolio.android.chart;

import android.content.Context;
import android.content.Intent;

import de.obvolio.android.R;
import de.obvolio.android.SummaryActivity;

/**
 * The summary report: not a pie chart but the list of figures SummaryActivity computes for the
 * default cellar.
 */
public class SummaryChart implements IChart {

	@Override
	public Intent execute(Context context) {
		return new Intent(context, SummaryActivity.class);
	}

	@Override
	public int getName() {
		return R.string.report_summary_title;
	}

	@Override
	public int getDesc() {
		return R.string.report_summary_description;
	}

	@Override
	public int getEmptyKeyName() {
		return R.string.report_empty_key;
	}

	@Override
	public int getEmptyValueName() {
		return R.string.report_empty_value;
	}
}
