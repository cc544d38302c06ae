/*
 * Lists a fixed set of chart reports, each shown with a name and a description, and opens the
 * chart at the tapped position by starting the Intent that chart builds. The row texts are read
 * from each chart's string resources in onCreate, so the list order matches the mCharts order and
 * a row position indexes straight into the array. The SimpleAdapter is built once in onCreate and
 * reused by every view created later. Taps are ignored while no listener is set, that is, outside
 * the span from onAttach to onDetach.
 */
package de.obvolio.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import de.obvolio.android.R;
import de.obvolio.android.chart.CountryPieChart;
import de.obvolio.android.chart.IChart;
import de.obvolio.android.chart.LocationPieChart;
import de.obvolio.android.chart.ProducerPieChart;
import de.obvolio.android.chart.RatingPieChart;
import de.obvolio.android.chart.RegionPieChart;
import de.obvolio.android.chart.SummaryChart;
import de.obvolio.android.chart.SupplierPieChart;
import de.obvolio.android.chart.TypePieChart;
import de.obvolio.android.chart.VarietalPieChart;
import de.obvolio.android.chart.VintagePieChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link de.obvolio.android.fragment.BasicFragment.OnFragmentInteractionListener}
 * interface.
 */
public class OverviewCellarFragment extends BasicFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "OverviewCellarFragment";

    /**
     * Set in onAttach and cleared in onDetach; onItemClick only uses it to check that the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;
    private ListAdapter mAdapter;
    private String[] mMenuText;
    private String[] mMenuSummary;

    /**
     * The array order fixes both the order of the rows and which chart each row opens; adding a
     * chart here adds a row.
     */
    private IChart mCharts[] = {
            new SummaryChart(),
            new CountryPieChart(),
            new TypePieChart(),
            new VarietalPieChart(),
            new VintagePieChart(),
            new RegionPieChart(),
            new ProducerPieChart(),
            new RatingPieChart(),
            new LocationPieChart(),
            new SupplierPieChart(),
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment OverviewCellarFragment.
     */
    public static OverviewCellarFragment newInstance() {
        // No arguments are set, so every instance shows the same list.
        OverviewCellarFragment fragment = new OverviewCellarFragment();

        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OverviewCellarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getListValues, which reads the two arrays filled here; resources are
        // available because the fragment is attached by onCreate.
        prepareView();

        // The key name is bound to R.id.name and the key desc to R.id.country, so each row's
        // description appears in the view with the id country.
        mAdapter = new SimpleAdapter(getContext(), getListValues(), R.layout.report_list, new String[]{"name", "desc"}, new int[]{R.id.name, R.id.country});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_type_list, container, false);

        // Set the adapter
        AbsListView mListView = (AbsListView) fragmentView.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnFragmentInteractionListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Open the chart that belongs to the clicked entry.
        if (null != mListener) {
            // Positions outside 0 to length minus 1 do nothing, which keeps the array index in
            // range.
            if ((position >= 0) && (position < mCharts.length)) {
                // The chart builds its own Intent from the context, and the fragment starts it as
                // it is.
                Intent intent = mCharts[position].execute(getContext());
                startActivity(intent);
            }
        }
    }

    private void prepareView() {
        mMenuText = new String[mCharts.length];
        mMenuSummary = new String[mCharts.length];

        for (int i = 0; i < mMenuText.length; i++) {
            // getName and getDesc give resource ids, which are resolved to text here.
            mMenuText[i] = getResources().getString(mCharts[i].getName());
            mMenuSummary[i] = getResources().getString(mCharts[i].getDesc());
        }
    }

    private List<Map<String, String>> getListValues() {
        List<Map<String, String>> items = new ArrayList<>();
        // One map per chart with the keys name and desc; for example index 0 holds the texts of
        // SummaryChart.
        for (int i = 0, max = mMenuText.length; i < max; i++) {
            Map<String, String> item = new HashMap<>();
            item.put("name", mMenuText[i]);
            item.put("desc", mMenuSummary[i]);
            items.add(item);
        }
        return items;
    }
}
