/*
 * Groups CellarStorage objects under one country name and reports how many storages it holds and
 * how many distinct producers and types they cover. A storage is only added when its country
 * matches this name, ignoring case. Because setCountry also replaces the list, the name must be
 * final before any storages are added. Ordering uses the name alone, while equals and hashCode
 * also take the held storages into account.
 */
package de.obvolio.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the relation between a country and
 * the set of storages that are assigned to this country.
 */
public class Country implements Comparable<Country> {

    private String country;

    private List<CellarStorage> storages;

    public Country(String country) {

        setCountry(country);
    }

    public String getCountry() {
        return country;
    }

    /**
     * Replacing the list here means a rename empties the group, dropping every storage added
     * before.
     */
    public void setCountry(String country) {
        this.country = country;
        storages = new ArrayList<>();
    }

    public void addCellarStorage(CellarStorage cellarStorage) {

        if (cellarStorage != null && matchCountry(cellarStorage)) {
            storages.add(cellarStorage);
        }
    }

    /**
     * Two null names match, but a null on only one side never does; otherwise "France" accepts a
     * storage whose country is "france".
     */
    private boolean matchCountry(CellarStorage cellarStorage) {

        if (country == null && cellarStorage.getCountry() == null) {
            return true;
        }
        return (country != null && cellarStorage.getCountry() != null
                && country.equalsIgnoreCase(cellarStorage.getCountry()));
    }

    public int getCount() {
        return storages.size();
    }

    /**
     * The map serves only as a set of keys with null values, so producers "A", "A" and "" give 2,
     * the empty producer counting as its own key.
     */
    public int countByProducer() {

        Map<String,String> storageByProducer = new HashMap<>();
        for (CellarStorage cellarStorage: storages) {
            if (!storageByProducer.containsKey(cellarStorage.getProducer())) {
                storageByProducer.put(cellarStorage.getProducer(),null);
            }
        }
        return storageByProducer.keySet().size();
    }

    public int countByType() {

        Map<String,String> storageByType = new HashMap<>();
        for (CellarStorage cellarStorage: storages) {
            if (!storageByType.containsKey(cellarStorage.getType())) {
                storageByType.put(cellarStorage.getType(),null);
            }
        }
        return storageByType.keySet().size();
    }

    @Override
    public int compareTo(Country other) {

        return (this.getCountry().compareTo(other.getCountry()));
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Country country1 = (Country) o;

        // Two groups with the same name but different storages, or the same storages in another
        // order, are not equal.
        if (country != null ? !country.equals(country1.country) : country1.country != null) return false;
        return storages.equals(country1.storages);
    }

    @Override
    public int hashCode() {

        int result = country != null ? country.hashCode() : 0;
        result = 31 * result + storages.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return getCountry();
    }
}
