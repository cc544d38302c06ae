/*
 * Groups cellar storages whose region matches this one case-insensitively, with two nulls counting
 * as a match. It counts them in total and by distinct producer or type. setRegion installs a new
 * empty list, so renaming discards earlier storages. Ordering uses the region text only, and
 * equality also compares the stored list.
 */
package de.obvolio.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A region data object
 */
public class Region implements Comparable<Region> {

    private String region;
    private List<CellarStorage> storages;

    public Region(final String region) {
        setRegion(region);
    }

    public void setRegion(final String region) {
        this.region = region;
        // A fresh list on each call ties the group to the current region name.
        this.storages = new ArrayList<>();
    }

    public String getRegion() {
        return region;
    }

    public void addCellarStorage(final CellarStorage cellarStorage) {
        if (cellarStorage != null && matchRegion(cellarStorage)) {
            storages.add(cellarStorage);
        }
    }

    private boolean matchRegion(final CellarStorage cellarStorage) {
        if (region == null && cellarStorage.getRegion() == null) {
            return true;
        }

        // A null on only one side never matches; otherwise case is ignored, so 'Rioja' and 'RIOJA'
        // match.
        return region != null && cellarStorage.getRegion() != null && region.equalsIgnoreCase(cellarStorage.getRegion());
    }

    public int getCount() {
        return this.storages.size();
    }

    /**
     * Distinct producers through the map keys, case-sensitive: 'A', 'a', 'B' give 3.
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
     * Distinct types counted the same way, with null counted as one key.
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
    public int compareTo(final Region o) {
        if (o == null) {
            return -1;
        }
        // Plain, case-sensitive String order of the region text.
        return this.getRegion().compareTo(o.getRegion());
    }

    /**
     * Note: 'region' is not unique!
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Region region1 = (Region) o;

        // Case-sensitive text equality plus equal storage lists in the same order.
        if (!region.equals(region1.region)) return false;
        return storages.equals(region1.storages);

    }

    @Override
    public int hashCode() {
        int result = region.hashCode();
        result = 31 * result + storages.hashCode();
        return result;
    }
}
