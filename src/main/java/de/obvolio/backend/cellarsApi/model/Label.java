package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Label.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class Label extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key @com.google.api.client.json.JsonString
  private Long length;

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
  private com.google.api.client.util.DateTime stored;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String url;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uuid;

  /**
   * @return value or {@code null} for none
   */
  public Long getLength() {
    // @JsonString sends length as a quoted string: 1048576 goes out as "1048576".
    return length;
  }

  /**
   * A bare JSON number for this key is rejected on parse; only the quoted form is read.
   */
  public Label setLength(Long length) {
    this.length = length;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getName() {
    return name;
  }

  public Label setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOwnerId() {
    return ownerId;
  }

  public Label setOwnerId(String ownerId) {
    this.ownerId = ownerId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getStored() {
    // stored is written and read as an RFC 3339 string.
    return stored;
  }

  public Label setStored(com.google.api.client.util.DateTime stored) {
    this.stored = stored;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUrl() {
    return url;
  }

  /**
   * The url text is stored as given; nothing here checks its form.
   */
  public Label setUrl(String url) {
    this.url = url;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUuid() {
    return uuid;
  }

  public Label setUuid(String uuid) {
    this.uuid = uuid;
    return this;
  }

  @Override
  public Label set(String fieldName, Object value) {
    return (Label) super.set(fieldName, value);
  }

  @Override
  public Label clone() {
    // Deep clone: edits to the copy leave this label unchanged.
    return (Label) super.clone();
  }

}
