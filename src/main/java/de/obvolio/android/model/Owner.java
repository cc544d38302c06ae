package de.obvolio.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Owner of a cellar, the supplier of a supplier cellar. Text fields start as empty strings and
 * their setters ignore null, so text getters never return null.
 */
public class Owner implements Serializable, Comparable<Owner> {

    private static final long serialVersionUID = 7148339482961263471L;

    public static final long ID_UNDEFINED = -1;
    /**
     * Fixed uuid for NONE, so the placeholder keeps the same identity in every process.
     */
    private final static String NONE_UUID = "0c4b9b0e-5d3a-4a8e-9a86-0a5f6f1b7d21";

    /**
     * Placeholder for "no owner"; cellars start with it.
     */
    public final static Owner NONE = createNoneOwner();

    private long    id;
    private String  uuid;
    private String  ownerId;
    private String  name;
    private String  email;
    private String  website;
    private String  phone;
    private String  comment;
    private String  street;
    private String  city;
    private String  zip;
    private String  country;
    private boolean deleted;
    private Date    created;
    private Date    modified;

    /**
     * Storages grouped under this owner by the supplier tab; not stored anywhere.
     */
    private final List<CellarStorage> storages = new ArrayList<>();

    /**
     * Defaults: id -1, a random uuid, empty texts, not deleted; created and modified are now.
     */
    public Owner() {
        setId(ID_UNDEFINED);
        setUuid(UUID.randomUUID().toString());
        ownerId = name = email = website = phone = comment = street = city = zip = country = "";
        setDeleted(false);
        setCreated(new Date());
        setModified(getCreated());
    }

    /**
     * Copies every field including id and uuid, but none of the grouped storages.
     */
    public Owner(Owner src) {
        this();
        setId(src.getId());
        setUuid(src.getUuid());
        setOwnerId(src.getOwnerId());
        setName(src.getName());
        setEmail(src.getEmail());
        setWebsite(src.getWebsite());
        setPhone(src.getPhone());
        setComment(src.getComment());
        setStreet(src.getStreet());
        setCity(src.getCity());
        setZip(src.getZip());
        setCountry(src.getCountry());
        setDeleted(src.isDeleted());
        setCreated(src.getCreated());
        setModified(src.getModified());
    }

    private static Owner createNoneOwner() {
        Owner owner = new Owner();
        owner.setUuid(NONE_UUID);
        owner.setCreated(new Date(0));
        owner.setModified(owner.getCreated());
        return owner;
    }

    /**
     * A new, not yet stored owner with the given owner id (the account id of a user).
     */
    public static Owner getInstance(String ownerId) {
        Owner owner = new Owner();
        owner.setOwnerId(ownerId);
        return owner;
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
     * Blank or null keeps the current uuid.
     */
    public void setUuid(String uuid) {
        if (uuid != null && !uuid.trim().isEmpty()) this.uuid = uuid;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        if (ownerId != null) this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name != null) this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        if (email != null) this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        if (website != null) this.website = website;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        if (phone != null) this.phone = phone;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        if (comment != null) this.comment = comment;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        if (street != null) this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        if (city != null) this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        if (zip != null) this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        if (country != null) this.country = country;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        if (created != null) this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        if (modified != null) this.modified = modified;
    }

    /**
     * Adds a storage to the group of this owner.
     */
    public void addCellarStorage(CellarStorage storage) {
        storages.add(storage);
    }

    /**
     * Number of storages added to this owner.
     */
    public int getCount() {
        return storages.size();
    }

    /**
     * Distinct types among the added storages.
     */
    public int countByType() {
        final Set<String> typeSet = new HashSet<>();
        for (CellarStorage storage : storages) {
            typeSet.add(storage.getType());
        }
        return typeSet.size();
    }

    /**
     * Distinct producers among the added storages.
     */
    public int countByProducer() {
        final Set<String> producerSet = new HashSet<>();
        for (CellarStorage storage : storages) {
            producerSet.add(storage.getProducer());
        }
        return producerSet.size();
    }

    /**
     * Orders by name, ignoring case.
     */
    @Override
    public int compareTo(Owner owner) {
        return getName().compareToIgnoreCase(owner.getName());
    }

    /**
     * Owners are the same when all their stored fields are; the grouped storages do not count. A
     * copy or a fresh load of an owner equals it, an edited one does not, so the supplier tab
     * shows the edit.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Owner) && fields().equals(((Owner) o).fields());
    }

    private List<Object> fields() {
        return Arrays.asList(id, uuid, ownerId, name, email, website, phone, comment, street, city, zip, country,
                deleted, created, modified);
    }

    @Override
    public int hashCode() {
        return getUuid().hashCode();
    }

    @Override
    public String toString() {
        return getName() + " uuid: " + getUuid() + " id: " + getId() + " ownerId: " + getOwnerId()
                + " deleted: " + isDeleted();
    }
}
