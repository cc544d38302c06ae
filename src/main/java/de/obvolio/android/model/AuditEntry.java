/*
 * Records one change to a cellar, storage or owner as an action code and an object id, with
 * optional long, double and text payloads and two timestamps. The constructors chain down to the
 * (action, objectId) one. It gives every new entry a random UUID, an undefined id and owner, empty
 * text, and the current time as both the stored and the action date. Entries sort by time via
 * compareTo; equals compares all fields, while equalsIgnoreId skips the database id.
 */
package de.obvolio.android.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Storage fact changes tracking
 *
 */
public class AuditEntry implements Comparable<AuditEntry>, Serializable {

    /**
     * Placeholders for values not yet assigned. OBJECT_UNDEFINED also serves as the default text
     * value.
     */
    public static final String OWNER_UNDEFINED  = "";
    public static final long   ID_UNDEFINED     = -1;
    public static final String OBJECT_UNDEFINED = "";
    public static final int    ACTION_UNDEFINED = -1;

    // Cellar record actions
    public static final int ACTION_CELLAR_IMPORTED = 100;
    public static final int ACTION_CELLAR_EXPORTED = 101;
    public static final int ACTION_CELLAR_DELETED  = 102;
    public static final int ACTION_CELLAR_CREATED  = 103;
    public static final int ACTION_CELLAR_EDITED   = 104;

    // Cellar Storage actions
    public static final int ACTION_STORAGE_CREATED   = 200;
    public static final int ACTION_STORAGE_EDITED    = 201;
    public static final int ACTION_STORAGE_DELETED   = 202;
    public static final int ACTION_STORAGE_WITHDRAWN = 203;
    public static final int ACTION_STORAGE_RELOCATED = 204;

    // Owner actions
    public static final int ACTION_OWNER_CREATE = 300;
    public static final int ACTION_OWNER_EDIT   = 301;
    public static final int ACTION_OWNER_DELETE = 302;

    /**
     * Database id. equalsIgnoreId leaves it out, so an entry can be matched whatever id it holds.
     */
    private long   id;
    private String uuid;
    private String ownerId;
    private String objectId;

    private int    action;

    private double doubleValue;
    private long   longValue;

    private String textValue;

    private Date   actionDate;
    private Date   stored;

    public AuditEntry() {
        this(ACTION_UNDEFINED);
    }

    public AuditEntry(int action) {
        this(action, OBJECT_UNDEFINED);
    }

    public AuditEntry(int action, String objectId) {
        setId(ID_UNDEFINED);
        setOwnerId(OWNER_UNDEFINED);
        setUuid(UUID.randomUUID().toString());
        setAction(action);
        setObjectId(objectId);
        setTextValue(OBJECT_UNDEFINED);
        setStored(new Date());
        // actionDate receives the very same Date object as stored. Replace it with a new Date,
        // rather than mutating it, to change only one of the two.
        setActionDate(getStored());
    }

    /**
     * Copies every field, cloning the two dates into new Date objects so that mutating one entry's
     * dates leaves the other alone. The source's dates must be non-null.
     */
    public AuditEntry(AuditEntry entry) {
        setId(entry.getId());
        setUuid(entry.getUuid());
        setOwnerId(entry.getOwnerId());
        setObjectId(entry.getObjectId());
        setAction(entry.getAction());
        setLongValue(entry.getLongValue());
        setDoubleValue(entry.getDoubleValue());
        setTextValue(entry.getTextValue());
        setStored(new Date(entry.getStored().getTime()));
        setActionDate(new Date(entry.getActionDate().getTime()));
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Date getStored() {
        return stored;
    }

    public void setStored(Date stored) {
        this.stored = stored;
    }

    public Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(Date actionDate) {
        this.actionDate = actionDate;
    }

    public long getId() { return id; }

    public void setId(long id) {
        this.id = id;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public long getLongValue() {
        return longValue;
    }

    public void setLongValue(long longValue) {
        this.longValue = longValue;
    }

    public String getTextValue() {
        return textValue;
    }

    /**
     * Null is ignored and the previous text kept. Entries built by the constructors therefore
     * never hold null text, which equalsIgnoreId relies on when it calls equals on it.
     */
    public void setTextValue(String textValue) {
        if (textValue != null) {
            this.textValue = textValue;
        }
    }

    /**
     * Orders by action date, then stored date, then objectId, then action code, reducing the long
     * difference to -1, 0 or 1. For example, equal action dates with stored times 1000 and 2000
     * give a diff of -1000, so the result is -1.
     */
    @Override
    public int compareTo(AuditEntry other) {
        if (this == other) { return 0; }
        long diff;
        diff = getActionDate().getTime() - other.getActionDate().getTime();
        if (diff == 0) {
            diff = getStored().getTime() - other.getStored().getTime();
            if (diff == 0) {
                diff = getObjectId().compareTo(other.getObjectId());
                if (diff == 0) {
                    diff = getAction() - other.getAction();
                }
            }
        }
        if (diff > 0) return 1;
        else if (diff == 0) return 0;
        else return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuditEntry)) return false;
        AuditEntry other = (AuditEntry) o;
        return ((other.getId() == this.getId()) &&
                 equalsIgnoreId(other));
    }

    /**
     * Compares every field except id, the double by == and the dates by millisecond value. A null
     * or non-AuditEntry argument gives false.
     */
    public boolean equalsIgnoreId(Object o) {
        if (!(o instanceof AuditEntry)) return false;
        AuditEntry other = (AuditEntry) o;
        boolean result = (other.getUuid().equals(this.getUuid()) &&
                          other.getAction() == this.getAction() &&
                          other.getObjectId().equals(this.getObjectId()) &&
                          other.getDoubleValue() == this.getDoubleValue() &&
                          other.getLongValue() == this.getLongValue() &&
                          other.getTextValue().equals(this.getTextValue()) &&
                          other.getStored().getTime() == this.getStored().getTime() &&
                          other.getActionDate().getTime() == this.getActionDate().getTime() &&
                          other.getOwnerId().equals(this.getOwnerId()));
        return result;
    }

    /**
     * Mixes action, the double's bit pattern, id, longValue, objectId, stored, textValue and uuid.
     * ownerId and actionDate are left out, which still keeps equal entries hashing equally because
     * equals checks every field used here.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(doubleValue);
        result = prime * result + action;
        // Each long is folded to an int by XOR-ing its high 32 bits onto its low 32 bits.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (longValue ^ (longValue >>> 32));
        result = prime * result + ((objectId == null) ? 0 : objectId.hashCode());
        result = prime * result + ((stored == null) ? 0 : stored.hashCode());
        result = prime * result + ((textValue == null) ? 0 : textValue.hashCode());
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AuditEntry id: ").append(id)
          .append(" uuid: ").append(uuid)
          .append(" ownerid: ").append(ownerId)
          .append(" action: ").append(action)
          .append(" objectId: ").append(objectId)
          .append(" longValue: ").append(longValue)
          .append(" doubleValue: ").append(doubleValue)
          .append(" textValue: ").append(textValue)
          .append(" actionDate: ").append(actionDate)
          .append(" stored: ").append(stored);
        return sb.toString();
    }
}
