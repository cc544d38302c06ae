/*
 * Models a cellar with a UUID identity, name, type, owner, optional coordinates, a deletion flag
 * and creation and modification dates. The no-arg constructor fills every field with a default: a
 * random UUID, empty name, Owner.NONE, unknown coordinates, PRIVATE type, and now as created and
 * modified. The other constructors start from it. Most setters of object fields ignore null or
 * blank input and keep the previous value. NONE is a shared placeholder cellar with a fixed UUID
 * and an epoch creation date.
 */
package de.obvolio.android.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Keller
 */
public class Cellar implements Serializable, Comparable<Cellar>{

    public static final long   ID_UNDEFINED    = -1;
    public static final float  GEO_XY_UNKNOWN  = -1f;
    public static final String NAME_UNDEFINED  = "";
    private final static String NONE_UUID      = "42c90427-2147-4184-b546-0335966fb9b4";

    public final static Cellar NONE = createNoneCellar();

    private long         id;
    private String       uuid;
    private String       name;
    private CellarType   type;
    private Owner        owner;
    private boolean      deleted;
    private float        geo_x;
    private float        geo_y;
    private Date         modified;
    private Date         created;

    /**
     * No constructor sets this, so it stays null until setAuditEntryList is called. equals,
     * hashCode and the copy constructor ignore it.
     */
    private List<AuditEntry> auditEntryList;

    public Cellar() {
        setId(ID_UNDEFINED);
        setUuid(UUID.randomUUID().toString());
        setName(NAME_UNDEFINED);
        setOwner(Owner.NONE);
        setGeo_x(GEO_XY_UNKNOWN);
        setGeo_y(GEO_XY_UNKNOWN);
        setType(CellarType.PRIVATE);
        setCreated(new Date());
        setDeleted(false);
    }

    public Cellar(String name) {
        this();
        this.setName(name);
    }

    /**
     * A null source yields a default cellar. Otherwise the fields are copied, with the owner and
     * the Date objects shared rather than cloned. setModified must follow setCreated because
     * setCreated also overwrites modified.
     */
    public Cellar(Cellar cellarSrc) {
        this();
        if (cellarSrc != null) {
            setId(cellarSrc.getId());
            setUuid(cellarSrc.getUuid());
            setName(cellarSrc.getName());
            setOwner(cellarSrc.getOwner());
            setGeo_x(cellarSrc.getGeo_x());
            setGeo_y(cellarSrc.getGeo_y());
            setType(cellarSrc.getType());
            setCreated(cellarSrc.getCreated());
            setModified(cellarSrc.getModified());
            setDeleted(cellarSrc.isDeleted());
        }
    }

    private static Cellar createNoneCellar() {
        Cellar cellar = new Cellar();
        // Setting created to the epoch also sets modified to the epoch, so NONE's dates do not
        // depend on when the class was loaded.
        cellar.setCreated(new Date(0));
        cellar.setUuid(NONE_UUID);
        return cellar;
    }

    public static Cellar getInstance(Owner owner) {
        return new Cellar().setOwner(owner);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Null or blank input is ignored. Anything else is parsed and re-formatted by UUID, so a
     * malformed string throws IllegalArgumentException and upper-case hex is stored in lower case.
     */
    public void setUuid(String uuid) {
        if (isNonEmptyString(uuid))
            this.uuid = UUID.fromString(uuid).toString();
    }

    private boolean isNonEmptyString(String s) {
        return (s!= null && !s.trim().isEmpty());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name != null) this.name = name;
    }

    public Owner getOwner() {
        return owner;
    }

    public Cellar setOwner(Owner owner) {
        if (owner != null) this.owner = owner;
        return this;
    }

    public float getGeo_x() {
        return geo_x;
    }

    public void setGeo_x(float geo_x) {
        this.geo_x = geo_x;
    }

    public float getGeo_y() {
        return geo_y;
    }

    public void setGeo_y(float geo_y) {
        this.geo_y = geo_y;
    }

    public CellarType getType() {
        return this.type;
    }

    /**
     * Maps the numeric code (1 PRIVATE, 2 COMMERCIAL) to the enum. Any other code leaves the type
     * unchanged.
     */
    public void setType(int type) {
        if (type == CellarType.COMMERCIAL.getCode()) setType(CellarType.COMMERCIAL);
        else if (type == CellarType.PRIVATE.getCode()) setType(CellarType.PRIVATE);
    }

    public void setType(CellarType type) {
        this.type = type;
    }

    /**
     * Expects an exact constant name such as "COMMERCIAL". Blank or unknown names leave the type
     * unchanged.
     */
    public void setTypeByString(String s) {
        if (isNonEmptyString(s)) {
            try {
                setType(CellarType.valueOf(s));
            }catch (IllegalArgumentException ignore){}
        }
    }

    public boolean ofType(CellarType type) { return getType().equals(type); }

    public Date getCreated() {
        return created;
    }

    /**
     * Setting created also sets modified to the same Date, so a caller setting both must set
     * modified afterwards.
     */
    public void setCreated(Date created) {
        if (created != null) {
            this.created = created;
            this.modified = created;
        }
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        if (modified != null) this.modified = modified;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean isDeleted) { this.deleted = isDeleted; }

    public List<AuditEntry> getAuditEntryList() {
        return auditEntryList;
    }

    public void setAuditEntryList(List<AuditEntry> auditEntryList) {
        if (auditEntryList != null) this.auditEntryList = auditEntryList;
    }

    /**
     * Sorts by name, then by type in enum declaration order. For example, two cellars both named
     * "A" put the PRIVATE one before the COMMERCIAL one.
     */
    @Override
    public int compareTo(Cellar cellar) {
        if (cellar == null) throw new NullPointerException("Cellar is NULL.");
        return (getName().compareTo(cellar.getName()) == 0) ?
                getType().compareTo(cellar.getType())       :
                getName().compareTo(cellar.getName());
    }

    @Override
    public boolean equals(Object o) {
        // Compares every field except the audit list, with dates by millisecond value and
        // coordinates by exact float equality. Getters are dereferenced without null checks.
        if (!(o instanceof Cellar)) return false;
        Cellar cellarox = (Cellar) o;
        return (   this.getId() == cellarox.getId()
                && this.getUuid().equals(cellarox.getUuid())
                && this.getModified().getTime() == cellarox.getModified().getTime()
                && this.getOwner().equals(cellarox.getOwner())
                && this.isDeleted() == cellarox.isDeleted()
                && this.getName().equals(cellarox.getName())
                && this.getType() == cellarox.getType()
                && this.getGeo_x() == cellarox.getGeo_x()
                && this.getGeo_y() == cellarox.getGeo_y()
                && this.getCreated().getTime() == cellarox.getCreated().getTime()
                );    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Uses the name's length rather than its content, plus created, id, modified and uuid.
        // equals checks all of these, so equal cellars hash equally.
        int result = prime + name.length();
        result = prime * result + (int) (getCreated().getTime() ^ (getCreated().getTime() >>> 32));
        result = prime * result + (int) (getId() ^ (getId() >>> 32));
        result = prime * result + ((getModified() == null) ? 0 : getModified().hashCode());
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Owner.NONE prints as "unknown", and a coordinate equal to GEO_XY_UNKNOWN (-1) prints as
        // "unknown" instead of the number.
        sb.append(this.getName())
                .append(" uuid: ").append(this.getUuid())
                .append(" id: ").append(this.getId())
                .append(" deleted: ").append(this.isDeleted() ? "true" : "false")
                .append(" type: ").append(this.getType().toString())
                .append(" owner: ").append(this.getOwner().equals(Owner.NONE) ? "unknown" : this.getOwner().getName())
                .append(" geo: ").append(this.getGeo_x() == GEO_XY_UNKNOWN ? "unknown" : this.getGeo_x())
                .append(", ").append(this.getGeo_y() == GEO_XY_UNKNOWN ? "unknown" : this.getGeo_y())
                .append(" created: ").append(this.getCreated())
                .append(" modified: ").append(this.getModified())
                ;
        return sb.toString();
    }

    /**
     * Each type carries a numeric code that setType(int) maps back to the constant.
     */
    public enum CellarType {
        PRIVATE(1),
        COMMERCIAL(2);

        private final int code;

        private CellarType(int c) {
            this.code = c;
        }

        public int getCode() {
            return this.code;
        }

    }
}
