/*
 * Shows the pie chart passed in the "chart" extra inside a GraphicalView and titles the screen
 * from the "title" extra. Tapping a slice turns that slice's label into a search term and starts
 * SearchActivity with ACTION_SEARCH. The up arrow and back both close the screen.
 */
package de.obvolio.android.chart;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import de.obvolio.android.R;
import de.obvolio.android.SearchActivity;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

import timber.log.Timber;

public class ChartActivity extends AppCompatActivity {

	private org.achartengine.chart.AbstractChart mChart;
	private GraphicalView  mView;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		// Without extras the view is built with a null chart.
		mChart = (org.achartengine.chart.AbstractChart) (extras != null ? extras.getSerializable("chart") : null);
		mView = new GraphicalView(this, mChart);

		String name = "";
		if (extras != null) {
			name = extras.getString("title");
		}

		// A null title drops the window title; requestWindowFeature has to run before
		// setContentView further down.
		if (name == null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if (!name.isEmpty()) {
			setTitle(name);
		}

		ActionBar lab = getSupportActionBar();
		if (lab != null) {
			lab.setDisplayHomeAsUpEnabled(true);
			lab.setDisplayShowHomeEnabled(true);
			lab.setTitle(name);
		}

		WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

		mView.setClickable(true);
		mView.setOnClickListener(
				view -> {
					// Null when the tap misses every slice, in which case nothing happens.
					SeriesSelection seriesSelection = mView.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {
						// The cast holds for charts built by AbstractChart, whose
						// getPieChartIntent always wraps them in CellarPieChart.
						String rawSearchTerm = ((CellarPieChart) mChart).getDataSet()
								.getCategory(seriesSelection.getPointIndex());
						String searchTerm = getSearchTerm(rawSearchTerm);
						Timber.i("Values from clicked pie chart \"%s\": %s", getTitle(), rawSearchTerm);
						Intent startSearch = new Intent(ChartActivity.this, SearchActivity.class);
						startSearch.setAction(Intent.ACTION_SEARCH);
						startSearch.putExtra(SearchManager.QUERY, searchTerm);
						ChartActivity.this.startActivity(startSearch);
					}
		});
		setContentView(R.layout.activity_chart);
		final FrameLayout layout = findViewById(R.id.chart_container);
		layout.addView(mView);

		// close the chart on back press
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				finish();
			}
		});
	}

	/**
	 * Example: "France 75% (3)" first loses the percent sign and brackets to become "France 75 3",
	 * then loses 75 and 3, leaving "France"; "2015 12% (4)" leaves "2015".
	 */
	private static String getSearchTerm(String rawSearchTerm) {
		// The pie chart labels carry a percentage and the storage count after the category text.
		// These numbers are removed; 4-digit numbers (e.g. a vintage year) are kept.
		return rawSearchTerm
				.replaceAll("[^\\p{L}\\d\\s\\-]", "")		// remove all unwanted special chars
				.replaceAll("\\b(?!\\d{4}\\b)\\d+\\b", "")	// remove all full-numbers except 4-digits
				.replaceAll("\\s{2,}", " ")					// avoid duplicate spaces
				.trim();
	}
}
