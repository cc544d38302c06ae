package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for LabelCollection.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class LabelCollection extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.util.List<de.obvolio.backend.cellarsApi.model.Label> items;

  /**
   * @return value or {@code null} for none
   */
  public java.util.List<de.obvolio.backend.cellarsApi.model.Label> getItems() {
    // Returns the held list; changes to it or to its Label items change this collection.
    return items;
  }

  /**
   * No copy is made; null leaves out the items key.
   */
  public LabelCollection setItems(java.util.List<de.obvolio.backend.cellarsApi.model.Label> items) {
    this.items = items;
    return this;
  }

  @Override
  public LabelCollection set(String fieldName, Object value) {
    return (LabelCollection) super.set(fieldName, value);
  }

  @Override
  public LabelCollection clone() {
    // Deep clone: each Label in the list is copied too.
    return (LabelCollection) super.clone();
  }

}
