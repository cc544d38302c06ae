/*
 * Groups cellar storages that share one location string, compared case-insensitively, and counts
 * them in total and by distinct producer or country. A storage joins only through
 * addCellarStorage, which drops null and non-matching entries. setLocation replaces the list, so
 * renaming a location empties the group. Ordering uses the location text alone, while equality
 * also compares the stored list.
 */
package de.obvolio.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A location data object
 */
public class Location implements Comparable<Location> {

    private String location;
    private List<CellarStorage> storages;

    public Location(final String location) {
        setLocation(location);
    }

    public void setLocation(final String location) {
        this.location = location;
        // Creating the list here gives both the constructor and any later rename an empty group.
        this.storages = new ArrayList<>();
    }

    public String getLocation() {
        return location;
    }

    public void addCellarStorage(final CellarStorage cellarStorage) {
        if (cellarStorage != null && matchLocation(cellarStorage)) {
            storages.add(cellarStorage);
        }
    }

    /**
     * Two null locations match each other, and a null on only one side never matches. Otherwise
     * case is ignored, so 'Cellar A' and 'cellar a' match.
     */
    private boolean matchLocation(final CellarStorage cellarStorage) {
        if (location == null && cellarStorage.getLocation() == null) {
            return true;
        }

        return location != null && cellarStorage.getLocation() != null && location.equalsIgnoreCase(cellarStorage.getLocation());
    }

    public int getCount() {
        return this.storages.size();
    }

    /**
     * Counts distinct producer values through the map keys, so producers 'A', 'A', 'B' give 2. The
     * key check is case-sensitive, so 'A' and 'a' count twice, and a null producer counts as one
     * key.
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
    public int compareTo(final Location o) {
        if (o == null) {
            return -1;
        }
        // Plain String ordering, which is case-sensitive and ignores the storages.
        return this.getLocation().compareTo(o.getLocation());
    }

    /**
     * Note: 'location' is not unique!
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Location location1 = (Location) o;

        // Unlike matching, this check is case-sensitive, and the storage lists must hold equal
        // elements in the same order.
        if (!location.equals(location1.location)) return false;
        return storages.equals(location1.storages);

    }

    @Override
    public int hashCode() {
        int result = location.hashCode();
        result = 31 * result + storages.hashCode();
        return result;
    }
}
