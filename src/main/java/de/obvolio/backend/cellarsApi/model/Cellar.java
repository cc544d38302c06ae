package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Cellar.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class Cellar extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private com.google.api.client.util.DateTime created;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.Boolean deleted;

  /**
   * The value may be {@code null}.
   */
  @Key("geo_x")
  private Float geoX;

  /**
   * The value may be {@code null}.
   */
  @Key("geo_y")
  private Float geoY;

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
  private de.obvolio.backend.cellarsApi.model.Owner owner;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String ownerId;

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
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getCreated() {
    return created;
  }

  public Cellar setCreated(com.google.api.client.util.DateTime created) {
    this.created = created;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getDeleted() {
    // null, false and true are three distinct states here; test with Boolean.TRUE.equals, because
    // unboxing a null throws.
    return deleted;
  }

  public Cellar setDeleted(java.lang.Boolean deleted) {
    this.deleted = deleted;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Float getGeoX() {
    // Float keeps about 7 significant digits, so a coordinate such as 11.575382 may come back
    // changed in its last decimal place.
    return geoX;
  }

  public Cellar setGeoX(Float geoX) {
    this.geoX = geoX;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Float getGeoY() {
    return geoY;
  }

  public Cellar setGeoY(Float geoY) {
    this.geoY = geoY;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getModified() {
    return modified;
  }

  public Cellar setModified(com.google.api.client.util.DateTime modified) {
    this.modified = modified;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getName() {
    return name;
  }

  public Cellar setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public de.obvolio.backend.cellarsApi.model.Owner getOwner() {
    // Returns the nested Owner object itself; changes made to it show up in this cellar's
    // serialized form.
    return owner;
  }

  public Cellar setOwner(de.obvolio.backend.cellarsApi.model.Owner owner) {
    this.owner = owner;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOwnerId() {
    return ownerId;
  }

  /**
   * Nothing here ties this value to owner.getOwnerId(); both are stored and sent independently.
   */
  public Cellar setOwnerId(String ownerId) {
    this.ownerId = ownerId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getType() {
    return type;
  }

  public Cellar setType(String type) {
    this.type = type;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUuid() {
    return uuid;
  }

  public Cellar setUuid(String uuid) {
    this.uuid = uuid;
    return this;
  }

  @Override
  public Cellar set(String fieldName, Object value) {
    return (Cellar) super.set(fieldName, value);
  }

  @Override
  public Cellar clone() {
    // Deep clone: the copied Owner is a separate object, so edits to it leave this cellar's owner
    // unchanged.
    return (Cellar) super.clone();
  }

}
