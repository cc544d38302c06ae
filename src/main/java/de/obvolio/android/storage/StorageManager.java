/*
 * Drives a StorageBuilder through its steps in fixed order and optionally saves the result through
 * StorageService. Any exception from a step is logged and turns into a null result.
 */
package de.obvolio.android.storage;

import android.content.Context;

import de.obvolio.android.model.CellarStorage;

import java.io.FileNotFoundException;

import timber.log.Timber;

public class StorageManager {

    private StorageBuilder storageBuilder;
    private StorageService sts;

    public StorageManager(Context ctx) {
        sts = new StorageService(ctx);
    }

    public CellarStorage createStorage() throws FileNotFoundException {
        // Saves by default.
        return createStorage(true);
    }

    public CellarStorage createStorage(boolean bSave) {
        CellarStorage cs;

        try {
            // A builder must be set first; with none, the resulting NullPointerException is caught
            // below and null is returned.
            storageBuilder.createNewStorage();
            storageBuilder.buildCellar();
            storageBuilder.buildLabels();
            storageBuilder.buildAuditTrail();
            storageBuilder.buildSupplierCellar();
        } catch (Exception ex) {
            Timber.e("failed to create storage: %s", ex.getMessage());
            return null;
        }
        cs = storageBuilder.getStorage();
        // A null result from the builder is returned unsaved.
        if (bSave && (cs != null)) {
            // upsertStorage returns the existing record it updated, or null when it inserted the
            // builder's instance, which is then the result.
            CellarStorage existing = sts.upsertStorage(cs);
            if (existing != null) {
                cs = existing;
            }
        }
        return cs;
    }

    public void setStorageBuilder(StorageBuilder aStorageBuilder) {
        storageBuilder = aStorageBuilder;
    }

}
