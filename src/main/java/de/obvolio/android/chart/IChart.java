package de.obvolio.android.chart;

import android.content.Context;
import android.content.Intent;

/**
 * Every int returned here is a string resource id. AbstractChart resolves it with Context.getText.
 */
public interface IChart {

	String NAME = "name";
	String DESC = "desc";

	/**
	 * Builds the intent that shows the chart.
	 *
	 * @param context the context
	 * @return the built intent
	 */
	Intent execute(Context context);

	/**
	 * Returns the chart name.
	 *
	 * @return the chart name
	 */
	int getName();

	/**
	 * Returns the chart description.
	 *
	 * @return the chart description
	 */
	int getDesc();

	/**
	 * Returns the key used, when no values are found.
	 * @return empty key value
	 */
	int getEmptyKeyName();

	/**
	 * Returns the value to be used, when no value can be read.
	 * @return empty value
	 */
	int getEmptyValueName();
}
