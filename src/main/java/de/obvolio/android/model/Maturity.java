/*
 * Collects cellar storages under one MaturityStateAge, the pairing of a maturity state and an age.
 * addCellarStorage only rejects null and does no matching, so the caller decides which storages
 * belong here. setMaturityStateAge starts a new empty list, and ordering is delegated to
 * MaturityStateAge.compareTo.
 */
package de.obvolio.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A maturity data object
 */
public class Maturity implements Comparable<Maturity> {

    /**
     * Each constant's number equals its position in declaration order, so ordinal() and
     * getMaturityState() give the same value. MaturityStateAge sorts by ordinal, so reordering the
     * constants changes the sort order.
     */
    public enum MaturityState {
        UNKNOWN(0),
        MinAge_NONE(1),MinAge_GREEN(2),MinAge_YELLOW(3),
        BestAge_NONE(4),BestAge_GREEN(5),BestAge_DARK_GREEN(6),BestAge_YELLOW(7),BestAge_DARK_YELLOW(8),
        MaxAge_NONE(9),MaxAge_YELLOW(10),MaxAge_RED(11);

        private final int maturityState;

        MaturityState(final int maturityState) {
            this.maturityState = maturityState;
        }

        int getMaturityState() {
            return maturityState;
        }
    }

    private MaturityStateAge maturityStateAge;

    private List<CellarStorage> storages;

    public Maturity(final MaturityStateAge maturityStateAge) {
        setMaturityStateAge(maturityStateAge);
    }

    public MaturityStateAge getMaturityStateAge() {
        return maturityStateAge;
    }

    public void setMaturityStateAge(final MaturityStateAge maturityStateAge) {
        this.maturityStateAge = maturityStateAge;
        // Replacing the list means that changing the state-age drops every storage added so far.
        this.storages = new ArrayList<>();
    }

    public void addCellarStorage(final CellarStorage cellarStorage) {
        if (cellarStorage != null) {
            storages.add(cellarStorage);
        }
    }

    /**
     * Returns the live list, so callers that add or remove elements change this group and its
     * counts.
     */
    public List<CellarStorage> getStorages() {
        return storages;
    }

    public int getCount() {
        return this.storages.size();
    }

    /**
     * Distinct producers through the map keys, compared case-sensitively; producers 'X', 'X', 'Y'
     * yield 2.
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
     * Distinct countries counted the same way, with a null country counted as one key.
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
    public int compareTo(final Maturity o) {
        if (o == null) {
            return MaturityState.UNKNOWN.ordinal();
        }

        return this.getMaturityStateAge().compareTo(o.getMaturityStateAge());
    }

    @Override
    public String toString() {
        return "Maturity{" +
                "maturityState=" + maturityStateAge +
                '}';
    }
}
