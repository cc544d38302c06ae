/*
 * Supplies the heading and summary text for each supplier cellar in the group-by list. The heading
 * is the cellar name, or the empty-group label when the item is null, Cellar.NONE or unnamed. The
 * summary picks a plural form from the storage count and the numbers of distinct producers and
 * types.
 */
package de.obvolio.android.supplier;

import android.widget.TextView;

import de.obvolio.android.R;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.SupplierCellar;

import java.util.List;

public class SupplierCellarGroupByAdapter extends GroupByAdapter<SupplierCellar> {

    public SupplierCellarGroupByAdapter(List<SupplierCellar> list) {
        super(list);
    }

    @Override
    protected CharSequence onMakeGroup(TextView view, SupplierCellar item) {
        // The null check comes first so that equals and getName are never called on a null item.
        if (item == null || Cellar.NONE.equals(item) || "".equals(item.getName())) {
            return getEmptyGroup();
        } else {
            return "" + item.getName();
        }
    }

    @Override
    protected CharSequence onMakeSummary(TextView view, SupplierCellar supplierCellar) {
        StringBuilder summary = new StringBuilder();
        // Counts of 0 and 1 use fixed messages; above that, the producer and type counts pick one
        // of four messages, e.g. 5 storages with 2 producers and 1 type give
        // msg_supplier_summary_c1 with (5, 2).
        if (supplierCellar.getCount() == 0) {
            return summary.append(getContext().getResources().getString(R.string.msg_supplier_summary_n0));
        } else if (supplierCellar.getCount() == 1) {
            return summary.append(getContext().getResources().getString(R.string.msg_supplier_summary_n1));
        } else {
            int typeCount = supplierCellar.countByType();
            int prodCount = supplierCellar.countByProducer();
            if (prodCount == 1) {
                if (typeCount == 1) {
                    return summary.append(getContext().getResources().getString(R.string.msg_supplier_summary_p1_c1,
                            supplierCellar.getCount()));
                } else {
                    return summary.append(
                            getContext().getResources().getString(R.string.msg_supplier_summary_p1,
                                    supplierCellar.getCount(), typeCount)
                    );
                }
            } else {
                if (typeCount == 1) {
                    return summary.append(getContext().getResources().getString(R.string.msg_supplier_summary_c1,
                            supplierCellar.getCount(), prodCount));
                } else {
                    return summary.append(
                            getContext().getResources().getString(R.string.msg_supplier_summary,
                                    supplierCellar.getCount(), prodCount, typeCount)
                    );
                }
            }
        }
    }
}
