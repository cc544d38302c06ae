/*
 * PieChart that keeps its own reference to the dataset, so ChartActivity can turn a tapped slice
 * index back into its label. It also turns on click handling in the renderer and draws legend
 * markers as circles.
 */
package de.obvolio.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class CellarPieChart extends PieChart {

	private final CategorySeries mDataSet;

	/**
	 * Constructor for cellar pie chart view.
	 */
	public CellarPieChart(CategorySeries dataSet, DefaultRenderer renderer) {
		super(dataSet, renderer);
		mDataSet = dataSet;
		renderer.setClickEnabled(true);
	}

	@Override
	public void drawLegendShape(
			Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex, Paint paint) {
		float half_size = 5;
		// Draws a circle of radius 5, centred 5 to the right of x and 10 above y.
		canvas.drawCircle(x + half_size, y - 10, half_size, paint);
	}

	/**
	 * Returns the data set.
	 * @return series
	 */
	public CategorySeries getDataSet() {
		return mDataSet;
	}
}
