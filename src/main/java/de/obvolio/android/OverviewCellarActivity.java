/*
 * Shows a list of cellar reports, one row per chart in mCharts, and launches the chart's intent
 * when a row is tapped. prepareView resolves each chart's name and description resources into two
 * arrays in the same order. getListValues turns those arrays into rows for SimpleAdapter, and the
 * tapped row's position indexes back into mCharts, so all three must keep the same order.
 */
package de.obvolio.android;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import de.obvolio.android.chart.CountryPieChart;
import de.obvolio.android.chart.IChart;
import de.obvolio.android.chart.LocationPieChart;
import de.obvolio.android.chart.ProducerPieChart;
import de.obvolio.android.chart.RatingPieChart;
import de.obvolio.android.chart.RegionPieChart;
import de.obvolio.android.chart.SummaryChart;
import de.obvolio.android.chart.TypePieChart;
import de.obvolio.android.chart.VarietalPieChart;
import de.obvolio.android.chart.VintagePieChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverviewCellarActivity extends ListActivity {
    private String[] mMenuText;
    private String[] mMenuSummary;

    /**
     * The order here is the order of the list rows, and a row's position selects the chart to run.
     */
    private IChart[] mCharts = new IChart[] {
            new SummaryChart(),
            new CountryPieChart(),
            new TypePieChart(),
            new VarietalPieChart(),
            new VintagePieChart(),
            new RegionPieChart(),
            new ProducerPieChart(),
            new RatingPieChart(),
            new LocationPieChart() };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareView();

        // Binds each row map's "name" and "desc" keys to the R.id.name and R.id.country views of
        // the row layout.
        SimpleAdapter adapter = new SimpleAdapter(this, getListValues(), R.layout.report_list, new String[] {
                "name", "desc" }, new int[] { R.id.name, R.id.country });
        setListAdapter(adapter);
    }

    private void prepareView() {
        setContentView(R.layout.overview);
        setTitle(R.string.overview_title);

        // Both arrays get one slot per chart, filled with string resources whose ids come from
        // each chart.
        int size = mCharts.length;
        mMenuText = new String[size];
        mMenuSummary = new String[size];

        for (int i = 0; i < size; i++) {
            mMenuText[i] = getResources().getString(mCharts[i].getName());
            mMenuSummary[i] = getResources().getString(mCharts[i].getDesc());
        }
    }

    private List<Map<String, String>> getListValues() {

        List<Map<String, String>> values = new ArrayList<>();

        int size = mMenuText.length;
        for (int i = 0; i < size; i++) {
            Map<String, String> map = new HashMap<>();

            map.put("name", mMenuText[i]);
            map.put("desc", mMenuSummary[i]);
            values.add(map);
        }

        return values;
    }

    @Override
    protected void onListItemClick(
            ListView l,
            View v,
            int position,
            long id) {
        super.onListItemClick(l, v, position, id);

        // The bounds check keeps the position inside mCharts; execute builds the intent that
        // startActivity then launches.
        if (position >= 0 && position < mCharts.length) {
            startActivity(mCharts[position].execute(this));
        }
    }

}
