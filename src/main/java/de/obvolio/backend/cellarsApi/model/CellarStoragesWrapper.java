package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for CellarStoragesWrapper.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CellarStoragesWrapper extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<de.obvolio.backend.cellarsApi.model.CellarStorage> cellarStorages;

  static {
    // references CellarStorage when this class is loaded
    com.google.api.client.util.Data.nullOf(de.obvolio.backend.cellarsApi.model.CellarStorage.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<de.obvolio.backend.cellarsApi.model.CellarStorage> getCellarStorages() {
    // Returns the held list; changes to it or to its CellarStorage items are seen by this wrapper.
    return cellarStorages;
  }

  /**
   * Stores the given reference; null leaves the cellarStorages key out, and an empty list is
   * written as [].
   */
  public CellarStoragesWrapper setCellarStorages(java.util.List<de.obvolio.backend.cellarsApi.model.CellarStorage> cellarStorages) {
    this.cellarStorages = cellarStorages;
    return this;
  }

  @Override
  public CellarStoragesWrapper set(String fieldName, Object value) {
    // super.set returns this object, so the cast holds; unmatched names become extra keys.
    return (CellarStoragesWrapper) super.set(fieldName, value);
  }

  @Override
  public CellarStoragesWrapper clone() {
    return (CellarStoragesWrapper) super.clone();
  }

}
