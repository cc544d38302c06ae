/*
 * Renders maturity-state records for the shared group-by list. The group line shows the record's
 * title with an icon for its maturity state on the left. The summary line shows the record's
 * description, or is hidden when that is empty. GroupByAdapter calls both hooks for each row and
 * passes the TextView to decorate.
 */
package de.obvolio.android.maturity;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.model.Maturity;
import de.obvolio.android.util.MaturityUtil;

import java.util.List;

public class MaturityAdapter extends GroupByAdapter<MaturityStateRecord> {

    // Constructor
    public MaturityAdapter(List<MaturityStateRecord> _recList) {
        super(_recList);
    }

    private Drawable getIcon(Maturity.MaturityState state) {
        int resId = MaturityUtil.getMaturityIconResId(state);
        Drawable d;
        // A resource id of 0 means the state has no icon, so null is returned and the left
        // drawable of the TextView is cleared.
        if (resId == 0) return null;
        else d = getContext().getResources().getDrawable(resId);
        if (d != null) {
            // Bounds are set to the intrinsic size because setCompoundDrawables draws a drawable
            // at the bounds it already carries.
            d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        }
        return d;
    }

    @Override
    protected CharSequence onMakeGroup(TextView tv, MaturityStateRecord rec) {
        if (rec != null) {
            String group = rec.getTitle();
            tv.setCompoundDrawables(getIcon(rec.getMaturityStateAge().getState()), null, null, null);
            tv.setCompoundDrawablePadding(15);
            return group;
        }
        return "";
    }

    @Override
    protected CharSequence onMakeSummary(TextView tv, MaturityStateRecord rec) {
        String summary = "";
        // A null record returns an empty summary and leaves the view's visibility as it was.
        if (rec != null) {
            if (TextUtils.isEmpty(rec.getDescription())) {
                tv.setVisibility(View.GONE);
            } else {
                summary = rec.getDescription();
                tv.setVisibility(View.VISIBLE);
            }
        }
        return summary;
    }

}
