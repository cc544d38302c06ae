/*
 * Groups cellar storages whose varietal text contains this varietal, so one grape gathers every
 * blend that names it. It counts them in total and by distinct producer or country. The
 * constructor rejects null, and setVarietal ignores null, keeping the old value and list; any
 * other value starts a new empty list. Ordering uses the varietal text, and equality also compares
 * the stored list.
 */
package de.obvolio.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A varietal (can be a multi varietal, e.g. 'Syrah, Mouvedre') data object
 */
public class Varietal implements Comparable<Varietal> {

    private String varietal;
    private List<CellarStorage> storages;

    public Varietal(final String varietal) {
        // Throwing for null ensures the varietal is set and the list exists before any other call.
        if (varietal == null) {
            throw new RuntimeException("invalid argument: null");
        }
        setVarietal(varietal);
    }

    public void setVarietal(final String varietal) {
        if (varietal == null) {
            // A null leaves both the varietal and the existing storages untouched.
            return;
        }
        this.varietal = varietal;
        storages = new ArrayList<>();
    }

    public String getVarietal() {
        return varietal;
    }

    /**
     * Undefined varietal is the empty string
     * @param cellarStorage The (storage) data object
     */
    public void addCellarStorage(final CellarStorage cellarStorage) {
        if (cellarStorage != null && matchVarietal(cellarStorage)) {
            storages.add(cellarStorage);
        }
    }

    private boolean matchVarietal(final CellarStorage cellarStorage) {
        if (varietal == null) {
            return cellarStorage.getVarietal() == null;
        } else if (cellarStorage.getVarietal() == null) {
            return false;
        }

        // check undefined
        if ("".equals(this.varietal)) {
            // An empty varietal means undefined and matches only another empty varietal. This test
            // comes first because contains would find the empty string inside every varietal.
            return this.varietal.equals(cellarStorage.getVarietal());
        } else if ("".equals(cellarStorage.getVarietal())) {
            // A storage with an undefined varietal never joins a named varietal group.
            return false;
        }

        // Case-sensitive substring test: 'Syrah' matches 'Syrah, Mouvedre', so one storage can
        // join several Varietal groups.
        return cellarStorage.getVarietal().contains(this.varietal);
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
    public int compareTo(final Varietal o) {
        if (o == null) {
            return -1;
        }
        return this.getVarietal().compareTo(o.getVarietal());
    }

    /**
     * Note: 'varietal' is not unique!
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Varietal varietal1 = (Varietal) o;

        // Exact text equality plus equal storage lists in the same order.
        if (!varietal.equals(varietal1.varietal)) return false;
        return storages.equals(varietal1.storages);

    }

    @Override
    public int hashCode() {
        int result = varietal.hashCode();
        result = 31 * result + storages.hashCode();
        return result;
    }
}
