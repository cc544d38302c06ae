package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for AuditEntriesWrapper.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class AuditEntriesWrapper extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<de.obvolio.backend.cellarsApi.model.AuditEntry> auditEntries;

  static {
    // references AuditEntry when this class is loaded
    com.google.api.client.util.Data.nullOf(de.obvolio.backend.cellarsApi.model.AuditEntry.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<de.obvolio.backend.cellarsApi.model.AuditEntry> getAuditEntries() {
    // Returns the held list itself, not a copy, so adding or removing entries through it changes
    // what this wrapper serializes.
    return auditEntries;
  }

  /**
   * Keeps the caller's list reference without copying it; null leaves the auditEntries key out of
   * the written JSON.
   */
  public AuditEntriesWrapper setAuditEntries(java.util.List<de.obvolio.backend.cellarsApi.model.AuditEntry> auditEntries) {
    this.auditEntries = auditEntries;
    return this;
  }

  @Override
  public AuditEntriesWrapper set(String fieldName, Object value) {
    // super.set returns this same object, so the cast holds; a name with no matching field is kept
    // as an extra key.
    return (AuditEntriesWrapper) super.set(fieldName, value);
  }

  @Override
  public AuditEntriesWrapper clone() {
    return (AuditEntriesWrapper) super.clone();
  }

}
