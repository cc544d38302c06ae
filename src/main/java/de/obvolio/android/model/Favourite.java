/*
 * Groups CellarStorage objects by their favourite value and counts how many distinct producers and
 * countries those storages cover. A storage is only added when its getFavourite result equals this
 * group's value. setFavourite also replaces the list, so changing the value discards storages
 * already added. Ordering follows the numeric value, and equality also compares the held storages.
 */
package de.obvolio.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the relation between the favourite value
 * of a storage for the set of storages that are assigned to this
 * favourite.
 */
public class Favourite implements Comparable<Favourite> {

    private int favourite;

    private List<CellarStorage> storages;

    public Favourite(int favourite) {

        setFavourite(favourite);
    }

    public int getFavourite() {
        return favourite;
    }

    /**
     * A fresh list is created on each call, so this also empties the group.
     */
    public void setFavourite(final int favourite) {
        this.favourite = favourite;
        storages = new ArrayList<>();
    }

    public void addCellarStorage(final CellarStorage cellarStorage) {

        if (cellarStorage != null && cellarStorage.getFavourite() == getFavourite()) {
            storages.add(cellarStorage);
        }
    }

    public int getCount() {
        return storages.size();
    }

    /**
     * Keys collect distinct producers: storages with producers "X", "Y", "X" give 2.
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

    public int countByCountry() {

        Map<String,String> storageByCountry = new HashMap<>();
        for (CellarStorage cellarStorage: storages) {
            if (!storageByCountry.containsKey(cellarStorage.getCountry())) {
                storageByCountry.put(cellarStorage.getCountry(),null);
            }
        }
        return storageByCountry.keySet().size();
    }

    @Override
    public int compareTo(Favourite other) {

        // Subtraction orders by value, so with CellarStorage's values 0 and 1 the unset group
        // sorts first (0 - 1 = -1).
        return (this.getFavourite() - other.getFavourite());
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Favourite favourite1 = (Favourite) o;

        // Same value alone is not enough; the storage lists must match element by element in
        // order.
        if (favourite != favourite1.favourite) return false;
        return storages.equals(favourite1.storages);
    }

    @Override
    public int hashCode() {

        int result = favourite;
        result = 31 * result + storages.hashCode();
        return result;
    }
}
