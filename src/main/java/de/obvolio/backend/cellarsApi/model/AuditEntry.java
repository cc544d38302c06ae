package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for AuditEntry.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class AuditEntry extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer action;

  /**
   * The value may be {@code null}.
   */
  @Key
  private com.google.api.client.util.DateTime actionDate;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Double doubleValue;

  /**
   * The value may be {@code null}.
   */
  @Key @com.google.api.client.json.JsonString
  private Long longValue;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String objectId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String ownerId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private com.google.api.client.util.DateTime stored;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String textValue;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uuid;

  /**
   * @return value or {@code null} for none
   */
  public Integer getAction() {
    // An absent action key parses to null, and unboxing that into an int throws
    // NullPointerException.
    return action;
  }

  public AuditEntry setAction(Integer action) {
    this.action = action;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getActionDate() {
    // DateTime is sent as an RFC 3339 text value, not as epoch milliseconds.
    return actionDate;
  }

  public AuditEntry setActionDate(com.google.api.client.util.DateTime actionDate) {
    this.actionDate = actionDate;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Double getDoubleValue() {
    return doubleValue;
  }

  public AuditEntry setDoubleValue(Double doubleValue) {
    this.doubleValue = doubleValue;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getLongValue() {
    // @JsonString sends this as a quoted string: 9007199254740993 goes out as "9007199254740993",
    // so a reader that holds numbers as doubles still gets every digit.
    return longValue;
  }

  /**
   * The parser expects the quoted form for this key as well; a bare JSON number here is rejected.
   */
  public AuditEntry setLongValue(Long longValue) {
    this.longValue = longValue;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getObjectId() {
    return objectId;
  }

  public AuditEntry setObjectId(String objectId) {
    this.objectId = objectId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOwnerId() {
    return ownerId;
  }

  public AuditEntry setOwnerId(String ownerId) {
    this.ownerId = ownerId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getStored() {
    return stored;
  }

  public AuditEntry setStored(com.google.api.client.util.DateTime stored) {
    this.stored = stored;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTextValue() {
    return textValue;
  }

  public AuditEntry setTextValue(String textValue) {
    this.textValue = textValue;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUuid() {
    return uuid;
  }

  public AuditEntry setUuid(String uuid) {
    this.uuid = uuid;
    return this;
  }

  @Override
  public AuditEntry set(String fieldName, Object value) {
    // Names not declared as fields are kept as unknown keys and are written back out on
    // serialization.
    return (AuditEntry) super.set(fieldName, value);
  }

  @Override
  public AuditEntry clone() {
    // The clone is deep, so editing its values never touches this entry.
    return (AuditEntry) super.clone();
  }

}
