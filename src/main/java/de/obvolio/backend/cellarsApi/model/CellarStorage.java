package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for CellarStorage.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CellarStorage extends GenericJson {

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Double acidity;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Double alcoholStrength;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String appellation;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.util.List<de.obvolio.backend.cellarsApi.model.AuditEntry> auditEntryList;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Integer bestAge;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private de.obvolio.backend.cellarsApi.model.Cellar cellar;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String country;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String currency;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Integer currentStorageCount;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.lang.Boolean deleted;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.lang.Boolean empty;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Integer favourite;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Integer favouriteAsBoolean;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Integer initialStorageCount;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String label;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String labelBack;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String location;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Integer maxAge;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Integer minAge;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private com.google.api.client.util.DateTime modified;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String name;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String note;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Double price;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String producer;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Float rating;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String region;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String scancode;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String scancodeFormat;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private com.google.api.client.util.DateTime stored;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Double sugar;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private de.obvolio.backend.cellarsApi.model.Cellar supplierCellar;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String type;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String uuid;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private String varietal;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Integer vintage;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private Double volume;

	static {
		// references AuditEntry when this class is loaded
		com.google.api.client.util.Data
				.nullOf(de.obvolio.backend.cellarsApi.model.AuditEntry.class);
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Double getAcidity() {
		// Like the other numeric getters here, returns null for an absent key; unboxing that into
		// a primitive throws NullPointerException.
		return acidity;
	}

	public CellarStorage setAcidity(Double acidity) {
		this.acidity = acidity;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Double getAlcoholStrength() {
		return alcoholStrength;
	}

	public CellarStorage setAlcoholStrength(Double alcoholStrength) {
		this.alcoholStrength = alcoholStrength;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getAppellation() {
		return appellation;
	}

	public CellarStorage setAppellation(String appellation) {
		this.appellation = appellation;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public java.util.List<de.obvolio.backend.cellarsApi.model.AuditEntry> getAuditEntryList() {
		// Returns the held list itself; adding an AuditEntry to it changes this storage's
		// serialized form.
		return auditEntryList;
	}

	/**
	 * The list reference is stored as given, so later edits by the caller show up here too; null
	 * omits the key.
	 */
	public CellarStorage setAuditEntryList(
			java.util.List<de.obvolio.backend.cellarsApi.model.AuditEntry> auditEntryList) {
		this.auditEntryList = auditEntryList;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Integer getBestAge() {
		return bestAge;
	}

	public CellarStorage setBestAge(Integer bestAge) {
		this.bestAge = bestAge;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public de.obvolio.backend.cellarsApi.model.Cellar getCellar() {
		// cellar and supplierCellar are separate references; setting the same Cellar on both makes
		// a change through one visible through the other.
		return cellar;
	}

	public CellarStorage setCellar(de.obvolio.backend.cellarsApi.model.Cellar cellar) {
		this.cellar = cellar;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getCountry() {
		return country;
	}

	public CellarStorage setCountry(String country) {
		this.country = country;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getCurrency() {
		return currency;
	}

	public CellarStorage setCurrency(String currency) {
		this.currency = currency;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Integer getCurrentStorageCount() {
		// null here means the key was absent, not a count of 0; no relation to initialStorageCount
		// is checked.
		return currentStorageCount;
	}

	public CellarStorage setCurrentStorageCount(Integer currentStorageCount) {
		this.currentStorageCount = currentStorageCount;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public java.lang.Boolean getDeleted() {
		// Three-state Boolean: null when the key was absent, so use Boolean.TRUE.equals for a
		// plain yes or no test.
		return deleted;
	}

	public CellarStorage setDeleted(java.lang.Boolean deleted) {
		this.deleted = deleted;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public java.lang.Boolean getEmpty() {
		// Same three-state rule as deleted; the value is carried as sent and is not derived from
		// the storage counts.
		return empty;
	}

	public CellarStorage setEmpty(java.lang.Boolean empty) {
		this.empty = empty;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Integer getFavourite() {
		// Any int is accepted and sent; no range is checked here.
		return favourite;
	}

	public CellarStorage setFavourite(Integer favourite) {
		this.favourite = favourite;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Integer getFavouriteAsBoolean() {
		return favouriteAsBoolean;
	}

	public CellarStorage setFavouriteAsBoolean(Integer favouriteAsBoolean) {
		this.favouriteAsBoolean = favouriteAsBoolean;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Integer getInitialStorageCount() {
		return initialStorageCount;
	}

	public CellarStorage setInitialStorageCount(Integer initialStorageCount) {
		this.initialStorageCount = initialStorageCount;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getLabel() {
		return label;
	}

	public CellarStorage setLabel(String label) {
		this.label = label;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getLabelBack() {
		return labelBack;
	}

	public CellarStorage setLabelBack(String labelBack) {
		this.labelBack = labelBack;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getLocation() {
		return location;
	}

	public CellarStorage setLocation(String location) {
		this.location = location;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Integer getMaxAge() {
		return maxAge;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Integer getMinAge() {
		return minAge;
	}

	/**
	 * No check keeps minAge at or below maxAge; each setter stores its own value alone.
	 */
	public CellarStorage setMinAge(Integer minAge) {
		this.minAge = minAge;
		return this;
	}

	public CellarStorage setMaxAge(Integer maxAge) {
		this.maxAge = maxAge;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public com.google.api.client.util.DateTime getModified() {
		return modified;
	}

	public CellarStorage setModified(com.google.api.client.util.DateTime modified) {
		this.modified = modified;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getName() {
		return name;
	}

	public CellarStorage setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getNote() {
		return note;
	}

	public CellarStorage setNote(String note) {
		this.note = note;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Double getPrice() {
		// price is a binary Double with currency held separately, so sums drift: 0.1 + 0.2 gives
		// 0.30000000000000004.
		return price;
	}

	public CellarStorage setPrice(Double price) {
		this.price = price;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getProducer() {
		return producer;
	}

	public CellarStorage setProducer(String producer) {
		this.producer = producer;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Float getRating() {
		// Float keeps about 7 significant digits; values with more digits are rounded on storage.
		return rating;
	}

	public CellarStorage setRating(Float rating) {
		this.rating = rating;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getRegion() {
		return region;
	}

	public CellarStorage setRegion(String region) {
		this.region = region;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getScancode() {
		return scancode;
	}

	public CellarStorage setScancode(String scancode) {
		this.scancode = scancode;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getScancodeFormat() {
		return scancodeFormat;
	}

	public CellarStorage setScancodeFormat(String scancodeFormat) {
		this.scancodeFormat = scancodeFormat;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public com.google.api.client.util.DateTime getStored() {
		return stored;
	}

	/**
	 * stored and modified are sent as RFC 3339 strings; this class never fills either in by
	 * itself.
	 */
	public CellarStorage setStored(com.google.api.client.util.DateTime stored) {
		this.stored = stored;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Double getSugar() {
		return sugar;
	}

	public CellarStorage setSugar(Double sugar) {
		this.sugar = sugar;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public de.obvolio.backend.cellarsApi.model.Cellar getSupplierCellar() {
		return supplierCellar;
	}

	public CellarStorage setSupplierCellar(de.obvolio.backend.cellarsApi.model.Cellar supplierCellar) {
		this.supplierCellar = supplierCellar;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getType() {
		return type;
	}

	public CellarStorage setType(String type) {
		this.type = type;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getUuid() {
		return uuid;
	}

	public CellarStorage setUuid(String uuid) {
		this.uuid = uuid;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public String getVarietal() {
		return varietal;
	}

	public CellarStorage setVarietal(String varietal) {
		this.varietal = varietal;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Integer getVintage() {
		// No range is checked for vintage, and null means the key was absent.
		return vintage;
	}

	public CellarStorage setVintage(Integer vintage) {
		this.vintage = vintage;
		return this;
	}

	/**
	 * @return value or {@code null} for none
	 */
	public Double getVolume() {
		return volume;
	}

	public CellarStorage setVolume(Double volume) {
		this.volume = volume;
		return this;
	}

	@Override
	public CellarStorage set(String fieldName, Object value) {
		// super.set returns this object, so the cast holds; unknown names go to the extra-key map
		// and are serialized with the declared fields.
		return (CellarStorage) super.set(fieldName, value);
	}

	@Override
	public CellarStorage clone() {
		// Deep clone: the audit entry list and both nested Cellar objects are copied, not shared.
		return (CellarStorage) super.clone();
	}

}
