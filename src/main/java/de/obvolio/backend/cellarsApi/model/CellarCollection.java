package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for CellarCollection.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CellarCollection extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<de.obvolio.backend.cellarsApi.model.Cellar> items;

  static {
    // references Cellar when this class is loaded
    com.google.api.client.util.Data.nullOf(de.obvolio.backend.cellarsApi.model.Cellar.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<de.obvolio.backend.cellarsApi.model.Cellar> getItems() {
    // Returns the held list itself; edits to it or to its Cellar items change this collection.
    return items;
  }

  public CellarCollection setItems(java.util.List<de.obvolio.backend.cellarsApi.model.Cellar> items) {
    // Stores the given list without copying; null leaves the items key out of the JSON.
    this.items = items;
    return this;
  }

  @Override
  public CellarCollection set(String fieldName, Object value) {
    return (CellarCollection) super.set(fieldName, value);
  }

  @Override
  public CellarCollection clone() {
    // Deep clone: the list and every Cellar in it are copied.
    return (CellarCollection) super.clone();
  }

}
