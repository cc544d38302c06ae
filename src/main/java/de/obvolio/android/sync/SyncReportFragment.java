/*
 * Shows a SyncReport in a dialog that contains a RecyclerView backed by SyncReportAdapter, with an
 * OK button that closes it. The report travels in the fragment's arguments bundle under a fixed
 * key, which createInstance sets and onCreateView reads back. If that key is missing, an empty
 * report is shown. When the adapter has no rows, a text view is shown in place of the list.
 */
package de.obvolio.android.sync;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.R;
import de.obvolio.android.storage.SyncReport;

public class SyncReportFragment extends DialogFragment implements View.OnClickListener {
  public static final String TAG = "SyncReportFragment";

  private RecyclerView mRecyclerView;
  private SyncReportAdapter mAdapter;


  /**
   * Putting the report in the arguments lets it be restored when the fragment is recreated; this
   * is why SyncReport must be Serializable.
   */
  public static SyncReportFragment createInstance(SyncReport syncReport) {
    SyncReportFragment fragment = new SyncReportFragment();
    Bundle args = new Bundle();
    args.putSerializable("de.obvolio.android.sync_report", syncReport);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.Dialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.sync_report_fragment, container, false);

    view.setTag(TAG);

    mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

    // getArguments() is used without a null check, so the fragment must be built through
    // createInstance or otherwise be given an arguments bundle.
    if (getArguments().containsKey("de.obvolio.android.sync_report")) {
      SyncReport syncReport = (SyncReport) getArguments().getSerializable("de.obvolio.android.sync_report");
      mAdapter = new SyncReportAdapter(getActivity(), syncReport);
    } else {
      mAdapter = new SyncReportAdapter(getActivity(), SyncReport.EMPTY_REPORT);
    }

    mRecyclerView.setAdapter(mAdapter);

    Button okButton = (Button) view.findViewById(R.id.button_ok);
    okButton.setOnClickListener(this);

    // Visibility is decided once here from the item count, which is valid because the adapter's
    // list does not change afterwards.
    displayEmptyView(view);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(layoutManager);
    return view;
  }

  @Override
  public void onResume() {
    getDialog().setTitle(R.string.show_sync_report_title);
    // Widens the dialog window to full width and lets its height follow the content. This is done
    // in onResume, when the dialog and its window exist.
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getDialog().getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    super.onResume();
  }

  private void displayEmptyView(View view) {
    TextView emptyText = (TextView) view.findViewById(R.id.empty);
    emptyText.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    mRecyclerView.setVisibility(mAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onClick(View view) {
    // Dismisses the dialog only while it is showing.
    if (getDialog().isShowing()) {
      getDialog().dismiss();
    }
  }
}
