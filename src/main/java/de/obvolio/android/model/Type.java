/*
 * Groups cellar storages whose type matches this one case-insensitively, with two nulls counting
 * as a match. It counts them in total and by distinct producer or country. setType installs a new
 * empty list, so changing the type discards earlier storages. Ordering uses the type text only,
 * and equality also compares the stored list.
 */
package de.obvolio.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A type data object
 */
public class Type implements Comparable<Type> {

    private String type;
    private List<CellarStorage> storages;

    public Type(final String type) {
        setType(type);
    }

    public void setType(final String type) {
        this.type = type;
        // A new list on each call keeps the group consistent with the current type.
        this.storages = new ArrayList<>();
    }

    public String getType() {
        return type;
    }

    public void addCellarStorage(final CellarStorage cellarStorage) {
        if (cellarStorage != null && matchType(cellarStorage)) {
            storages.add(cellarStorage);
        }
    }

    private boolean matchType(final CellarStorage cellarStorage) {
        if (type == null && cellarStorage.getType() == null) {
            return true;
        }

        // A null on only one side never matches; otherwise 'Red' and 'red' match.
        return type != null && cellarStorage.getType() != null && type.equalsIgnoreCase(cellarStorage.getType());
    }

    public int getCount() {
        return this.storages.size();
    }

    /**
     * Distinct producers through the map keys, case-sensitive, with null counted once.
     */
    public int countByProducer() {
        Map<String, String> productMap = new HashMap<>();
        for (CellarStorage storage : this.storages) {
            if (!productMap.containsKey(storage.getProducer())) {
                productMap.put(storage.getProducer(), null);
            }
        }
        return productMap.keySet().size();
    }

    public int countByCountry() {
        Map<String, String> countryMap = new HashMap<>();
        for (CellarStorage storage : this.storages) {
            if (!countryMap.containsKey(storage.getCountry())) {
                countryMap.put(storage.getCountry(), null);
            }
        }
        return countryMap.keySet().size();
    }

    @Override
    public int compareTo(final Type o) {
        if (o == null) {
            return -1;
        }
        // Case-sensitive text order that ignores the storages.
        return this.getType().compareTo(o.getType());
    }

    /**
     * Note: 'type' is not unique!
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Type type1 = (Type) o;

        // Exact, case-sensitive type text plus equal storage lists in the same order.
        if (!type.equals(type1.type)) return false;
        return storages.equals(type1.storages);

    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + storages.hashCode();
        return result;
    }
}
