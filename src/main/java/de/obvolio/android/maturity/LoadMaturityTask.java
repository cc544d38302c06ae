package de.obvolio.android.maturity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import de.obvolio.android.R;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Maturity;
import de.obvolio.android.model.MaturityStateAge;
import de.obvolio.android.util.MaturityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the non-empty cellar storages, groups them by maturity state and age, and turns each group
 * into one list record with a title and a count summary.
 */
public class LoadMaturityTask extends AsyncTask<Object, Object, List<MaturityStateRecord>> {

    public static final String TAG = "LoadMaturityTask";
    private final DBAdapter dba;

    interface LoadTaskResult {
        void onProcess(List<MaturityStateRecord> list);
    }

    private final LoadTaskResult delegate;
    private final Context           ctx;

    public LoadMaturityTask(Activity appCtx, DBAdapter dba, LoadTaskResult delegate) {
        this.delegate = delegate;
        this.ctx      = appCtx;
        this.dba      = dba;
    }

    /**
     * Runs on a worker thread, so the database query and grouping stay off the UI thread.
     */
    protected List<MaturityStateRecord> doInBackground(Object[] params) {
        return loadMaturityRecords();
    }

    /**
     * Runs on the UI thread, so the delegate may touch views and adapters directly.
     */
    @Override
    protected void onPostExecute(List<MaturityStateRecord> result) {
        delegate.onProcess(result);
    }


    /**
     * Loads data and directly postProcesses data to transform into ListRecords
     *
     * @return list of MaturityStateRecords
     */
    private List<MaturityStateRecord> loadMaturityRecords() {
        return postProcessEntries(loadMaturityEntries());
    }

    /**
     * Loads List of CellarStorages and aggregates them into a grouped map. Keys are Maturity states.
     * Maturity contain aggregated CellarStorage instances
     *
     * @return map of maturity aggregated by maturity state
     */
    private Map<MaturityStateAge, Maturity> loadMaturityEntries() {
        List<CellarStorage> storages = loadCellarStorages();
        Map<MaturityStateAge, Maturity> Maturities = new HashMap<>();
        MaturityStateAge state;
        Maturity entry;
        // Aggregate Storage by Maturity
        for (CellarStorage storage : storages) {
            state = MaturityUtil.getMaturityStateAge(storage);
            // Grouping relies on MaturityStateAge's equals and hashCode; storages whose states
            // compare equal share one Maturity entry.
            if (Maturities.containsKey(state)) {
                entry = Maturities.get(state);
                // Only non-null entries are ever put into the map.
                if (entry != null) {
                    entry.addCellarStorage(storage);
                }
            } else {
                entry = new Maturity(state);
                entry.addCellarStorage(storage);
                Maturities.put(state, entry);
            }
        }
        return Maturities;
    }

    private List<CellarStorage> loadCellarStorages() {

        // The connection is opened only for this one query and closed right after, before any
        // grouping is done.
        dba.open(TAG + " loadMaturityEntries");
        List<CellarStorage> result = dba.getNonEmptyStorages();
        dba.close(TAG + " loadMaturityEntries");

        return result;
    }

    /**
     * Post processes a map of maturity states into a sorted list of ListRecords.
     *
     * @param maturityEntries map of maturity states
     * @return list of ListRecords
     */
    private List<MaturityStateRecord> postProcessEntries(Map<MaturityStateAge, Maturity> maturityEntries) {
        List<Maturity> list = new ArrayList<>(maturityEntries.values());
        // Records follow Maturity's natural order, not the map's iteration order. An empty map
        // gives an empty list.
        Collections.sort(list);
        List<MaturityStateRecord> recordList = new ArrayList<>();
        for (Maturity maturity : list) {
            recordList.add(createMaturityStateRecord(maturity));
        }
        return recordList;
    }

    /**
     * Creates a single MaturityStateRecord based on a Maturity state.
     *
     * @param maturity state
     * @return MaturityStateRecord based on a Maturity state.
     */
    private MaturityStateRecord createMaturityStateRecord(Maturity maturity) {
        MaturityStateRecord rec = new MaturityStateRecord();
        rec.setTitle(makeGroup(maturity));
        rec.setDescription(makeSummary(maturity));
        rec.setMaturityStateAge(maturity.getMaturityStateAge());
        return rec;
    }

    /**
     * Creates MaturityStateRecord title text.
     * @param maturity state
     * @return MaturityStateRecord title text
     */
    private String makeGroup(Maturity maturity) {
        return MaturityUtil.makeMaturityTextLong(ctx, maturity.getMaturityStateAge());
    }

    /**
     * Creates MaturityStateRecord description text.
     * @param maturity state
     * @return MaturityStateRecord description text
     */
    private String makeSummary(Maturity maturity) {
        StringBuilder sb = new StringBuilder();
        // A missing or zero-count group gives an empty summary, which the adapter hides.
        if (maturity != null && maturity.getCount() > 0) {
            if (maturity.getCount() == 1) {
                sb.append(ctx.getString(R.string.msg_maxage_summary_n1));
            } else {
                // The plural string takes the count as its format argument, e.g. 3 storages pass
                // 3.
                sb.append(ctx.getString(R.string.msg_maxage_summary_n, maturity.getCount()));
            }
        }
        return sb.toString();
    }
}
