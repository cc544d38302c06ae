/*
 * Shows the audit history of storages: loading starts an asynchronous LoadHistoryTask whose
 * onProcess callback replaces the held records and pushes them into the adapter. A click on a data
 * row looks up its storage and asks the listener to show that storage's history. A long click
 * passes the audit entry and this fragment as a serializable callback, so an editor can return a
 * changed entry through updateAuditEntry, which rewrites the matching row and re-sorts the list.
 */
package de.obvolio.android.history;

import android.os.Bundle;
import android.text.TextUtils;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.fragment.GroupByAdapter;
import de.obvolio.android.fragment.GroupByFragment;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.util.AuditUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryFragment extends GroupByFragment<HistoryRecord>
        implements LoadHistoryTask.LoadTaskResult, Serializable {

    public static final String TAG = "HistoryFragment";

    /**
     * Kept from onCreateAdapter so onProcess and updateAuditEntry can push new lists; both assume
     * the adapter already exists.
     */
    private HistoryAdapter mAdapter;

    /**
     * Records currently shown; null until the first onProcess delivers results.
     */
    private ArrayList<HistoryRecord> items;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    protected GroupByAdapter<HistoryRecord> onCreateAdapter(List<HistoryRecord> items) {
        mAdapter = new HistoryAdapter(items);
        return mAdapter;
    }

    @Override
    protected List<HistoryRecord> onLoadItems() {
        // The task reports to onProcess later, so the list returned here is the previous result
        // (null on the first load), not the one just requested.
        new LoadHistoryTask(getActivity(), this).execute();
        return items;
    }

    @Override
    public void onItemClick(HistoryRecord item) {
        // Only DATA rows open a storage; month header rows are ignored.
        if (getListener() != null
                && item.getType() == HistoryRecord.RecordType.DATA) {
            AuditEntry entry = item.getAuditEntry();

            DBAdapter dba = getDBAdapter();
            // The database is opened just for this lookup and closed right after; if no storage
            // has the entry's object id, nothing is sent to the listener.
            dba.open("onItemClick");
            CellarStorage s = dba.getStorageByUuid(entry.getObjectId(), false);
            dba.close("onItemClick");

            if (s != null) {
                Bundle arguments = new Bundle();
                arguments.putLong("de.obvolio.android.id", s.getId());
                getListener().onFragmentItemClick("de.obvolio.android.show.history", arguments);

            }
        }
    }

    @Override
    protected void onItemLongClick(HistoryRecord item) {
        super.onItemLongClick(item);
        if (getListener() != null
                && item.getType() == HistoryRecord.RecordType.DATA) {

            Bundle arguments = new Bundle();
            arguments.putSerializable("de.obvolio.android.intent.auditentry", item.getAuditEntry());
            // The fragment itself travels in the bundle as the callback, which is why the class
            // implements Serializable.
            arguments.putSerializable("callback", this);
            getListener().onFragmentItemClick("de.obvolio.android.edit.history", arguments);
        }
    }

    @Override
    public void onProcess(List<HistoryRecord> records) {
        // Copies the list so later reordering in updateAuditEntry does not change the caller's
        // list.
        items = new ArrayList<HistoryRecord>(records);
        mAdapter.set(items);
    }

    public void updateAuditEntry(AuditEntry updatedEntry) {
        ArrayList<HistoryRecord> newList = new ArrayList<HistoryRecord>();
        // Every record is kept. Month header records hold the same audit entry as the first row of
        // their month, so the DATA check keeps the header's title from being overwritten by the
        // entry text.
        for (HistoryRecord hr : items) {
            newList.add(hr);
            if (hr.getAuditEntry().getId() == updatedEntry.getId()
                    && hr.getType() == HistoryRecord.RecordType.DATA) {
                hr.setAuditEntry(updatedEntry);
                hr.setTitle(AuditUtil.textFromAuditEntry(getContext(), updatedEntry));
                hr.setDescription(makeDescription(updatedEntry));
            }
        }
        // Reverse of AuditEntry's natural order, as in LoadHistoryTask. A header compares equal to
        // the row that shares its entry, and Collections.sort is stable, so the header stays
        // directly before that row.
        Collections.sort(newList, new Comparator<HistoryRecord>() {
            @Override
            public int compare(HistoryRecord item1, HistoryRecord item2) {
                return -item1.getAuditEntry().compareTo(item2.getAuditEntry());
            }
        });
        mAdapter.set(newList);
        items = newList;
    }

    /**
     * Builds "name, vintage, producer" from the storage with the entry's object id, leaving out an
     * invalid vintage or empty producer; returns "" when no storage matches.
     */
    private String makeDescription(AuditEntry entry) {
        StringBuilder sb = new StringBuilder();
        DBAdapter dba = DBAdapter.getInstance();
        CellarStorage s = dba.getStorageByUuid(entry.getObjectId(), false);
        if (s != null) {
            sb.append(s.getName());
            if (s.hasValidVintage()) {
                sb.append(", ").append(s.getVintage());
            }
            if (!TextUtils.isEmpty(s.getProducer())) {
                sb.append(", ").append(s.getProducer());
            }
        }
        return sb.toString();
    }
}
