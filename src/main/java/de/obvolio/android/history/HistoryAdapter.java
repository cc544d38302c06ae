/*
 * Renders history records for a grouped list: each record supplies a header title and an optional
 * summary, and the record type decides whether the header view is styled as a clickable month
 * header or left plain.
 */
package de.obvolio.android.history;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.GroupByAdapter;

import java.util.List;

class HistoryAdapter extends GroupByAdapter<HistoryRecord> {

    HistoryAdapter(List<HistoryRecord> items) {
        super(items);
    }

    /**
     * Both branches set clickable and background, so the header view's look depends only on the
     * current record's type; a null record returns "" and leaves the view untouched.
     */
    @Override
    protected CharSequence onMakeGroup(TextView v, HistoryRecord hr) {
        if (hr != null) {
            String group = hr.getTitle();
            if (hr.getType() == HistoryRecord.RecordType.GROUP) {
                v.setClickable(true);
                v.setBackgroundResource(R.drawable.list_groupheader);
            } else {
                v.setClickable(false);
                v.setBackgroundResource(0);
            }
            return group;
        }
        return "";
    }

    @Override
    protected CharSequence onMakeSummary(TextView v, HistoryRecord hr) {
        // A null or empty description hides the summary view and returns "", so rows without
        // storage details show only their title.
        if (hr != null) {
            if (TextUtils.isEmpty(hr.getDescription())) {
                v.setVisibility(View.GONE);
                return "";
            } else {
                v.setText(hr.getDescription());
                v.setVisibility(View.VISIBLE);
                return hr.getDescription();
            }
        }
        return "";
    }

}
