/*
 * Renders owners as group rows, each with a header and a summary line. onMakeGroup shows the
 * owner's name. For a null owner, the NONE owner or an empty name it falls back to the adapter's
 * empty-group text. onMakeSummary picks one of six messages from the owner's total count, producer
 * count and type count. set clears the rows before loading a new list.
 */
package de.obvolio.android.supplier;

import android.widget.TextView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.model.Owner;

import java.util.Collections;
import java.util.List;

public class SupplierGroupAdapter extends GroupByAdapter<Owner> {

    public SupplierGroupAdapter(List<Owner> items) {
        super(items);
    }

    /**
     * Owner.equals leaves out the grouped storages that the summary counts, so the rows are
     * dropped first and set always takes the new counts.
     */
    @Override
    public void set(final List<Owner> list) {
        super.set(Collections.emptyList());
        super.set(list);
    }

    @Override
    protected CharSequence onMakeGroup(TextView root, Owner item) {
        // Any of the three cases (null item, the NONE owner, or an empty name) produces the shared
        // empty-group label instead of a blank header.
        if ((item != null) && (!Owner.NONE.equals(item)) && (!"".equals(item.getName()))) {
            StringBuilder builder = new StringBuilder();
            builder.append(item.getName());
            return builder;
        }
        return getEmptyGroup();
    }

    @Override
    protected CharSequence onMakeSummary(TextView root, Owner item) {
        StringBuilder builder = new StringBuilder();
        // Totals of 0 and 1 get fixed messages with no breakdown; producer and type counts are
        // only computed for larger totals.
        if (item.getCount() == 0) {
            builder.append(getContext().getResources().getString(R.string.msg_supplier_summary_n0));
        } else if (item.getCount() == 1) {
            builder.append(getContext().getResources().getString(R.string.msg_supplier_summary_n1));
        } else {
            // For example, a total of 5 with 1 producer and 3 types takes the
            // msg_supplier_summary_p1 branch with 5 and 3. The same total with 2 producers and 1
            // type uses msg_supplier_summary_c1 with 5 and 2.
            int countUnique = item.countByType();
            int countProducer = item.countByProducer();
            if (countProducer == 1) {
                if (countUnique == 1) {
                    builder.append(getContext().getResources().getString(R.string.msg_supplier_summary_p1_c1, item.getCount()));
                } else {
                    builder.append(getContext().getResources().getString(R.string.msg_supplier_summary_p1, item.getCount(), countUnique));
                }
            } else {
                if (countUnique == 1) {
                    builder.append(getContext().getResources().getString(R.string.msg_supplier_summary_c1, item.getCount(), countProducer));
                } else {
                    builder.append(getContext().getResources().getString(R.string.msg_supplier_summary, item.getCount(), countProducer, countUnique));
                }
            }
        }
        return builder;
    }
}
