/*
 * Records the outcome of one synchronization run: for each of five entity kinds (cellars,
 * storages, audit entries, labels, owners) it keeps a list of items that were synchronized and a
 * list of items that were not, plus start and finish times, a result and a message. A sync routine
 * fills the lists through the add methods and then calls evaluate(), which picks the result from
 * which lists are non-empty and stamps the finish time through setResult. getDuration, countItems
 * and toString read that state afterwards. OnSyncReportListener is the callback type through which
 * a report can be handed on.
 */
package de.obvolio.android.storage;

import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Label;
import de.obvolio.android.model.Owner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class encapsulates data for synchronization logging
 *
 */
public class SyncReport implements Serializable {

    /**
     * A shared instance built like any new report, with result FAILURE, empty lists and a duration
     * of 0. Its getters return the live lists, so anything added through them or the add methods
     * lands in this single object.
     */
    public static final SyncReport EMPTY_REPORT = new SyncReport();

    /**
     * Taken once in the constructor. The finish time starts as the same Date and only moves when
     * setResult runs.
     */
    private Date synchronizedAt;
    private Date synchronizedFinishedAt;

    /**
     * Each entity kind has a synchronized and a non-synchronized list. evaluate() and toString()
     * read both of each pair, while countItems() reads only the synchronized ones.
     */
    private List<Cellar> synchronizedCellarList = new ArrayList<Cellar>();
    private List<Cellar> nonSynchronizedCellarList = new ArrayList<Cellar>();

    private List<CellarStorage> synchronizedStorageList = new ArrayList<CellarStorage>();
    private List<CellarStorage> nonSynchronizedStorageList = new ArrayList<CellarStorage>();

    private List<AuditEntry> synchronizedAuditEntryList = new ArrayList<AuditEntry>();
    private List<AuditEntry> nonSynchronizedAuditEntryList = new ArrayList<AuditEntry>();

    private List<Label> synchronizedLabelList = new ArrayList<Label>();
    private List<Label> nonSynchronizedLabelList = new ArrayList<Label>();

    private List<Owner> synchronizedOwnerList = new ArrayList<Owner>();
    private List<Owner> nonSynchronizedOwnerList = new ArrayList<Owner>();

    /**
     * FAILURE until evaluate() or setResult() replaces it.
     */
    private Result result;
    private String message;

    /**
     * Callback interface to notify registered listeners about a synchronization report
     *
     */
    public interface OnSyncReportListener {
        public void onSyncReport(SyncReport syncReport);
    }

    /**
     * The result of the synchronization process
     *
     */
    public enum Result {
        /**
         * getResultAsString() uses the code as an index into a name array, so the codes must stay
         * 0 to 4 and in the same order as that array. For example, MERGE_REQUIRED(3) gives
         * values[3], "MERGE_REQUIRED".
         */
        SUCCESS(0), PARTIAL_SUCCESS(1), FAILURE(2), MERGE_REQUIRED(3), AUTHORIZATION_REQUIRED(4);

        private final int eResultType;

        /**
         * Default constructor.
         * @param eType the state code of the result
         */
         Result(int eType) {
            eResultType = eType;
        }

        /**
         * Return the state code.
         * @return the state code
         */
        int getStateCode() {
            return eResultType;
        }

        /**
         * Builds the array on each call and indexes it by state code. A code outside 0 to 4 would
         * throw ArrayIndexOutOfBoundsException.
         */
        public String getResultAsString() {

            String[] values = new String[]{"SUCCESS", "PARTIAL_SUCCESS", "FAILURE", "MERGE_REQUIRED", "AUTHORIZATION_REQUIRED"};
            return values[getStateCode()];
        }

        @Override
        public String toString() {
            return "Result: " + getResultAsString();
        }
    }

    public SyncReport() {

        synchronizedAt = new Date();
        synchronizedFinishedAt = synchronizedAt;
        result = Result.FAILURE;
        message = "";
    }

    public Date getSynchronizedAt() {
        return synchronizedAt;
    }

    public Date getSynchronizedFinishedAt() {
        return synchronizedFinishedAt;
    }

    /**
     * Milliseconds between start and the last setResult call. For example, a start of 1000 and a
     * finish of 1250 give 250, and a report that never had a result set gives 0.
     */
    public long getDuration() {
        return synchronizedFinishedAt.getTime() - synchronizedAt.getTime();
    }

    public List<Cellar> getSynchronizedCellarList() {
        return synchronizedCellarList;
    }

    public List<Cellar> getNonSynchronizedCellarList() {
        return nonSynchronizedCellarList;
    }

    /**
     * The add methods only append, so duplicates are kept and counted again. The list variants use
     * addAll and copy every element of the given list.
     */
    public void addSynchronizedCellar(Cellar cellar) {
        synchronizedCellarList.add(cellar);
    }

    public void addSynchronizedCellarList(List<Cellar> newSynchronizedCellarList) {
        synchronizedCellarList.addAll(newSynchronizedCellarList);
    }

    public void addNonSynchronizedCellar(Cellar nonSynchronizedCellar) {
        nonSynchronizedCellarList.add(nonSynchronizedCellar);
    }

    public void addNonSynchronizedCellarList(List<Cellar> newNonSynchronizedCellarList) {
        nonSynchronizedCellarList.addAll(newNonSynchronizedCellarList);
    }

    public List<CellarStorage> getSynchronizedStorageList() {
        return synchronizedStorageList;
    }

    public List<CellarStorage> getNonSynchronizedStorageList() {
        return nonSynchronizedStorageList;
    }

    public void addSynchronizedStorage(CellarStorage synchronizedStorage) {
        synchronizedStorageList.add(synchronizedStorage);
    }

    public void addNonSynchronizedStorage(CellarStorage nonSynchronizedStorage) {
        nonSynchronizedStorageList.add(nonSynchronizedStorage);
    }

    public List<AuditEntry> getSynchronizedAuditEntryList() {
        return synchronizedAuditEntryList;
    }

    public List<AuditEntry> getNonSynchronizedAuditEntryList() {
        return nonSynchronizedAuditEntryList;
    }

    public void addSynchronizedAuditEntry(AuditEntry synchronizedAuditEntry) {
        synchronizedAuditEntryList.add(synchronizedAuditEntry);
    }

    public void addSynchronizedAuditEntryList(List<AuditEntry> newSynchronizedAuditEntryList) {
        synchronizedAuditEntryList.addAll(newSynchronizedAuditEntryList);
    }

    public void addNonSynchronizedAuditEntry(AuditEntry nonSynchronizedAuditEntry) {
        nonSynchronizedAuditEntryList.add(nonSynchronizedAuditEntry);
    }

    public void addNonSynchronizedAuditEntryList(List<AuditEntry> newNonSynchronizedAuditEntryList) {
        nonSynchronizedAuditEntryList.addAll(newNonSynchronizedAuditEntryList);
    }

    public List<Label> getSynchronizedLabelList() {
        return synchronizedLabelList;
    }

    public List<Label> getNonSynchronizedLabelList() {
        return nonSynchronizedLabelList;
    }

    public void addSynchronizedLabel(Label synchronizedLabel) {
        synchronizedLabelList.add(synchronizedLabel);
    }

    public void addNonSynchronizedLabel(Label nonSynchronizedLabel) {
        nonSynchronizedLabelList.add(nonSynchronizedLabel);
    }

    public List<Owner> getSynchronizedOwnerList() {
        return synchronizedOwnerList;
    }

    public List<Owner> getNonSynchronizedOwnerList() {
        return nonSynchronizedOwnerList;
    }

    public void addSynchronizedOwner(Owner synchronizedOwner) {
        synchronizedOwnerList.add(synchronizedOwner);
    }

    public void addNonSynchronizedOwner(Owner nonSynchronizedOwner) {
        nonSynchronizedOwnerList.add(nonSynchronizedOwner);
    }

    public Result getResult() {
        return result;
    }

    /**
     * Every call also resets the finish time to now. Calling setResult or evaluate() again later
     * therefore lengthens the reported duration.
     */
    public void setResult(Result result) {

        this.result = result;
        this.synchronizedFinishedAt = new Date();
    }

    /**
     * Chooses among three results. If no non-synchronized list holds anything, the result is
     * SUCCESS, which includes a run with nothing at all. If some item failed and at least one item
     * of any kind succeeded, the result is PARTIAL_SUCCESS. If items failed and none succeeded,
     * the result is FAILURE. For example, 3 synchronized labels and 1 non-synchronized owner give
     * PARTIAL_SUCCESS. MERGE_REQUIRED and AUTHORIZATION_REQUIRED are never chosen here and can
     * only come from setResult.
     */
    public void evaluate() {

        if (nonSynchronizedCellarList.size() > 0
                || nonSynchronizedStorageList.size() > 0
                || nonSynchronizedAuditEntryList.size() > 0
                || nonSynchronizedLabelList.size() > 0
                || nonSynchronizedOwnerList.size() > 0) {

            if (synchronizedCellarList.size() > 0
                    || synchronizedStorageList.size() > 0
                    || synchronizedAuditEntryList.size() > 0
                    || synchronizedLabelList.size() > 0
                    || synchronizedOwnerList.size() > 0) {

                setResult(SyncReport.Result.PARTIAL_SUCCESS);
            } else {

                setResult(SyncReport.Result.FAILURE);
            }
        } else {

            setResult(SyncReport.Result.SUCCESS);
        }
    }

    @Override
    public String toString() {

        // Each pair prints as synchronized/non-synchronized. For example, "cellars: 2/1" means 2
        // cellars were synchronized and 1 was not.
        return "SyncResult ("
                + getSynchronizedAt() + ", duration: " + getDuration() + "ms): result: " + result.getResultAsString()
                + ", cellars: " + synchronizedCellarList.size() + "/" + nonSynchronizedCellarList.size()
                + ", storages: " + synchronizedStorageList.size() + "/" + nonSynchronizedStorageList.size()
                + ", audit entries: " + synchronizedAuditEntryList.size() + "/" + nonSynchronizedAuditEntryList.size()
                + ", labels: " + synchronizedLabelList.size() + "/" + nonSynchronizedLabelList.size()
                + ", owners: " + synchronizedOwnerList.size() + "/" + nonSynchronizedOwnerList.size();
    }

    /**
     * Sums the five synchronized lists only. Items that failed to synchronize are not counted.
     */
    public int countItems() {

        return getSynchronizedCellarList().size()
                + getSynchronizedStorageList().size()
                + getSynchronizedAuditEntryList().size()
                + getSynchronizedLabelList().size()
                + getSynchronizedOwnerList().size();
    }

    public String getMessage() {
        return message;
    }

    /**
     * Starts as "" in the constructor, and this setter is the only thing that changes it.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
