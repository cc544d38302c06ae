/*
 * A Cellar that also carries its own list of cellar storages and counts them in total and by
 * distinct type or producer. The factory method of copies the base Cellar fields into a new
 * instance with an empty list, which setStorages then fills. Equality and the hash extend the
 * Cellar ones with the storage list.
 */
package de.obvolio.android.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A supplier cellar data object
 */
public class SupplierCellar extends Cellar {

    /**
     * Final and created once, so this object keeps ownership of the list; setStorages refills it
     * rather than replacing it.
     */
    private final List<CellarStorage> storages = new ArrayList<>();

    /**
     * Factory for a new SupplierCellar, include the data of a Cellar
     *
     * @param cellar The data object
     * @return The new SupplierCellar object
     */
    public static SupplierCellar of(final Cellar cellar) {
        // Only the fields set below are taken from the cellar, and the new object's storage list
        // stays empty.
        final SupplierCellar supplierCellar = new SupplierCellar();

        supplierCellar.setId(cellar.getId());
        supplierCellar.setUuid(cellar.getUuid());
        supplierCellar.setName(cellar.getName());
        supplierCellar.setOwner(cellar.getOwner());
        supplierCellar.setGeo_x(cellar.getGeo_x());
        supplierCellar.setGeo_y(cellar.getGeo_y());
        supplierCellar.setType(cellar.getType());
        supplierCellar.setCreated(cellar.getCreated());
        supplierCellar.setModified(cellar.getModified());
        supplierCellar.setDeleted(cellar.isDeleted());

        return supplierCellar;
    }

    public List<CellarStorage> getStorages() {
        return storages;
    }

    public void setStorages(List<CellarStorage> storages) {
        // Clears and then copies the elements, so later changes to the argument list do not affect
        // this object. Passing this object's own list from getStorages empties it.
        this.storages.clear();
        this.storages.addAll(storages);
    }

    public int getCount() {
        return this.storages.size();
    }

    /**
     * A HashSet keeps each type once, so types 'Red', 'Red', 'White' give 2.
     */
    public int countByType() {
        final Set<String> typeSet = new HashSet<>();
        for (CellarStorage storage : getStorages()) {
            typeSet.add(storage.getType());
        }
        return typeSet.size();
    }

    public int countByProducer() {
        final Set<String> producerSet = new HashSet<>();
        for (CellarStorage storage : getStorages()) {
            producerSet.add(storage.getProducer());
        }
        return producerSet.size();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The exact class check means a plain Cellar and a SupplierCellar with the same fields are
        // never equal.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SupplierCellar that = (SupplierCellar) o;

        return storages.equals(that.storages);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + storages.hashCode();
        return result;
    }
}
