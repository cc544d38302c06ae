/*
 * Adjusts a record handed in through setCellarStorage instead of creating one: createNewStorage
 * derives a maximum age from a drink-to year and maps three country codes to German names, and
 * buildCellar assigns the chosen cellar. The label, audit-trail and supplier steps leave the
 * record unchanged.
 */
package de.obvolio.android.storage;

import android.content.Context;

import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;

import timber.log.Timber;

public class WwiStorageBuilder extends StorageBuilder {

    private Context ctx;
    private Cellar cellar;
    private int drinkTo;

    public WwiStorageBuilder(Context aCtx) {
        ctx = aCtx;
        setCellar(cellar);
        drinkTo = 0;
    }

    public Cellar getCellar() {
        return cellar;
    }

    public void setCellar(Cellar aCellar) {
        cellar = aCellar;
    }

    public void setCellarStorage(CellarStorage aCellarStorage) {
        cs = aCellarStorage;
    }

    public void setDrinkTo(String aNumericString) {
        try {
            // An unparsable string is logged and leaves drinkTo unchanged, initially 0, which
            // disables the max-age step.
            drinkTo = Integer.parseInt(aNumericString);
        } catch (NumberFormatException ex) {
            Timber.e("failed to set drinkTo using %s: %s", aNumericString, ex.getMessage());
        }
    }

    @Override
    public void createNewStorage() {
        // override default storage builder
        if ((cs.getVintage() != CellarStorage.UNKNOWN_VINTAGE) && (drinkTo > 0)) {
            if (drinkTo > cs.getVintage())
                cs.setMaxAge(drinkTo - cs.getVintage());
        }
        // Codes other than these three keep their value.
        if ("FRA".equals(cs.getCountry())) {
            cs.setCountry("Frankreich");
        } else if ("ITA".equals(cs.getCountry())) {
            cs.setCountry("Italien");
        } else if ("GER".equals(cs.getCountry())) {
            cs.setCountry("Deutschland");
        }
    }

    @Override
    public void buildCellar() {
        cs.setCellar(getCellar());
    }

    @Override
    public void buildLabels() {

    }

    @Override
    public void buildAuditTrail() {

    }

    @Override
    public void buildSupplierCellar() {

    }
}
