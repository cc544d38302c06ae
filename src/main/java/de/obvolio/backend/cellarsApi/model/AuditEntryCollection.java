package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for AuditEntryCollection.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class AuditEntryCollection extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<de.obvolio.backend.cellarsApi.model.AuditEntry> items;

  static {
    // references AuditEntry when this class is loaded
    com.google.api.client.util.Data.nullOf(de.obvolio.backend.cellarsApi.model.AuditEntry.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<de.obvolio.backend.cellarsApi.model.AuditEntry> getItems() {
    // Returns the held list itself; edits to it or to its AuditEntry items change this collection.
    return items;
  }

  /**
   * Stores the given list without copying; null drops the items key from the written JSON.
   */
  public AuditEntryCollection setItems(java.util.List<de.obvolio.backend.cellarsApi.model.AuditEntry> items) {
    this.items = items;
    return this;
  }

  @Override
  public AuditEntryCollection set(String fieldName, Object value) {
    return (AuditEntryCollection) super.set(fieldName, value);
  }

  @Override
  public AuditEntryCollection clone() {
    // Deep clone: the list and every AuditEntry in it are copied, not shared.
    return (AuditEntryCollection) super.clone();
  }

}
