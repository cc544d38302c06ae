/*
 * Models a JSON object whose "items" property holds a list of Owner records, using the Google API
 * client's GenericJson mapping; setters return this so calls can be chained.
 */
package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class OwnerCollection extends GenericJson {

    /**
     * Parsing fills this field from the "items" key, and leaves it null when that key is absent.
     */
    @Key
    private List<Owner> items;

    public List<Owner> getItems() {
        return items;
    }

    public OwnerCollection setItems(List<Owner> items) {
        this.items = items;
        return this;
    }

    @Override
    public OwnerCollection set(String fieldName, Object value) {
        // The cast holds because the inherited set returns this same object.
        return (OwnerCollection) super.set(fieldName, value);
    }

    @Override
    public OwnerCollection clone() {
        return (OwnerCollection) super.clone();
    }
}
