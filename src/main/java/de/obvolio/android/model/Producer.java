/*
 * Groups cellar storages whose producer name matches this one case-insensitively, with two nulls
 * counting as a match. It counts them in total and by distinct vintage or type. Storages enter
 * only through addCellarStorage, and setProducer installs a new empty list, so renaming discards
 * the group. compareTo orders by producer text only, while equals and hashCode also include the
 * stored list.
 */
package de.obvolio.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A producer data object
 */
public class Producer implements Comparable<Producer> {

    private String producer;
    private List<CellarStorage> storages;

    public Producer(final String producer) {
        setProducer(producer);
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(final String producer) {
        this.producer = producer;
        // A new list on each call keeps the group in step with the current producer name.
        this.storages = new ArrayList<>();
    }

    public void addCellarStorage(final CellarStorage cellarStorage) {
        if (cellarStorage != null && matchProducer(cellarStorage)) {
            storages.add(cellarStorage);
        }
    }

    private boolean matchProducer(final CellarStorage cellarStorage) {
        if (this.producer == null && cellarStorage.getProducer() == null) {
            return true;
        }

        // A null on only one side is no match; otherwise 'Domaine X' and 'DOMAINE X' match.
        return this.producer != null && cellarStorage.getProducer() != null
                && this.producer.equalsIgnoreCase(cellarStorage.getProducer());
    }

    public int getCount() {
        return this.storages.size();
    }

    /**
     * Vintage years are boxed into Integer keys, so years 2010, 2010, 2015 give 2.
     */
    public int countByVintage() {
        Map<Integer, String> vintageMap = new HashMap<>();
        for (CellarStorage storage : this.storages) {
            if (!vintageMap.containsKey(storage.getVintage())) {
                vintageMap.put(storage.getVintage(), null);
            }
        }
        return vintageMap.keySet().size();
    }

    /**
     * Distinct type values compared case-sensitively, with a null type counted as one key.
     */
    public int countByType() {
        Map<String, String> typeMap = new HashMap<>();
        for (CellarStorage storage : this.storages) {
            if (!typeMap.containsKey(storage.getType())) {
                typeMap.put(storage.getType(), null);
            }
        }
        return typeMap.keySet().size();
    }

    @Override
    public int compareTo(Producer o) {
        if (o == null) {
            return -1;
        }
        // Case-sensitive text order that ignores the storages.
        return this.getProducer().compareTo(o.getProducer());
    }

    /**
     * Note: 'producer' is not unique!
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Producer producer1 = (Producer) o;

        // Requires exact, case-sensitive producer text plus equal storage lists in the same order.
        if (!producer.equals(producer1.producer)) return false;
        return storages.equals(producer1.storages);

    }

    @Override
    public int hashCode() {
        int result = producer.hashCode();
        result = 31 * result + storages.hashCode();
        return result;
    }
}
