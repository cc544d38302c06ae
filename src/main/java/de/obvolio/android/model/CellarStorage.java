package de.obvolio.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds one wine entry of a cellar. Text fields start as empty strings and their setters ignore
 * null, so text getters return non-null values for instances built by these constructors;
 * parentUuid is the exception. Numeric setters ignore out-of-range values and keep the previous
 * value, while each UNKNOWN_* marker is accepted by a separate check.
 */
public class CellarStorage implements Serializable {

    // CUSTOM OBJECT VALUES
    public static final long ID_UNDEFINED = -1;

    public static final int FAVOURITE_UNSET = 0;
    public static final int FAVOURITE_SET = 1;

    /**
     * -1 lies below MIN_ALCOHOL_STRENGTH, so the range check rejects it and setAlcoholStrength
     * accepts it only through a separate equality test. Sugar and acidity follow the same pattern.
     */
    public static final double UNKNOWN_ALCOHOL_STRENGTH = -1D;
    public static final double MIN_ALCOHOL_STRENGTH = 0D;
    public static final double MAX_ALCOHOL_STRENGTH = 30D;

    public static final double MIN_VOLUME = 0D;
    /**
     * Equal to MIN_VOLUME, so a volume of 0 is both accepted and means unknown.
     */
    public static final double UNKNOWN_VOLUME = 0D;

    public static final double UNKNOWN_SUGAR = -1D;
    public static final double MIN_SUGAR = 0D;
    public static final double MAX_SUGAR = 400D;

    public static final double UNKNOWN_ACIDITY = -1;
    public static final double DEFAULT_ACID = 1.2;
    public static final double MIN_ACIDITY = 0D;
    public static final double MAX_ACIDITY = 100D;

    public static final int DEFAULT_STORAGE_DURATION = 2;

    public static final int MIN_VINTAGE_YEAR = 1850;
    public static final int MAX_VINTAGE_YEAR = 2200;
    /**
     * One year below MIN_VINTAGE_YEAR, so isValidVintage rejects it and setVintage accepts it only
     * through its explicit equality check. Because it is an ordinary number, it still enters
     * arithmetic such as getMinAgeYear and the text search in match.
     */
    public static final int UNKNOWN_VINTAGE = 1849;

    public static final int MAX_INITIAL_COUNT = 100000;

    public static final float UNKNOWN_RATING = 0F;

    /**
     * 0 means no duration. hasMinAge, hasBestAge and hasMaxAge test for values above 0, so
     * negative ages count as absent too.
     */
    public static final int NO_MIN_STORAGE_DURATION = 0;
    public static final int DEFAULT_MIN_STORAGE_DURATION = NO_MIN_STORAGE_DURATION;
    public static final int NO_BEST_STORAGE_DURATION = 0;
    public static final int DEFAULT_BEST_STORAGE_DURATION = NO_BEST_STORAGE_DURATION;
    public static final int NO_MAX_STORAGE_DURATION = 0;
    public static final int UNKNOWN_AGE = -1;


    private static final long serialVersionUID = 1405353369271382833L;

    private long id;

    private String uuid;

    private Date stored;

    private Date modified;

    private String name;

    private String scancode;

    private String scancodeFormat;

    private String country;

    private String region;

    private int vintage;

    private String type;

    private double volume;

    private String varietal;

    private String label;

    private boolean emptyLabel;

    private String labelBack;

    private boolean emptyLabelBack;

    private String location;

    private float rating;

    private String producer;

    private double price;

    private String currency;

    private int initialStorageCount;

    private int currentStorageCount;

    private String note;

    private int minAge;

    private int bestAge;

    private int maxAge;

    private double alcoholStrength;

    private double sugar;

    private double acidity;

    private int favourite;

    private String appellation;

    private String parentUuid;

    private Cellar cellar;

    private Cellar supplierCellar;

    private boolean deleted;

    private List<AuditEntry> auditEntryList;

    /**
     * Created on first use and then kept, so maxAgeExceeded sees the same year for the rest of the
     * object's life. The copy constructor does not carry it over and equals ignores it.
     */
    private Calendar currentDate;

    /**
     * Class constructor.<br>
     * Creates a <code>CellarStorage</code> instance with all attributes set to their default
     * values and empty lists when required.
     */
    public CellarStorage() {
        super();
        this.id = ID_UNDEFINED;
        // setUuid re-renders the random uuid, so it is stored in canonical form like any uuid set
        // later.
        setUuid(UUID.randomUUID().toString());
        // setParentUuid ignores null, so the field stays null here and hasParentUuid returns
        // false.
        setParentUuid(null);
        setCellar(Cellar.NONE);
        setSupplierCellar(Cellar.NONE);
        setStored(new Date());
        // stored must be set first. modified then refers to the same Date object, so changing one
        // Date in place is visible through both getters.
        setModified(getStored());
        this.name = "";
        this.scancode = "";
        this.scancodeFormat = "";
        // Goes through the setter, which accepts UNKNOWN_VINTAGE only through its explicit check.
        setVintage(UNKNOWN_VINTAGE);
        this.label = "";
        // The labels are assigned directly here, so the empty-label flags are set by hand to match
        // the empty strings; hasLabel and hasLabelBack read only the flags.
        this.emptyLabel = true;
        this.labelBack = "";
        this.emptyLabelBack = true;
        this.country = "";
        this.region = "";
        this.type = "";
        this.volume = UNKNOWN_VOLUME;
        this.varietal = "";
        this.producer = "";
        this.appellation = "";
        this.location = "";
        setPrice(0D);
        setRating(UNKNOWN_RATING);
        this.initialStorageCount = 0;
        this.currentStorageCount = 0;
        this.note = "";
        this.minAge = DEFAULT_MIN_STORAGE_DURATION;
        this.bestAge = DEFAULT_BEST_STORAGE_DURATION;
        this.maxAge = NO_MAX_STORAGE_DURATION;
        // These fields still hold 0 at this point; each setter accepts its unknown marker and
        // replaces the 0.
        setAlcoholStrength(UNKNOWN_ALCOHOL_STRENGTH);
        setSugar(UNKNOWN_SUGAR);
        setAcidity(UNKNOWN_ACIDITY);
        setFavouriteAsBoolean(FAVOURITE_UNSET);
        // Currency.getInstance throws when the default locale has no supported country, for
        // example a language-only locale. The fallback keeps currency non-null.
        try {
            this.currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (Exception e) {
            this.currency = "EUR";
        }
        // Starts as an empty list, never null. The copy constructor and equals rely on this.
        setAuditEntryList(new ArrayList<AuditEntry>());
    }

    /**
     * Class constructor.<br>
     * Creates a <code>CellarStorage</code> instance with the attributes specified
     * by the method parameters. Sets all other attributes to their default
     * values.
     *
     * @param name current name of the wine
     * @param country current country of origin
     * @param vintage current year of harvest of the wine
     */
    public CellarStorage(final String name, final String country, final int vintage) {
        this();
        setName(name);
        setCountry(country);
        setVintage(vintage);
    }

    /**
     * Class constructor.<br>
     * Creates a <code>CellarStorage</code> instance by cloning the instance passed as
     * parameter. The bottle attributes of the <code>CellarStorage</code> object are
     * copied to the new instance, as well as the audit entries entered into the object.
     *
     * @param cellarStorage CellarStorage to be cloned
     */
    public CellarStorage(final CellarStorage cellarStorage) {
        // Every field goes through its setter, so the same trimming and range checks apply. Values
        // that passed them in the source pass again.
        super();
        setId(cellarStorage.getId());
        setUuid(cellarStorage.getUuid());
        setParentUuid(cellarStorage.getParentUuid());
        // The cellar goes through Cellar's copy constructor, but the supplier cellar set at the
        // end keeps the source's reference.
        Cellar cellar = new Cellar(cellarStorage.getCellar());
        setCellar(cellar);
        setStored(cellarStorage.getStored());
        setModified(cellarStorage.getModified());
        setName(cellarStorage.getName());
        setScancode(cellarStorage.getScancode());
        setScancodeFormat(cellarStorage.getScancodeFormat());
        setVintage(cellarStorage.getVintage());
        setLabel(cellarStorage.getLabel());
        // setLabel and setLabelBack also recompute the empty-label flags from the copied text.
        setLabelBack(cellarStorage.getLabelBack());
        setCountry(cellarStorage.getCountry());
        setRegion(cellarStorage.getRegion());
        setType(cellarStorage.getType());
        setVolume(cellarStorage.getVolume());
        setVarietal(cellarStorage.getVarietal());
        setProducer(cellarStorage.getProducer());
        setAppellation(cellarStorage.getAppellation());
        setLocation(cellarStorage.getLocation());
        setPrice(cellarStorage.getPrice());
        setRating(cellarStorage.getRating());
        setInitialStorageCount(cellarStorage.getInitialStorageCount());
        setCurrentStorageCount(cellarStorage.getCurrentStorageCount());
        setNote(cellarStorage.getNote());
        setMinAge(cellarStorage.getMinAge());
        setBestAge(cellarStorage.getBestAge());
        setMaxAge(cellarStorage.getMaxAge());
        setAlcoholStrength(cellarStorage.getAlcoholStrength());
        setSugar(cellarStorage.getSugar());
        setAcidity(cellarStorage.getAcidity());
        setFavouriteAsBoolean(cellarStorage.getFavourite());
        setCurrency(cellarStorage.getCurrency());
        // Entries are copied one by one, so changing an entry of the clone leaves the source's
        // entries untouched.
        setAuditEntryList(cloneAuditEntryList(cellarStorage.getAuditEntryList()));
        setDeleted(cellarStorage.isDeleted());
        setSupplierCellar(cellarStorage.getSupplierCellar());
    }

    /**
     * Expects a non-null list; the constructors and setAuditEntryList keep the field non-null.
     * Order is preserved, which matters because equals compares the lists in order.
     */
    private List<AuditEntry> cloneAuditEntryList(final List<AuditEntry> auditEntryList) {
        List<AuditEntry> clonedList = new ArrayList<AuditEntry>();
        for (AuditEntry entry: auditEntryList) {
            clonedList.add(new AuditEntry(entry));
        }
        return clonedList;
    }

    /**
     * Returns the wine's current name.
     *
     * @return the wine's current name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the wine's name to the String passed as parameter, then returns
     * itself. The name should be the formal name of the wine.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param name the wine name
     * @return the itself with the new name set
     */
    public CellarStorage setName(final String name) {
        // Null keeps the previous name. Other values are trimmed, so "  Riesling " is stored as
        // "Riesling".
        if (name != null) {
            this.name = name.trim();
        }
        return this;
    }

    /**
     * Returns the wine's current scancode.
     *
     * @return the wine's current scancode
     */
    public String getScancode() {
        return this.scancode;
    }

    /**
     * Sets the wine's scancode to the String passed as parameter, then returns
     * itself. The address of the instance itself is returned to enable method
     * chaining.
     *
     * @param scancode the wine scancode
     * @return the itself with the new scancode set
     */
    public CellarStorage setScancode(final String scancode) {
        // Unlike the name, the scancode is stored untrimmed, so whitespace-only input makes
        // hasScancode return true.
        if (scancode != null) {
            this.scancode = scancode;
        }
        return this;
    }

    /**
     * Returns whether the wine has an associated scancode or not.
     *
     * @return true if the wine has an associated scancode; false otherwise
     */
    public boolean hasScancode() {
        return !this.scancode.isEmpty();
    }

    /**
     * Returns the wine scancode format.
     *
     * @return the wine scancode format
     */
    public String getScancodeFormat() {
        return this.scancodeFormat;
    }

    /**
     * Sets the wine scancode format to the String passed as parameter, then returns
     * itself. The address of the instance itself is returned to enable method
     * chaining.
     *
     * @param scancodeFormat the wine scancode format
     * @return the itself with the new scancode format set
     */
    public CellarStorage setScancodeFormat(final String scancodeFormat) {
        if (scancodeFormat != null) {
            this.scancodeFormat = scancodeFormat;
        }
        return this;
    }

    /**
     * Returns the wine's current country of origin.
     *
     * @return the wine's current country of origin
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * Sets the wine's country of origin to the String passed as parameter,
     * then returns itself.
     * The address of the instance itself is returned to enable method
     * chaining.
     *
     * @param country the wine's country of origin
     * @return the itself with the new country of origin set
     */
    public CellarStorage setCountry(final String country) {
        if (country != null) {
            this.country = country.trim();
        }
        return this;
    }

    /**
     * Returns the wine's current year of harvest.
     *
     * @return the wine's current harvest year
     */
    public int getVintage() {
        return this.vintage;
    }

    /**
     * Sets the wine's harvest year to the int passed as parameter, then returns
     * itself.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param vintage the year of wine harvest
     * @return the itself with the new year of wine harvest set
     */
    public CellarStorage setVintage(final int vintage) {
        // Values outside 1850..2200, other than UNKNOWN_VINTAGE, are ignored and the previous
        // vintage stays.
        if (isValidVintage(vintage)) {
            this.vintage = vintage;
        } else if (vintage == UNKNOWN_VINTAGE) {
            this.vintage = vintage;
        }
        return this;
    }

    public boolean hasVintage() {
        return this.vintage != UNKNOWN_VINTAGE;
    }

    /**
     * Returns the wine's current producer as String, or an empty String if unknown.
     *
     * @return the wine's current producer
     */
    public String getProducer() {
        return this.producer;
    }

    /**
     * Sets the wine's producer to the String passed as parameter, then returns
     * itself.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param producer the wine's producer
     * @return the itself with the new producer set
     */
    public CellarStorage setProducer(final String producer) {
        if (producer != null) {
            this.producer = producer.trim();
        }
        return this;
    }

    /**
     * Returns the wine's current production region as String, or an empty String if unknown.
     *
     * @return the wine's current production region
     */
    public String getRegion() {
        return this.region;
    }

    /**
     * Sets the wine's production region to the String passed as parameter, then returns
     * itself.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param region the wine's production region as String
     * @return the itself with the new production region set
     */
    public CellarStorage setRegion(final String region) {
        if (region != null) {
            this.region = region.trim();
        }
        return this;
    }

    /**
     * Returns the wine's initial storage count.
     *
     * @return the wine's initial storage count
     */
    public int getInitialStorageCount() {
        return this.initialStorageCount;
    }

    /**
     * Sets the wine's initial storage count to the int passed as parameter, then returns
     * itself. Negative values are stored as 0.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param initialCount wine's initial storage count
     * @return the instance itself
     */
    public CellarStorage setInitialStorageCount(final int initialCount) {
        // -5 is stored as 0. No upper limit applies here.
        this.initialStorageCount = Math.max(initialCount, 0);
        return this;
    }

    /**
     * Returns the wine's current storage count.
     *
     * @return the wine's current storage count
     */
    public int getCurrentStorageCount() {
        return this.currentStorageCount;
    }

    /**
     * Sets the wine's current storage count to the int passed as parameter, then returns
     * itself. Negative values are stored as 0.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param currentStorageCount wine's current storage count
     * @return the instance itself
     */
    public CellarStorage setCurrentStorageCount(final int currentStorageCount) {
        this.currentStorageCount = Math.max(currentStorageCount, 0);
        return this;
    }

    /**
     * Returns the wine's current type as String, or an empty String if unknown.
     *
     * @return the wine's current type
     */
    public String getType() {
        return this.type;
    }

    /**
     * Sets the wine's type to the String passed as parameter, then returns
     * itself.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param type the wine's type
     * @return the itself with the new wine type set
     */
    public CellarStorage setType(final String type) {
        if (type != null) {
            this.type = type.trim();
        }
        return this;
    }

    /**
     * Returns the wine's volume in liters.
     *
     * @return the wine's volume in liters
     */
    public double getVolume() {
        return this.volume;
    }

    /**
     * Sets the wine's volume to the double passed as parameter, then returns
     * itself.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param volume the wine's volume
     * @return the itself with the new volume set
     */
    public CellarStorage setVolume(final double volume) {
        // A negative volume is ignored and the previous value stays. There is no upper limit.
        if (volume >= MIN_VOLUME) {
            this.volume = volume;
        }
        return this;
    }

    /**
     * Returns the wine's varietal, or an empty String if unknown
     *
     * @return the wine's varietal
     */
    public String getVarietal() {
        return this.varietal;
    }

    /**
     * Sets the wine's varietal to the String passed as parameter, then returns
     * itself.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param varietal the wine varietal
     * @return instance itself
     */
    public CellarStorage setVarietal(final String varietal) {
        // Stored untrimmed, as is the appellation.
        if (varietal != null) {
            this.varietal = varietal;
        }
        return this;
    }

    /**
     * Returns the wine's label, or an empty String if unknown
     *
     * @return the wine's label
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Sets the label associated to the wine to the String passed as parameter, then returns
     * itself. The address of the instance itself is returned to enabled method chaining.
     *
     * @param label the wine label
     * @return the instance itself
     */
    public CellarStorage setLabel(final String label) {
        if (label != null) {
            // The flag follows the trimmed text, so whitespace-only input counts as no label. Null
            // leaves both the text and the flag unchanged.
            this.label = label.trim();
            this.emptyLabel = this.label.isEmpty();
        }
        return this;
    }

    /**
     * Returns the wine's back label, or an empty String if unknown/not available
     *
     * @return the wine's back label
     */
    public String getLabelBack() {
        return this.labelBack;
    }

    /**
     * Sets the back label associated to the wine to the String passed as parameter,
     * then returns itself.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param labelBack the wine back label
     * @return the instance itself
     */
    public CellarStorage setLabelBack(final String labelBack) {
        if (labelBack != null) {
            this.labelBack = labelBack.trim();
            this.emptyLabelBack = this.labelBack.isEmpty();
        }
        return this;
    }

    /**
     * Returns the initial storage date.
     * The initial storage date is the date when the <code>CellarStorage</code> instance is initially
     * assigned to a physical wine.
     *
     * @return the initial storage date
     */
    public Date getStored() {
        return this.stored;
    }

    /**
     * Sets the <code>CellarStorage</code> initial storage date to the <code>Date</code>
     * passed as parameter, then returns itself. The initial storage date is the date when
     * assign/associate the <code>CellarStorage</code> instance to a physical wine.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param stored the initial storage date
     * @return the itself with the new storage date set
     */
    public CellarStorage setStored(final Date stored) {
        if (stored != null) {
            this.stored = stored;
        }
        return this;
    }

    /**
     * Returns the last modification date.
     * The last modification date is the date when the <code>CellarStorage</code> instance
     * was modified the last time. If the instance has not been modified yet, the last
     * modification date is the same as the storage date.
     *
     * @return the last modification date
     */
    public Date getModified() {
        return this.modified;
    }

    /**
     * Sets the <code>CellarStorage</code> date of last modification to the <code>Date</code>
     * passed as parameter, then returns itself.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param modified the last modification date as Date
     * @return the itself with the new last modification date set
     */
    public CellarStorage setModified(final Date modified) {
        if (modified != null) {
            this.modified = modified;
        }
        return this;
    }

    /**
     * Returns the database id of this CellarStorage instance.
     *
     * @return the database id of this CellarStorage instance
     */
    public long getId() {
        return this.id;
    }

    /**
     * Sets the database id of this CellarStorage instance to the value passed as
     * parameter, then returns itself to enable method chaining.
     *
     * @param id the database id to be used for this CellarStorage instance
     * @return the instance itself
     */
    public CellarStorage setId(final long id) {
        this.id = id;
        return this;
    }

    /**
     * Returns the unique uuid of this CellarStorage instance.<br>
     * The uuid is a universally unique identifier (see {@link java.util.UUID})
     * in canonical string representation.
     *
     * @return the unique uuid of this CellarStorage instance
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets the unique uuid of this CellarStorage instance to the value passed as
     * parameter, then returns itself to enable method chaining.
     * The uuid must be specified in canonical string representation.
     *
     * @param uuid the unique uuid to be used for this CellarStorage instance
     * @return the instance itself
     */
    public CellarStorage setUuid(final String uuid) {
        if (!isEmptyString(uuid)) {
            // Blank input is ignored. Other input is parsed and re-rendered, so the stored text is
            // canonical. Malformed text makes UUID.fromString throw IllegalArgumentException, and
            // the field keeps its old value.
            this.uuid = UUID.fromString(uuid).toString();
        }
        return this;
    }

    /**
     * Returns the unique uuid of the parent of this CellarStorage instance.<br>
     * The uuid is a universally unique identifier (see {@link java.util.UUID})
     * in canonical string representation.
     *
     * @return the unique uuid of the parent of this CellarStorage instance
     */
    public String getParentUuid() {
        return parentUuid;
    }

    /**
     * Sets the unique uuid of the parent of this CellarStorage instance to the value passed as
     * parameter, then returns itself to enable method chaining.
     * The uuid must be specified in canonical string representation.
     *
     * @param parentUuid the unique uuid of the parent of this CellarStorage instance to
     * be used for this CellarStorage instance
     * @return the instance itself
     */
    public CellarStorage setParentUuid(final String parentUuid) {
        if (!isEmptyString(parentUuid)) {
            // Blank or null input is ignored, so once a parent uuid is set, this setter cannot
            // clear it.
            this.parentUuid = UUID.fromString(parentUuid).toString();
        }
        return this;
    }

    public boolean hasParentUuid() {
        return !isEmptyString(this.parentUuid);
    }

    /**
     * Returns the location of the <code>CellarStorage</code> instance
     * as a String.
     *
     * @return the location of the <code>CellarStorage</code> instance
     */
    public String getLocation() {
        return this.location;
    }

    /**
     * Sets the <code>CellarStorage</code> instance location to the value passed as
     * parameter. Then returns itself to enable method chaining.
     *
     * @param location the location of the wine instance to be reflected in the
     *        <code>CellarStorage</code> instance
     * @return the instance itself
     */
    public CellarStorage setLocation(final String location) {
        if (location != null) {
            this.location = location.trim();
        }
        return this;
    }

    /**
     * Returns the <code>CellarStorage</code> instance current rating as a
     * float value. The default rating is zero.
     *
     * @return the current rating of the <code>CellarStorage</code> instance
     */
    public float getRating() {
        return this.rating;
    }

    /**
     * Sets the current rating of the <code>CellarStorage</code> instance to
     * the value passed as parameter, then returns itself to enable method
     * chaining. The address of the instance itself is returned to enable method
     * chaining.
     *
     * @param rating the current rating of the wine instance as float
     * @return the instance itself
     */
    public CellarStorage setRating(final float rating) {
        // No range check. The default 0 equals UNKNOWN_RATING.
        this.rating = rating;
        return this;
    }

    /**
     * Returns the current purchase price of the <code>CellarStorage</code> instance as a
     * double value.
     *
     * @return the current purchase price of the <code>CellarStorage</code> instance
     */
    public double getPrice() {
        return this.price;
    }

    /**
     * Sets the current purchase price of the <code>CellarStorage</code> instance to
     * the value passed as parameter, then returns itself. The address of the instance itself
     * is returned to enable method chaining.
     *
     * @param price the current purchase price of the wine instance as double
     * @return the instance itself
     */
    public CellarStorage setPrice(final double price) {
        this.price = price;
        return this;
    }

    /**
     * Returns the note as entered into the <code>CellarStorage</code> object.
     *
     * @return the note added to the <code>CellarStorage</code>
     */
    public String getNote() {
        return this.note;
    }

    /**
     * Sets the note of the <code>CellarStorage</code> object to the trimmed String
     * passed as parameter, then returns itself.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param note the note to be added to the <code>CellarStorage</code> object
     * @return the instance itself
     */
    public CellarStorage setNote(final String note) {
        if (note != null) {
            this.note = note.trim();
        }
        return this;
    }

    /**
     * Returns true when the wine has a label associated.
     *
     * @return true when the wine has a label associated
     */
    public boolean hasLabel() {
        return !this.emptyLabel;
    }

    /**
     * Returns true when the wine has a label back associated.
     *
     * @return true when the wine has a label back associated
     */
    public boolean hasLabelBack() {
        return !this.emptyLabelBack;
    }

    /**
     * Returns the minimum age when the wine can be stored over as
     * years since the vintage registration, or 0 if no minimum status
     * is registered.
     *
     * @return the minimum age of the wine, or 0 if no minimum status
     *         is registered
     */
    public int getMinAge() {
        return minAge;
    }

    /**
     * Sets the minimum age when the wine can be stored.
     *
     * @param minAge the year, counted from the vintage year
     *               registration, when the wine can be stored.
     *               0 indicates that no minimum duration is specified
     */
    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    /**
     * Returns whether the storage object has a defined
     * minimum age element or not.
     *
     * @return true if the storage object has a defined
     *         minimum age element, false otherwise.
     */
    public boolean hasMinAge() {
        return (minAge > 0);
    }

    public int getMinAgeYear() {
        // Not guarded by hasVintage or hasMinAge. Vintage 2010 with minAge 3 gives 2013, but an
        // unknown vintage gives 1849 + minAge, so callers need to check hasVintage first.
        return (vintage + minAge);
    }

    /**
     * Returns the year, counted from the vintage year registration,
     * when the wine is supposed to reach its best taste.
     *
     * @return the year, counted from the vintage year registration,
     * when the wine is supposed to reach its best taste.
     *         0 indicates that no best status is registered
     */
    public int getBestAge() {
        return bestAge;
    }

    /**
     * Sets the best age when the wine is supposed to reach
     * its best taste.
     *
     * @param bestAge the year, counted from the vintage year
     *                registration, when the wine is supposed
     *                to reach its best taste.
     *                Note: the best age shall lie between
     *                minAge and maxAge, however, this method
     *                does not enforce any constraint on this
     *                parameter check. The value set here is
     *                just stored in the object. In fact, such
     *                check does not make sense, as there are
     *                scenarios where maxAge, and so, bestAge
     *                and minAge are not specified and so it might
     *                be that both maxAge and bestAge are
     *                undefined.
     *                0 indicates that no best status is registered
     */
    public void setBestAge(int bestAge) {
        this.bestAge = bestAge;
    }

    /**
     * Returns whether the storage object has a defined
     * best age element or not.
     *
     * @return true if the storage object has a defined
     *         best age element, false otherwise.
     */
    public boolean hasBestAge() {
        return (bestAge > 0);
    }

    public int getBestAgeYear() {
        // Same arithmetic and the same lack of guards as getMinAgeYear.
        return (vintage + bestAge);
    }

    /**
     * Returns the year, counted from the vintage year registration,
     * when the wine can be stored.
     *
     * @return the year, counted from the vintage year registration,
     * when the wine can be stored or 0 when no maximum status is reached
     */
    public int getMaxAge() {
        return maxAge;
    }

    /**
     * Sets the maximum age when the wine can be stored.
     *
     * @param maxAge the year, counted from the vintage year
     *               registration, when the wine can be stored.
     *               0 indicates that no maximum status is reached
     *
     * @return the instance itself
     */
    public CellarStorage setMaxAge(int maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    /**
     * Returns whether the storage object has a defined
     * max age element or not.
     *
     * @return true if the storage object has a defined
     *         max age element, false otherwise.
     */
    public boolean hasMaxAge() {
        return (this.maxAge > 0);
    }

    /**
     * Returns whether the maximum drinking age has just
     * been reached.
     *
     * @return true when the maximum drinking age has been
     * reached, false otherwise. False is also returned when
     * the vintage or the maximum age are undefined
     */
    public boolean hasMaxAgeReached() {
        // Reached means the current year is at or past vintage + maxAge. Exceeded, below, means
        // strictly past.
        return (hasMaxAge() && hasVintage()
                && (maxAgeExceeded() >= 0));
    }

    /**
     * Returns whether the maximum drinking age has
     * been passed.
     *
     * @return true when the maximum drinking age has been
     * passed, false otherwise. False is also returned when
     * the vintage or the maximum age are undefined.
     */
    public boolean hasMaxAgeExceeded() {

        return (hasMaxAge() && hasVintage()
                && (maxAgeExceeded() > 0));
    }

    /**
     * Returns the number of years since the maximum
     * drinking age of the wine has been passed.
     *
     * @return the number of years since the maximum
     * drinking age of the wine has been passed.
     * A negative value means the maximum drinking age has
     * not been reached yet. If the storage instance has no
     * maximum drinking age defined, -1 is returned.
     */
    public int maxAgeExceeded() {

        // Vintage 2010 with maxAge 8 gives 2 in 2020. In 2017 it gives -1, the same value returned
        // when no max age is set. The vintage is not checked here, so an unknown vintage gives a
        // large positive result; the boolean callers guard with hasVintage.
        if (hasMaxAge()) {
            return (getCurrentDate().get(Calendar.YEAR) - (getVintage() + getMaxAge()));
        }
        return -1;
    }

    public int getMaxAgeYear() {
        // With an unknown vintage this returns 1849 + maxAge.
        return (vintage + maxAge);
    }

    /**
     * Created lazily and cached in the currentDate field.
     */
    private Calendar getCurrentDate() {

        if (currentDate == null) {
            currentDate = Calendar.getInstance();
        }
        return currentDate;
    }

    /**
     * Returns the alcohol strength in % vol.
     *
     * @return the alcohol strength in % vol.
     */
    public double getAlcoholStrength() {
        return alcoholStrength;
    }

    /**
     * Sets the alcohol strength in % vol.
     * 0.0 minimum value, 30.0 maximum.
     *
     * @param alcoholStrength alcohol strength to set
     */
    public CellarStorage setAlcoholStrength(double alcoholStrength) {
        // Bounds are inclusive, so 0 and 30 are accepted. Any other value outside the range is
        // ignored unless it equals UNKNOWN_ALCOHOL_STRENGTH.
        if (alcoholStrength >= MIN_ALCOHOL_STRENGTH && alcoholStrength <= MAX_ALCOHOL_STRENGTH) {
            this.alcoholStrength = alcoholStrength;
        } else if (alcoholStrength == UNKNOWN_ALCOHOL_STRENGTH) {
            this.alcoholStrength = alcoholStrength;
        }
        return this;
    }

    /**
     * Returns the sugar in g/l.
     *
     * @return the sugar in g/l.
     */
    public double getSugar() {
        return sugar;
    }

    /**
     * Sets the sugar in g/l.
     * 0.0 minimum value, 400.0 maximum.
     *
     * @param sugar sugar to set
     */
    public CellarStorage setSugar(double sugar) {
        // Accepts 0..400 inclusive or UNKNOWN_SUGAR. Anything else leaves the previous value.
        if (sugar >= MIN_SUGAR && sugar <= MAX_SUGAR) {
            this.sugar = sugar;
        } else if (sugar == UNKNOWN_SUGAR) {
            this.sugar = sugar;
        }
        return this;
    }

    /**
     * Returns the acidity in g/l.
     *
     * @return the acidity in g/l.
     */
    public double getAcidity() {
        return acidity;
    }

    /**
     * Sets the acidity in g/l.
     * 0.0 minimum value, 100.0 maximum.
     *
     * @param acidity acidity to set
     */
    public void setAcidity(double acidity) {
        // Accepts 0..100 inclusive or UNKNOWN_ACIDITY. Anything else leaves the previous value.
        if (acidity >= MIN_ACIDITY && acidity <= MAX_ACIDITY) {
            this.acidity = acidity;
        } else if (acidity == UNKNOWN_ACIDITY) {
            this.acidity = acidity;
        }
    }

    /**
     * Sets whether the wine is among the favourite ones or not.
     * Possible values: 1: favourite, 0: not favourite.
     *
     * @param favourite favourite value to be assigned
     * @return the instance itself
     */
    public CellarStorage setFavouriteAsBoolean(final int favourite) {
        // Only 0 and 1 are accepted; any other int keeps the previous value.
        if (favourite == FAVOURITE_UNSET || favourite == FAVOURITE_SET) {
            this.favourite = favourite;
        }
        return this;
    }

    /**
     * Returns whether the wine is among the favourite ones or not.
     * Possible values: 1: favourite, 0: not favourite.
     *
     * @return 1: favourite, 0: not favourite
     */
    public int getFavourite() {
        return favourite;
    }

    /**
     * Returns the currency of the wine as String (ISO 4217 currency code).
     *
     * @return ISO 4217 currency code
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Sets the currency of the wine to the String passed as parameter
     * (ISO 4217 currency code), then returns itself.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param currency the ISO 4217 currency code to be associated to
     *                 the wine
     * @return the instance itself
     */
    public CellarStorage setCurrency(String currency) {
        // Trimmed but not checked against the list of ISO 4217 codes.
        if (currency != null) {
            this.currency = currency.trim();
        }
        return this;
    }

    /**
     * Returns the wine's current appellation.
     *
     * @return the wine's current appellation
     */
    public String getAppellation() {
        return this.appellation;
    }

    /**
     * Sets the wine's appellation to the String passed as parameter, then returns
     * itself.
     * The address of the instance itself is returned to enable method chaining.
     *
     * @param appellation the wine's appellation
     * @return the itself with the new appellation set
     */
    public CellarStorage setAppellation(final String appellation) {
        if (appellation != null) {
            this.appellation = appellation;
        }
        return this;
    }

    /**
     * Returns the <code>Cellar</code> where the wine is stored.
     *
     * @return the <code>Cellar</code> where the wine is stored
     */
    public Cellar getCellar() {
        return cellar;
    }

    /**
     * Sets the <code>Cellar</code> where the wine is stored.
     *
     * @param cellar the <code>Cellar</code> where the wine is stored
     * @return the instance itself
     */
    public CellarStorage setCellar(final Cellar cellar) {
        if (cellar != null) {
            this.cellar = cellar;
        }
        return this;
    }

    /**
     * Returns true if the <code>CellarStorage</code> belongs to the cellar whose
     * <code>Cellar.CellarType</code> is passed as method parameter.
     *
     * @param cellarType the <code>Cellar.CellarType</code> to be searched
     * @return true if the cellar type passed as argument is found
     */
    public boolean isCellarType(final Cellar.CellarType cellarType) {
        // Relies on the cellar never being null, which setCellar and the constructors keep.
        return getCellar().getType().equals(cellarType);
    }

    /**
     * Returns true when the current storage count is below 1 and it can be
     * also considered as the wine is not stored in the cellar any longer.
     *
     * @return true when the current storage count is below 1 and it can be
     * also considered as the wine is not stored in the cellar any longer
     */
    public boolean isEmpty() {
        // Because setCurrentStorageCount clamps at 0, this is true only for a count of exactly 0.
        return (getCurrentStorageCount() < 1);
    }

    /**
     * Returns true if the vintage year is considered valid as being a positive integer
     * greater than equal to 1850 and less than equal to 2200.
     *
     * @param vintage vintage year as int
     * @return true if the vintage year is considered valid
     */
    public boolean isValidVintage(final int vintage) {
        return (vintage >= MIN_VINTAGE_YEAR && vintage <= MAX_VINTAGE_YEAR);
    }

    /**
     * Returns true if the associated vintage year is considered valid as being a
     * positive integer greater than equal to 1850 and less than equal to 2200.
     *
     * @return true if the associated vintage year is considered valid
     */
    public boolean hasValidVintage() {
        return isValidVintage(this.vintage);
    }

    /**
     * Returns true if the associated sugar value is considered valid as being a
     * positive double greater/equal 0 and less/equal 400.
     *
     * @return true if the associated sugar value is considered valid
     */
    public boolean hasValidSugar() {
        // For values set through setSugar, this is false only when the value is UNKNOWN_SUGAR,
        // since that setter admits nothing else.
        return ((getSugar() >= MIN_SUGAR) && (getSugar() <= MAX_SUGAR));
    }

    /***
     * Returns true if the associated acidity value is considered valid as being a
     * positive double greater/equal 0 and less/equal 100.
     *
     * @return true if the associated acidity value is considered valid
     */
    public boolean hasValidAcidity() {
        // For values set through setAcidity, this is false only when the value is UNKNOWN_ACIDITY.
        return ((getAcidity() >= MIN_ACIDITY) && (getAcidity() <= MAX_ACIDITY));
    }

    /**
     * Returns true if the <code>CellarStorage</code> has been soft-deleted.
     * A <code>CellarStorage</code> is said to be soft-deleted when it does not
     * show up to the end user, but it is still functionally maintained to
     * prevent breaking internal identification logic, such as synchronization
     * or backup.
     *
     * @return true if the <code>CellarStorage</code> is soft-deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Sets the soft-delete state of the <code>CellarStorage</code> object.
     * A <code>CellarStorage</code> is said to be soft-deleted when it does not
     * show up to the end user, but it is still functionally maintained to
     * prevent breaking internal identification logic, such as synchronization or
     * backup. Pass <code>true</code> as parameter so as to let the instance
     * be set to deleted, <code>false</code> to undelete it. The address of the
     * instance itself is returned.
     *
     * @param deleted {@code true} to mark the instance as deleted,
     *                {@code false} to remove the delete flag from the instance
     * @return the instance itself
     */
    public CellarStorage setDeleted(final boolean deleted) {
        this.deleted = deleted;
        return this;
    }

    /**
     * Returns the list of <code>AuditEntry</code> instances associated
     * to the <code>CellarStorage</code> object.
     *
     * @return the list of <code>AuditEntry</code> instances associated
     * to the <code>CellarStorage</code> object
     */
    public List<AuditEntry> getAuditEntryList() {
        return auditEntryList;
    }

    /**
     * Sets the list of <code>AuditEntry</code> instances associated to
     * the <code>CellarStorage</code> instance to the list passed as parameter
     * value. The address of the instance itself is returned to enable
     * method chaining.
     *
     * @param auditEntryList the list of <code>AuditEntry</code> instances associated to
     *        the <code>CellarStorage</code> instance.
     * @return the instance itself
     */
    public CellarStorage setAuditEntryList(final List<AuditEntry> auditEntryList) {
        if (auditEntryList != null) {
            this.auditEntryList = auditEntryList;
        }
        return this;
    }

    /**
     * Returns true when the passed string value is empty or null.
     *
     * @param value string value to be checked
     * @return true when the passed string value is empty or null
     */
    private boolean isEmptyString(final String value) {
        // Whitespace-only strings also count as empty.
        return (value == null || value.trim().isEmpty());
    }

    @Override
    public String toString() {
        // Prints the name, the uuid, then the modified time in epoch milliseconds.
        return  this.name + " " + this.getUuid() + "/" + ((this.getModified() == null) ? "null" : this.getModified().getTime());
    }

    /**
     * Can be used to sort lists of <code>CellarStorage</code> objects.
     * This method implements a comparison based on the object name only.
     * If two objects have the same name, then 0 is returned (objects are
     * considered equal).
     *
     * @param storage <code>CellarStorage</code> object to be compared to
     * @return a negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the specified object
     */
    public int compareTo(CellarStorage storage) {
        // Orders by name only, case-sensitively and by UTF-16 code units, so "a" sorts after "Z".
        if (storage == null) {
            throw new NullPointerException();
        }

        return this.getName().compareTo(storage.getName());
    }

    /**
     * Returns true only if the <code>CellarStorage</code> objects have all
     * attributes with the same values (ie. they have the same internal state).
     * <p>The <code>CellarStorage</code> does not implement the Object hashcode method
     * and therefore the object will not behave properly when put in
     * collections.</p>
     *
     * @param other the Object to be compared to the <code>CellarStorage</code>
     * @return true only if the <code>CellarStorage</code> objects have all
     * attributes with the same values
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof CellarStorage)) {
            return false;
        }

        CellarStorage storage = (CellarStorage) other;

        // Doubles and the float rating are compared with ==. currentDate and the empty-label flags
        // are left out; the flags derive from the labels. Audit entries must be equal and in the
        // same order.
        boolean result = getId() == storage.getId();
        result = result && getUuid().equals(storage.getUuid());
        result = result && getModified().equals(storage.getModified());
        result = result && getName().equals(storage.getName());
        result = result && getScancode().equals(storage.getScancode());
        result = result && getScancodeFormat().equals(storage.getScancodeFormat());
        result = result && getCountry().equals(storage.getCountry());
        result = result && getVintage() == storage.getVintage();
        result = result && getProducer().equals(storage.getProducer());
        result = result && getRegion().equals(storage.getRegion());
        result = result && getType().equals(storage.getType());
        result = result && getVolume() == storage.getVolume();
        result = result && getVarietal().equals(storage.getVarietal());
        result = result && getLabel().equals(storage.getLabel());
        result = result && getLabelBack().equals(storage.getLabelBack());
        result = result && getStored().equals(storage.getStored());
        result = result && getLocation().equals(storage.getLocation());
        result = result && getInitialStorageCount() == storage.getInitialStorageCount();
        result = result && getCurrentStorageCount() == storage.getCurrentStorageCount();
        result = result && getPrice() == storage.getPrice();
        result = result && getRating() == storage.getRating();
        result = result && getNote().equals(storage.getNote());
        result = result && getMinAge() == storage.getMinAge();
        result = result && getBestAge() == storage.getBestAge();
        result = result && getMaxAge() == storage.getMaxAge();
        result = result && getAlcoholStrength() == storage.getAlcoholStrength();
        result = result && getSugar() == storage.getSugar();
        result = result && getAcidity() == storage.getAcidity();
        result = result && getFavourite() == storage.getFavourite();
        result = result && getCurrency().equals(storage.getCurrency());
        result = result && getAppellation().equals(storage.getAppellation());
        result = result && isDeleted() == storage.isDeleted();
        result = result && getCellar().equals(storage.getCellar());
        result = result && getAuditEntryList().equals(storage.getAuditEntryList());
        result = result && getSupplierCellar().equals(storage.getSupplierCellar());
        return result;
    }

    public boolean match(final String term) {
        boolean entryMatch = false;
        // term must not be null. Each text field is matched case-insensitively as a substring.
        String lowerTerm = term.toLowerCase();

        // The vintage is matched as digits. The volume is rendered as Double text plus "l", so
        // 0.75 becomes "0.75l"; commas in the term become dots, so "0,75" also matches.
        if (getName().toLowerCase().contains(lowerTerm)
                || getScancode().toLowerCase().contains(lowerTerm)
                || getCountry().toLowerCase().contains(lowerTerm)
                || getNote().toLowerCase().contains(lowerTerm)
                || getSupplierCellar().getName().toLowerCase().contains(lowerTerm)
                || getProducer().toLowerCase().contains(lowerTerm)
                || getRegion().toLowerCase().contains(lowerTerm)
                || getLocation().toLowerCase().contains(lowerTerm)
                || getType().toLowerCase().contains(lowerTerm)
                || ("" + getVintage()).contains(lowerTerm)
                || getVarietal().toLowerCase().contains(lowerTerm)
                || ("" + getVolume() + "l").contains(lowerTerm.replace(',', '.'))
                || getAppellation().toLowerCase().contains(lowerTerm)) {

            entryMatch = true;
        } else if (getAuditEntryList() != null) {
            for (AuditEntry entry : getAuditEntryList()) {
                if (entry.getTextValue().toLowerCase().contains(lowerTerm)) {
                    entryMatch = true;
                    break;
                }
            }
        }
        return entryMatch;
    }

    /**
     * Returns the supplying <code>Cellar</code> of the wine.
     *
     * @return the supplying <code>Cellar</code> of the wine
     */
    public Cellar getSupplierCellar() {
        return supplierCellar;
    }

    /**
     * Sets the supplying <code>Cellar</code> of the wine to the <code>Cellar</code>
     * instance passed as parameter.
     *
     * @param supplierCellar the <code>Cellar</code> instance to be set as origin of the wine
     * @return the instance itself
     */
    public CellarStorage setSupplierCellar(final Cellar supplierCellar) {
        // Null is ignored, so the supplier cellar stays non-null, which match relies on.
        if (supplierCellar != null) {
            this.supplierCellar = supplierCellar;
        }
        return this;
    }


    /**
     * Returns the wine's current age given by the difference
     * of the actual date to the vintage year.
     *
     * @return the wine's current age given by the difference
     * of the actual date to the vintage year
     */
    public int getAge() {

        // Uses a fresh Calendar on each call, unlike maxAgeExceeded. The age is the plain year
        // difference, so vintage 2010 gives 10 throughout 2020.
        if (hasVintage()) {
            Calendar currentCal = Calendar.getInstance();
            return (currentCal.get(Calendar.YEAR) - getVintage());
        }
        return UNKNOWN_AGE;
    }
}
