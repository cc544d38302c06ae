package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for CellarStorageCollection.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CellarStorageCollection extends GenericJson {

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.util.List<de.obvolio.backend.cellarsApi.model.CellarStorage> items;

	/**
	 * @return value or {@code null} for none
	 */
	public java.util.List<de.obvolio.backend.cellarsApi.model.CellarStorage> getItems() {
		// Returns the held list itself, so edits to it change what this collection serializes.
		return items;
	}

	/**
	 * No copy is made; null drops the items key from the written JSON.
	 */
	public CellarStorageCollection setItems(java.util.List<de.obvolio.backend.cellarsApi.model.CellarStorage> items) {
		this.items = items;
		return this;
	}

	@Override
	public CellarStorageCollection set(String fieldName, Object value) {
		return (CellarStorageCollection) super.set(fieldName, value);
	}

	@Override
	public CellarStorageCollection clone() {
		// Deep clone: each CellarStorage in the list is copied as well.
		return (CellarStorageCollection) super.clone();
	}

}
