/*
 * Describes an image file by a random UUID, an owner id, a name, a byte length, a URL, a stored
 * date and a downloaded flag. The two-argument and default constructors start from the UNDEFINED
 * constants, a fresh UUID and the current time. The File constructor takes the name, length and
 * last-modified time from the file, and the copy constructor duplicates each field. compareTo
 * orders by all seven fields, equals matches six fields including the UUID, and equalsByContent
 * leaves out the UUID so separately created labels for the same content can match.
 */
package de.obvolio.android.model;

import java.io.File;
import java.util.Date;
import java.util.UUID;

/**
 * A label (image) data object
 */
public class Label implements Comparable<Label> {

    /**
     * Placeholders used by the default and two-argument constructors: name, URL and owner start as
     * empty strings and length as -1, so a label not built from a file has no real size.
     */
    public static final String NAME_UNDEFINED = "";
    public static final long LENGTH_UNDEFINED = -1;
    public static final String URL_UNDEFINED = "";
    public static final String OWNER_UNDEFINED = "";

    private String uuid;
    private String ownerId;
    private String name;
    private long length;
    private String url;
    private Date stored;
    private boolean downloaded;

    /**
     * Delegates with the undefined name and length, so the label still gets a fresh UUID and the
     * current time as its stored date.
     */
    public Label() {
        this(NAME_UNDEFINED, LENGTH_UNDEFINED);
    }

    public Label(final String name, final long length) {
        this.setUuid(UUID.randomUUID().toString());
        this.setOwnerId(OWNER_UNDEFINED);
        this.setName(name);
        this.setLength(length);
        this.setUrl(URL_UNDEFINED);
        this.setStored(new Date()); // now
        this.setDownloaded(false);
    }

    public Label(final Label anotherLabel) {
        this.setUuid(anotherLabel.getUuid());
        this.setOwnerId(anotherLabel.getOwnerId());
        this.setName(anotherLabel.getName());
        this.setLength(anotherLabel.getLength());
        this.setUrl(anotherLabel.getUrl());
        // A new Date is built from the source's milliseconds so the copy and the source do not
        // share one mutable Date; changing the time on one leaves the other unchanged.
        this.setStored(new Date(anotherLabel.getStored().getTime()));
        this.setDownloaded(anotherLabel.isDownloaded());
    }

    public Label(final File file) {
        // The two-argument constructor sets stored to now, and the next line then replaces it with
        // the file's last-modified time. A fresh random UUID is still assigned, so two labels
        // built from the same file get different UUIDs.
        this(file.getName(), file.length());
        this.setStored(new Date(file.lastModified()));
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(final String ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public long getLength() {
        return length;
    }

    public void setLength(final long length) {
        this.length = length;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public Date getStored() {
        return stored;
    }

    public void setStored(final Date stored) {
        this.stored = stored;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(final boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Compares two labels by uuid, stored date, owner id, length, name, url and downloaded state
     *
     * @param another The other label
     */
    @Override
    public int compareTo(final Label another) {
        if (this == another) {
            return 0;
        }

        // Differences are held in a long because stored times and lengths are long values. Each
        // later field is compared only when all earlier ones are equal.
        long compare = getUuid().compareTo(another.getUuid());
        if (compare == 0) {
            // equal uuid
            compare = (getStored().getTime() - another.getStored().getTime());
            if (compare == 0) {
                // equal stored date
                compare = getOwnerId().compareTo(another.getOwnerId());
                if (compare == 0) {
                    // equal owner id
                    compare = (getLength() - another.getLength());
                    if (compare == 0) {
                        // equal length
                        compare = getName().compareTo(another.getName());
                        if (compare == 0) {
                            // equal name
                            compare = getUrl().compareTo(another.getUrl());
                            if (compare == 0) {
                                // equal url
                                if (isDownloaded() == another.isDownloaded()) {
                                    // equal state
                                    compare = 0;
                                } else {
                                    // When all other fields are equal, a downloaded label sorts
                                    // after one that is not downloaded.
                                    compare = isDownloaded() ? 1 : -1;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Maps the sign of the long difference to -1, 0 or 1; for example, stored times 1000 and
        // 4000 give -3000 and so -1.
        return compare > 0 ? 1 : (compare == 0) ? 0 : -1;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || !(o instanceof Label))
            return false;
        final Label label = (Label) o;
        // Compares UUID, owner, stored date, length, name and URL; the downloaded flag plays no
        // part in this check.
        return label.getUuid().equals(getUuid()) &&
                label.getOwnerId().equals(getOwnerId()) &&
                label.getStored().equals(getStored()) &&
                label.getLength() == getLength() &&
                label.getName().equals(getName()) &&
                label.getUrl().equals(getUrl());
    }

    /**
     * Runs the same checks as equals without the UUID and adds the downloaded flag. Two
     * not-yet-downloaded labels built from the same file therefore match here, even though their
     * random UUIDs differ.
     */
    public boolean equalsByContent(final Object o) {
        if (this == o)
            return true;
        if (o == null || !(o instanceof Label))
            return false;
        final Label label = (Label) o;
        return  label.getOwnerId().equals(getOwnerId()) &&
                label.getStored().equals(getStored()) &&
                label.getLength() == getLength() &&
                label.getName().equals(getName()) &&
                label.getUrl().equals(getUrl()) &&
                label.isDownloaded() == isDownloaded();
    }

    @Override
    public int hashCode() {
        // Mixes in the name length, the stored time and the length, each long folded into an int
        // by XOR of its high and low 32 bits. It then adds the hashes of owner, stored date, name
        // and UUID, multiplying by 31 at each step.
        int r = 31 + getName().length();
        r = 31 * r + (int)(stored.getTime() ^ (stored.getTime() >>> 32));
        r = 31 * r + (int)(length ^ (length >>> 32));
        r = 31 * r + (ownerId == null ? 0 : ownerId.hashCode());
        r = 31 * r + (stored == null ? 0 : stored.hashCode());
        r = 31 * r + (name == null ? 0 : name.hashCode());
        r = 31 * r + (uuid == null ? 0 : uuid.hashCode());

        return r;
    }

    @Override
    public String toString() {
        return "Label uuid: " + uuid + " ownerId: " + ownerId +
                " name: " + name + " length: " + length +
                " url: " + url + " stored: " + stored;
    }
}
