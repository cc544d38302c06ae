/*
 * Abstract builder whose subclasses fill the protected cs field step by step. StorageManager calls
 * createNewStorage, buildCellar, buildLabels, buildAuditTrail and buildSupplierCellar in that
 * order, then reads the result with getStorage. The template fields only hold values for
 * subclasses to read.
 */
package de.obvolio.android.storage;

import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;

import java.io.FileNotFoundException;

public abstract class StorageBuilder {

    protected CellarStorage cs;
    private CellarStorage template;
    private Cellar cellar;
    private Cellar cellarTemplate;

    public abstract void buildAuditTrail();

    public abstract void buildCellar();

    public abstract void buildLabels() throws FileNotFoundException;

    public abstract void buildSupplierCellar();

    public void createNewStorage() {
        // Default start: a fresh empty record; subclasses may instead reuse an existing one.
        cs = new CellarStorage();
    }

    public CellarStorage getStorage() {
        return cs;
    }

    public CellarStorage getTemplate() {
        return template;
    }

    public void setTemplate(CellarStorage aStorage) {
        template = aStorage;
    }

    public Cellar getCellarTemplate() {
        return cellarTemplate;
    }

    public void setCellarTemplate(Cellar aCellar) {
        cellarTemplate = aCellar;
    }
}
