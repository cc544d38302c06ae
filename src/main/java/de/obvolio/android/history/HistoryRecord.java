package de.obvolio.android.history;

import de.obvolio.android.model.AuditEntry;

/**
 * One row of the history tab: either a month header (GROUP) or an audit entry (DATA). Both keep
 * the audit entry they were made from.
 */
public class HistoryRecord {

    public enum RecordType { DATA, GROUP }

    private RecordType type;
    private String title;
    private String description;
    private AuditEntry auditEntry;

    public RecordType getType() {
        return type;
    }

    public void setType(RecordType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AuditEntry getAuditEntry() {
        return auditEntry;
    }

    public void setAuditEntry(AuditEntry auditEntry) {
        this.auditEntry = auditEntry;
    }
}
