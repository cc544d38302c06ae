/*
 * Checks the value summary of a cellar. Storages are filtered by currency, and the value of
 * bottles bought, still stored, emptied and overdue is summed. Unpriced storages are counted.
 */
package de.obvolio.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

import de.obvolio.android.model.CellarStorage;

public class SummaryUtilTest {

    private static CellarStorage storage(double price, String currency, int initial, int current) {
        return new CellarStorage("Wine", "Germany", 2015).setPrice(price).setCurrency(currency)
                .setInitialStorageCount(initial).setCurrentStorageCount(current);
    }

    @Test
    public void valuesOfOneCurrencyCountRelocatedBottlesOnceAndOverdueOnlyInStock() {
        // 6 bought, 3 left, and 1 moved to relocated, so 2 were withdrawn.
        CellarStorage source = storage(10, "EUR", 6, 3);            // 2 withdrawn, 1 relocated
        CellarStorage relocated = storage(10, "EUR", 1, 1);
        // The parent link marks relocated's bottle as one of source's six.
        relocated.setParentUuid(source.getUuid());
        // The test expects a last year of 2000 plus 5 to be past.
        CellarStorage overdue = storage(4, "EUR", 5, 2).setVintage(2000).setMaxAge(5);
        CellarStorage drunkOverdue = storage(7, "EUR", 1, 0).setVintage(2000).setMaxAge(5);
        CellarStorage unpriced = storage(0, "EUR", 3, 3);
        CellarStorage dollars = storage(25, "USD", 2, 2);
        List<CellarStorage> all = List.of(source, relocated, overdue, drunkOverdue, unpriced, dollars);

        List<CellarStorage> euros = SummaryUtil.getAllStoragesForCurrency(all, "EUR");
        assertEquals(List.of(source, relocated, overdue, drunkOverdue, unpriced), euros);
        // Source's 6 at 10, overdue's 5 at 4 and drunkOverdue's 1 at 7. Relocated adds nothing
        // because source already counts its bottle.
        assertEquals(60 + 20 + 7, SummaryUtil.computeValueOfAllBottles(euros), 1e-9);
        // Stock only: source 3 and relocated 1 at 10, plus overdue 2 at 4.
        assertEquals(40 + 8, SummaryUtil.computeValueOfBottles(euros), 1e-9);
        // Source 2 at 10, overdue 3 at 4, drunkOverdue 1 at 7.
        assertEquals(20 + 12 + 7, SummaryUtil.computeValueOfEmptyBottles(euros), 1e-9);
        // drunkOverdue has no bottle left, so only overdue's 2 at 4 count.
        assertEquals(8, SummaryUtil.computeValueOfOverdueBottles(euros), 1e-9);
        // Counted over all storages; the USD storage has a price.
        assertEquals(1, SummaryUtil.computeNumberOfStoragesWithoutPrice(all));
        // 2 bottles at 25.
        assertEquals(50, SummaryUtil.computeValueOfAllBottles(SummaryUtil.getAllStoragesForCurrency(all, "USD")), 1e-9);
    }
}
