package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Owner.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class Owner extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String city;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String comment;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer count;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String country;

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
  @Key
  private String email;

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
  private String ownerId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String phone;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String street;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uuid;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String website;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String zip;

  /**
   * @return value or {@code null} for none
   */
  public String getCity() {
    return city;
  }

  public Owner setCity(String city) {
    this.city = city;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getComment() {
    return comment;
  }

  public Owner setComment(String comment) {
    this.comment = comment;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getCount() {
    // An absent count parses to null; unboxing it into an int throws NullPointerException.
    return count;
  }

  public Owner setCount(Integer count) {
    this.count = count;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCountry() {
    return country;
  }

  public Owner setCountry(String country) {
    this.country = country;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getCreated() {
    // created is sent as an RFC 3339 string; this class sets neither created nor modified
    // automatically.
    return created;
  }

  public Owner setCreated(com.google.api.client.util.DateTime created) {
    this.created = created;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getDeleted() {
    // Three-state: null when the key was absent, so test with Boolean.TRUE.equals rather than
    // unboxing.
    return deleted;
  }

  public Owner setDeleted(java.lang.Boolean deleted) {
    this.deleted = deleted;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEmail() {
    return email;
  }

  /**
   * The email text is stored as given; nothing here checks its form.
   */
  public Owner setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getModified() {
    return modified;
  }

  public Owner setModified(com.google.api.client.util.DateTime modified) {
    this.modified = modified;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getName() {
    return name;
  }

  public Owner setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOwnerId() {
    return ownerId;
  }

  public Owner setOwnerId(String ownerId) {
    this.ownerId = ownerId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPhone() {
    return phone;
  }

  /**
   * phone is a String, so a leading "+" or zero is kept exactly.
   */
  public Owner setPhone(String phone) {
    this.phone = phone;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getStreet() {
    return street;
  }

  public Owner setStreet(String street) {
    this.street = street;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUuid() {
    return uuid;
  }

  public Owner setUuid(String uuid) {
    this.uuid = uuid;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getWebsite() {
    return website;
  }

  public Owner setWebsite(String website) {
    this.website = website;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getZip() {
    return zip;
  }

  /**
   * zip is a String, so a leading zero such as in 01234 survives, unlike in a number.
   */
  public Owner setZip(String zip) {
    this.zip = zip;
    return this;
  }

  @Override
  public Owner set(String fieldName, Object value) {
    // super.set returns this object, so the cast holds; names with no field become extra keys kept
    // for serialization.
    return (Owner) super.set(fieldName, value);
  }

  @Override
  public Owner clone() {
    // Deep clone: edits to the copy's fields leave this owner unchanged.
    return (Owner) super.clone();
  }

}
