package de.obvolio.android.util;

import de.obvolio.android.model.CellarStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Value figures of the summary screen. Values are price times bottles; storages with a parent
 * count like the bottle counters of SummaryActivity do (their initial bottles belong to the
 * parent).
 */
public class SummaryUtil {

    private SummaryUtil() {
    }

    /**
     * The storages priced in the given currency.
     */
    public static List<CellarStorage> getAllStoragesForCurrency(List<CellarStorage> storages, String currency) {
        List<CellarStorage> result = new ArrayList<>();
        for (CellarStorage storage : storages) {
            if (storage.getCurrency().equals(currency)) {
                result.add(storage);
            }
        }
        return result;
    }

    /**
     * Value of all bottles ever stored: initial bottles of storages without a parent.
     */
    public static double computeValueOfAllBottles(List<CellarStorage> storages) {
        double result = 0;
        for (CellarStorage storage : storages) {
            if (!storage.hasParentUuid()) {
                result += storage.getPrice() * storage.getInitialStorageCount();
            }
        }
        return result;
    }

    /**
     * Value of the bottles taken out (emptied).
     */
    public static double computeValueOfEmptyBottles(List<CellarStorage> storages) {
        return computeValueOfAllBottles(storages) - computeValueOfBottles(storages);
    }

    /**
     * Value of the bottles still present.
     */
    public static double computeValueOfBottles(List<CellarStorage> storages) {
        double result = 0;
        for (CellarStorage storage : storages) {
            result += storage.getPrice() * storage.getCurrentStorageCount();
        }
        return result;
    }

    /**
     * Value of the bottles still present whose maximum age is exceeded.
     */
    public static double computeValueOfOverdueBottles(List<CellarStorage> storages) {
        double result = 0;
        for (CellarStorage storage : storages) {
            if (!storage.isEmpty() && storage.hasMaxAgeExceeded()) {
                result += storage.getPrice() * storage.getCurrentStorageCount();
            }
        }
        return result;
    }

    /**
     * Number of storages that have no price.
     */
    public static int computeNumberOfStoragesWithoutPrice(List<CellarStorage> storages) {
        int result = 0;
        for (CellarStorage storage : storages) {
            if (storage.getPrice() <= 0) {
                result++;
            }
        }
        return result;
    }
}
