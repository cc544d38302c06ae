package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for CellarService.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CellarService extends GenericJson {

	/**
	 * With no declared fields, every parsed key lands among the unknown keys and is read back
	 * through get(name).
	 */
	@Override
	public CellarService set(String fieldName, Object value) {
		return (CellarService) super.set(fieldName, value);
	}

	@Override
	public CellarService clone() {
		return (CellarService) super.clone();
	}

}
