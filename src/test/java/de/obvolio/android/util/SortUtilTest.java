/*
 * Checks each storage-list comparator by sorting three storages. In each case "b" and "a" get the
 * low value of the tested field and "c" gets the high one. The sorted names therefore show the
 * direction of the field. They also show that equal field values fall back to ordering by name.
 */
package de.obvolio.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;

import de.obvolio.android.model.CellarStorage;

/**
 * The sort modes of the storage lists (sort_mode 0..14).
 */
public class SortUtilTest {

    /** Sorts "b" (low), "c" (high) and "a" (low) by the comparator and returns the names. */
    private static <T> List<String> sort(Comparator<CellarStorage> comparator, BiConsumer<CellarStorage, T> set, T low, T high) {
        List<CellarStorage> storages = new ArrayList<>();
        for (String name : new String[] {"b", "c", "a"}) {
            CellarStorage storage = new CellarStorage(name, "", 2000);
            // Only "c" differs, so "a" and "b" tie on the field under test.
            set.accept(storage, "c".equals(name) ? high : low);
            storages.add(storage);
        }
        // List.sort is stable and the input has "b" before "a". So "a" coming out first proves
        // that the comparator itself breaks ties by name.
        storages.sort(comparator);
        List<String> names = new ArrayList<>();
        storages.forEach(s -> names.add(s.getName()));
        return names;
    }

    @Test
    public void textModesSortAToZIgnoringCaseAndTiesByName() {
        List<String> lowFirst = List.of("a", "b", "c");
        // "c" is upper-cased to "C" and still sorts last. A case-sensitive compare would put "C"
        // before the lower-case names.
        assertEquals(List.of("a", "b", "C"), sort(SortUtil.createNameComparator(),
                (CellarStorage s, Boolean upper) -> s.setName(upper ? s.getName().toUpperCase() : s.getName()), false, true));
        // Where the high value is capitalised, as with "Italy" against "france", only a
        // case-insensitive A to Z order yields a, b, c.
        assertEquals(lowFirst, sort(SortUtil.createCountryComparator(), CellarStorage::setCountry, "france", "Italy"));
        assertEquals(lowFirst, sort(SortUtil.createRegionComparator(), CellarStorage::setRegion, "Mosel", "nahe"));
        assertEquals(lowFirst, sort(SortUtil.createTypeComparator(), CellarStorage::setType, "red", "White"));
        assertEquals(lowFirst, sort(SortUtil.createProducerComparator(), CellarStorage::setProducer, "Conterno", "donnhoff"));
        assertEquals(lowFirst, sort(SortUtil.createRackComparator(), CellarStorage::setLocation, "rack 1", "Rack 2"));
        assertEquals(lowFirst, sort(SortUtil.createAppellationComparator(), CellarStorage::setAppellation, "Barolo", "chablis"));
    }

    @Test
    public void numberModesSortByTheirDirectionAndTiesByName() {
        // Expected order: the higher value first, then the two tied storages by name.
        List<String> highFirst = List.of("c", "a", "b");
        assertEquals(highFirst, sort(SortUtil.createStoredComparator(), CellarStorage::setStored, new Date(1000), new Date(2000)));
        assertEquals(highFirst, sort(SortUtil.createInitialCountComparator(), CellarStorage::setInitialStorageCount, 2, 3));
        assertEquals(highFirst, sort(SortUtil.createCurrentCountComparator(), CellarStorage::setCurrentStorageCount, 2, 3));
        assertEquals(highFirst, sort(SortUtil.createPriceComparator(), CellarStorage::setPrice, 9.5, 10.0));
        assertEquals(highFirst, sort(SortUtil.createRatingComparator(), CellarStorage::setRating, 2f, 3f));
        // Favourite is set from 0 and 1, and the storage with 1 sorts first.
        assertEquals(highFirst, sort(SortUtil.createFavouriteComparator(), CellarStorage::setFavouriteAsBoolean, 0, 1));
        // oldest vintage first; the last year to drink soonest first, storages without one last
        assertEquals(List.of("a", "b", "c"), sort(SortUtil.createVintageComparator(), CellarStorage::setVintage, 2001, 2002));
        assertEquals(List.of("a", "b", "c"), sort(SortUtil.createMaxageComparator(), CellarStorage::setMaxAge, 5, 8));
        // "a" and "b" have a max age of 0 and "c" has 8, yet "c" comes first. The tied zeros
        // follow it and still order by name.
        assertEquals(List.of("c", "a", "b"), sort(SortUtil.createMaxageComparator(), CellarStorage::setMaxAge, 0, 8));
    }
}
