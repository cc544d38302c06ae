/*
 * Builds the history list off the main thread: doInBackground opens the database, collects the
 * create, withdraw and relocate audit entries of storages in the default cellar, and turns them
 * into records; onPostExecute hands the list to the delegate on the UI thread. Entries are sorted
 * in reverse natural order, and a GROUP record titled with month and year is inserted before the
 * first entry of each month. Storages seen while loading are cached by UUID in allStorages, which
 * makeSummary later reads, so loading must finish before records are built.
 */
package de.obvolio.android.history;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.util.AuditUtil;
import de.obvolio.android.util.CellarUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

class LoadHistoryTask extends AsyncTask<Object, Object, List<HistoryRecord>> {

    public static final String TAG = "LoadHistoryTask";

    /**
     * Receives the finished list on the UI thread; HistoryFragment implements it.
     */
    interface LoadTaskResult {
        void onProcess(List<HistoryRecord> records);
    }

    private final DBAdapter dba;
    private final Context ctx;
    private final LoadTaskResult delegate;
    private final Map<String, CellarStorage> allStorages;
    /**
     * Date format from CellarUtil for the given context, used when building row titles.
     */
    private final DateFormat df;

    LoadHistoryTask(Activity context, LoadTaskResult delegate) {
        ctx = context;
        dba = DBAdapter.getInstance();
        this.delegate = delegate;
        allStorages = new HashMap<>();
        df = CellarUtil.getDateFormat(context);
    }

    @Override
    protected List<HistoryRecord> doInBackground(Object... params) {
        return loadHistoryRecords();
    }

    @Override
    protected void onPostExecute(List<HistoryRecord> records) {
        delegate.onProcess(records);
    }

    private List<HistoryRecord> loadHistoryRecords() {
        // The database stays open across both loading and post-processing, and each phase's
        // duration is logged separately.
        dba.open("LoadHistoryTask loadHistoryRecords");

        long startLoading = System.currentTimeMillis();
        List<AuditEntry> al = loadAuditEntries();
        long startProcessing = System.currentTimeMillis();
        Timber.d("loadAuditEntries() took %d ms", (startProcessing - startLoading));

        List<HistoryRecord> result = postProcessEntries(al);
        Timber.d("postProcessEntries() took %d ms", (System.currentTimeMillis() - startProcessing));

        dba.close("LoadHistoryTask loadHistoryRecords");
        return result;
    }

    private List<AuditEntry> loadAuditEntries() {
        List<CellarStorage> storages = dba.getAllStoragesForDefaultCellar();
        // Bucketing all audit entries by object id once turns each storage's lookup into a single
        // map get instead of a scan of every entry.
        Map<String, List<AuditEntry>> auditEntryMap = makeAuditEntryMap(dba.getAllAuditEntries());
        List<AuditEntry> al = new ArrayList<>();
        // Only storages of the default cellar are visited, so entries for any other object never
        // reach the result.
        for (CellarStorage storage : storages) {
            allStorages.put(storage.getUuid(), storage);
            List<AuditEntry> entryList = auditEntryMap.get(storage.getUuid());
            if (entryList != null) {
                for (AuditEntry entry : entryList) {
                    // Null entries and every action other than the three storage actions are
                    // dropped.
                    if (entry != null
                            && (entry.getAction() == AuditEntry.ACTION_STORAGE_CREATED
                            || entry.getAction() == AuditEntry.ACTION_STORAGE_WITHDRAWN
                            || entry.getAction() == AuditEntry.ACTION_STORAGE_RELOCATED)) {
                        al.add(entry);
                    }
                }
            }
        }
        return al;
    }

    /**
     * Buckets entries by object id in input order. The first entry with a null id creates a bucket
     * under the null key, which HashMap allows; later null-id entries are skipped by the inner
     * check. Ids [A, null, A, null] give {A: [e1, e3], null: [e2]}.
     */
    private Map<String, List<AuditEntry>> makeAuditEntryMap(List<AuditEntry> entries) {
        Map<String, List<AuditEntry>> map = new HashMap<>();
        for (AuditEntry entry : entries) {
            if (map.containsKey(entry.getObjectId())) {
                if (entry.getObjectId() != null) {
                    map.get(entry.getObjectId()).add(entry);
                }
            } else {
                List<AuditEntry> newList = new ArrayList<>();
                newList.add(entry);
                map.put(entry.getObjectId(), newList);
            }
        }
        return map;
    }

    private List<HistoryRecord> postProcessEntries(List<AuditEntry> entries) {
        // A header is added whenever an entry's month differs from the last header's month, so
        // each month gets a single header only if this sort places its entries next to each other.
        Collections.sort(entries, (item1, item2) -> -item1.compareTo(item2));
        List<HistoryRecord> result = new ArrayList<>();
        Date processMonth = null;

        for (AuditEntry entry : entries) {
            // processMonth starts null, so the first entry always opens a group; an entry with a
            // null date also opens one and resets processMonth to null, so the following entry
            // opens another.
            if (isDifferentMonth(entry.getActionDate(), processMonth)) {
                processMonth = entry.getActionDate();
                result.add(createHistoryGroupRecord(entry));
            }
            result.add(createHistoryRecord(entry));
        }
        return result;
    }

    /**
     * Compares year and month in the default Calendar: the last day of one month and the first of
     * the next differ by month, and the same day in two different years differs by year. Either
     * date null counts as different.
     */
    private boolean isDifferentMonth(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return true;
        } else {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d1);

            Calendar c2 = Calendar.getInstance();
            c2.setTime(d2);

            return (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)
                    || c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH));
        }
    }

    private HistoryRecord createHistoryRecord(AuditEntry entry) {
        return createHistoryRecord(entry, HistoryRecord.RecordType.DATA);
    }

    private HistoryRecord createHistoryGroupRecord(AuditEntry entry) {
        return createHistoryRecord(entry, HistoryRecord.RecordType.GROUP);
    }

    /**
     * Both kinds keep the audit entry, so a GROUP record shares the entry of the first row in its
     * month. "MMMM yyyy" yields the full month name and four-digit year in the device locale.
     */
    private HistoryRecord createHistoryRecord(AuditEntry entry, HistoryRecord.RecordType recordType) {
        HistoryRecord record = new HistoryRecord();
        record.setType(recordType);
        if (record.getType() == HistoryRecord.RecordType.DATA) {
            record.setTitle(makeGroup(entry));
            record.setDescription(makeSummary(entry));
        } else if (record.getType() == HistoryRecord.RecordType.GROUP) {
            String month = android.text.format.DateFormat.format("MMMM yyyy", entry.getActionDate()).toString();
            record.setTitle(month);
        } else {
            Timber.w("unable to onProcess unknown HR type: %s", record.getType());
        }
        record.setAuditEntry(entry);
        return record;
    }

    /**
     * Accepts the same three actions the loader keeps, so every loaded entry gets a title; a null
     * entry or any other action gives "".
     */
    private String makeGroup(AuditEntry cse) {
        if (cse == null) {
            return "";
        }
        int action = cse.getAction();
        if (action == AuditEntry.ACTION_STORAGE_CREATED
                || action == AuditEntry.ACTION_STORAGE_WITHDRAWN
                || action == AuditEntry.ACTION_STORAGE_RELOCATED) {
            return AuditUtil.textFromAuditEntry(ctx, df, cse);
        }

        return "";
    }

    /**
     * Reads only the allStorages cache filled by loadAuditEntries, building "name, vintage,
     * producer"; "" if the object id is not cached.
     */
    private String makeSummary(AuditEntry entry) {
        StringBuilder sb = new StringBuilder();
        CellarStorage s = allStorages.get(entry.getObjectId());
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
