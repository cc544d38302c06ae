/*
 * Groups cellar storages with exactly this vintage year and counts them in total and by distinct
 * producer or country. setVintage installs a new empty list, so changing the year discards earlier
 * storages. compareTo orders years ascending, and equality also compares the stored list.
 */
package de.obvolio.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A vintage (year) data object
 */
public class Vintage implements Comparable<Vintage> {

    private int vintage;
    private List<CellarStorage> storages;

    public Vintage(final int vintage) {
        setVintage(vintage);
    }

    public void setVintage(final int vintage) {
        this.vintage = vintage;
        this.storages = new ArrayList<>();
    }

    public int getVintage() {
        return vintage;
    }

    public void addCellarStorage(final CellarStorage cellarStorage) {
        // Matching is an exact int comparison of the years.
        if (cellarStorage != null && cellarStorage.getVintage() == vintage) {
            storages.add(cellarStorage);
        }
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

    /**
     * Distinct countries counted the same way.
     */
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
    public int compareTo(final Vintage o) {
        if (o == null) {
            return -1;
        }
        // Ascending by year: 2015 against 2010 gives 5, so 2010 sorts first.
        return this.getVintage() - o.getVintage();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Vintage vintage1 = (Vintage) o;

        // Requires the same year and equal storage lists in the same order.
        if (vintage != vintage1.vintage) return false;
        return storages.equals(vintage1.storages);

    }

    @Override
    public int hashCode() {
        int result = vintage;
        result = 31 * result + storages.hashCode();
        return result;
    }
}
