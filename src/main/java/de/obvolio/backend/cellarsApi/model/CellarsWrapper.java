package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for CellarsWrapper.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CellarsWrapper extends GenericJson {

	/**
	 * The value may be {@code null}.
	 */
	@Key
	private java.util.List<de.obvolio.backend.cellarsApi.model.Cellar> cellars;

	static {
		// references Cellar when this class is loaded
		com.google.api.client.util.Data.nullOf(de.obvolio.backend.cellarsApi.model.Cellar.class);
	}

	/**
	 * @return value or {@code null} for none
	 */
	public java.util.List<de.obvolio.backend.cellarsApi.model.Cellar> getCellars() {
		// Returns the held list itself; no defensive copy is made.
		return cellars;
	}

	/**
	 * null omits the cellars key when serializing; an empty list is sent as [].
	 */
	public CellarsWrapper setCellars(java.util.List<de.obvolio.backend.cellarsApi.model.Cellar> cellars) {
		this.cellars = cellars;
		return this;
	}

	@Override
	public CellarsWrapper set(String fieldName, Object value) {
		return (CellarsWrapper) super.set(fieldName, value);
	}

	@Override
	public CellarsWrapper clone() {
		// Deep clone, so the copied list and its Cellar items are independent of this wrapper.
		return (CellarsWrapper) super.clone();
	}

}
