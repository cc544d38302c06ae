/*
 * Uses the record set through setTemplate as the storage itself instead of creating a new one, so
 * the built result is that same instance. Without a template the result is null, and
 * StorageManager then returns null without saving.
 */
package de.obvolio.android.storage;

import android.content.Context;

import java.io.FileNotFoundException;
import java.util.zip.ZipEntry;

public class ZipInputStreamStorageBuilder extends StorageBuilder {

    private static final String TAG = "ZISStorageBuilder";
    private ZipEntry zipEntry;
    private Context ctx;

    public ZipInputStreamStorageBuilder(Context aCtx) {
        ctx = aCtx;
    }

    @Override
    public void createNewStorage() {
        cs = getTemplate();
    }

    @Override
    public void buildCellar() {

    }

    @Override
    public void buildLabels() throws FileNotFoundException {
        // Guarded by a null check because a template may not have been set.
        if ((getTemplate() != null) && getTemplate().hasLabel()) {
            getTemplate().setLabel(getTemplate().getLabel());
        }
        if ((getTemplate() != null) && getTemplate().hasLabelBack()) {
            getTemplate().setLabelBack(getTemplate().getLabelBack());
        }
    }

    @Override
    public void buildAuditTrail() {

    }

    @Override
    public void buildSupplierCellar() {

    }
}
