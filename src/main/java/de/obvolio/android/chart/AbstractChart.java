/*
 * Base for the pie-chart reports. execute asks the subclass for a label-to-count map, gives each
 * entry a colour, builds a renderer with one series renderer per colour, and builds a series whose
 * labels carry a percentage and the count. It then packs them into a CellarPieChart inside an
 * intent for ChartActivity. Subclasses supply getValues and the IChart string resource ids. Both
 * the colours and the series come from iterating the same map, so slice i gets colour i.
 */
package de.obvolio.android.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import de.obvolio.android.R;

import java.text.NumberFormat;
import java.util.Map;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public abstract class AbstractChart implements IChart {

	@Override
	public Intent execute(Context context) {
		Map<String, Integer> values = getValues(context);
		int[] colors = getColorsFromValues(values);
		DefaultRenderer renderer = buildCategoryRenderer(context, colors);
		renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.chart_label_textsize));
		renderer.setLabelsColor(Color.WHITE);
		String chartTitle = context.getText(this.getName()).toString();
		return getPieChartIntent(
				context,
				buildCategoryDataset(
						chartTitle,
						values,
						context.getText(this.getEmptyKeyName()).toString(),
						context.getText(this.getEmptyValueName()).toString()
				),
				renderer,
				chartTitle
		);
	}

	public abstract Map<String, Integer> getValues(Context context);

	/*
	Builds an intent for the pie chart view.
	 */
	public final Intent getPieChartIntent(
			Context context,
			CategorySeries dataSet,
			DefaultRenderer renderer,
			String mTitle
	) {
		// Holds for execute because both the series and the renderer are sized from the same map.
		checkParameters(dataSet, renderer);
		Intent intent = new Intent(context, ChartActivity.class);
		// The chart travels as a Serializable extra; ChartActivity reads it back under "chart",
		// together with "title".
		intent.putExtra("chart", new CellarPieChart(dataSet, renderer));
		intent.putExtra("title", mTitle);
		return intent;
	}

	private void checkParameters(CategorySeries dataSet, DefaultRenderer renderer) {
		if (dataSet == null || renderer == null || dataSet.getItemCount() != renderer
				.getSeriesRendererCount()) {
			throw new IllegalArgumentException(
					"Dataset and renderer should be not null and the dataset number of items should be "
							+ "equal to the number of series renderers");
		}
	}

	/**
	 * Colours repeat every six entries: with eight entries the seventh gets WHITE again and the
	 * eighth GREEN.
	 */
	private int[] getColorsFromValues(Map<String, Integer> values) {
		int[] colors = new int[values.size()];

		final int[] defaultColors = new int[] {
				Color.WHITE,
				Color.GREEN,
				Color.MAGENTA,
				Color.YELLOW,
				Color.CYAN,
				Color.GRAY
		};

		for (int i = 0; i < values.size(); i++) {
			colors[i] = defaultColors[i % defaultColors.length];
		}
		return colors;
	}

	private CategorySeries buildCategoryDataset(
			String title,
			Map<String, Integer> data,
			String emptyKey,
			String emptyValue
	) {
		CategorySeries series = new CategorySeries(title);
		NumberFormat lNf = NumberFormat.getPercentInstance();
		// A double sum makes the division below fractional; an empty map means no loop passes and
		// an empty series.
		double sum = 0;
		for (Map.Entry<String, Integer> entry : data.entrySet()) {
			sum += entry.getValue();
		}
		for (Map.Entry<String, Integer> entry : data.entrySet()) {
			String tmpkey = entry.getKey();
			// An entry whose key equals the empty-key text is labelled with the emptyValue text
			// instead.
			if (emptyKey.equals(entry.getKey())) {
				tmpkey = emptyValue;
			}
			// Example: {A=3, B=1} gives a sum of 4 and, in an English locale, the labels "A 75%
			// (3)" and "B 25% (1)"; ChartActivity strips these numbers out again when building a
			// search term.
			series.add(tmpkey + " " + lNf.format(entry.getValue() / sum) + " (" + entry.getValue() + ")",
					   entry.getValue());
		}
		return series;
	}

	private DefaultRenderer buildCategoryRenderer(Context context, int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.chart_label_textsize));
		renderer.setLegendTextSize(context.getResources().getDimension(R.dimen.chart_legend_textsize));
		renderer.setMargins(new int[] {20, 30, 15, 0});
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}
}
