/*
 * Groups cellar storages of one wine, identified by exact name and vintage, and totals their
 * bottles. Only setVintage creates the storage list, so renaming through setName keeps stored
 * entries while changing the vintage discards them. The constructor calls setVintage after
 * setName, so the list exists once construction ends. Ordering is by name, then by vintage
 * ascending.
 */
package de.obvolio.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A wine (name, vintage) data object
 */
public class Wine implements Comparable<Wine> {

    private String name;
    private int vintage;
    private List<CellarStorage> storages;

    public Wine(final String name, final int vintage) {
        setName(name);
        setVintage(vintage);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setVintage(final int vintage) {
        this.vintage = vintage;
        this.storages = new ArrayList<>();
    }

    public int getVintage() {
        return vintage;
    }

    public void addCellarStorage(final CellarStorage cellarStorage) {
        // The name must match exactly and case-sensitively, unlike the case-insensitive grouping
        // objects, and the vintage must agree as well.
        if (cellarStorage != null
                && cellarStorage.getName().equals(getName())
                && cellarStorage.getVintage() == getVintage()) {
            storages.add(cellarStorage);
        }
    }

    public int getCount() {
        return this.storages.size();
    }

    /**
     * Sums each storage's current count, so two storages holding 3 and 4 bottles give 7 while
     * getCount gives 2.
     */
    public int countByBottles() {
        int count = 0;
        for (CellarStorage storage : this.storages) {
            count += storage.getCurrentStorageCount();
        }
        return count;
    }

    @Override
    public int compareTo(Wine o) {
        if (o == null) {
            return -1;
        }
        int compare = this.getName().compareTo(o.getName());
        // When the names are equal, vintages 2012 and 2010 give 2, so the older vintage sorts
        // first.
        return (compare == 0) ? (this.getVintage() - o.getVintage()) : compare;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Wine wine = (Wine) o;

        if (vintage != wine.vintage) return false;
        if (!name.equals(wine.name)) return false;
        return storages.equals(wine.storages);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + vintage;
        result = 31 * result + storages.hashCode();
        return result;
    }
}
