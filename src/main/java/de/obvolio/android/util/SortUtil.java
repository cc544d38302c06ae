package de.obvolio.android.util;

import de.obvolio.android.model.CellarStorage;

import java.util.Comparator;
import java.util.function.Function;

/**
 * Comparators for the sort modes of the storage list. Texts sort A-Z ignoring case, the stored
 * date newest first, counts, price, rating and favourites highest first. Ties are ordered by name.
 */
public class SortUtil {

    private static final Comparator<CellarStorage> BY_NAME =
            Comparator.comparing(CellarStorage::getName, String.CASE_INSENSITIVE_ORDER);

    private SortUtil() {
    }

    private static Comparator<CellarStorage> byText(Function<CellarStorage, String> text) {
        return Comparator.comparing(text, String.CASE_INSENSITIVE_ORDER).thenComparing(BY_NAME);
    }

    private static <T extends Comparable<? super T>> Comparator<CellarStorage> highestFirst(Function<CellarStorage, T> key) {
        return Comparator.comparing(key, Comparator.reverseOrder()).thenComparing(BY_NAME);
    }

    /** By name, A-Z ignoring case. */
    public static Comparator<CellarStorage> createNameComparator() {
        return BY_NAME;
    }

    /** By date stored, newest first. */
    public static Comparator<CellarStorage> createStoredComparator() {
        return highestFirst(CellarStorage::getStored);
    }

    public static Comparator<CellarStorage> createCountryComparator() {
        return byText(CellarStorage::getCountry);
    }

    /** By vintage, oldest first. */
    public static Comparator<CellarStorage> createVintageComparator() {
        return Comparator.comparingInt(CellarStorage::getVintage).thenComparing(BY_NAME);
    }

    public static Comparator<CellarStorage> createRegionComparator() {
        return byText(CellarStorage::getRegion);
    }

    public static Comparator<CellarStorage> createTypeComparator() {
        return byText(CellarStorage::getType);
    }

    public static Comparator<CellarStorage> createProducerComparator() {
        return byText(CellarStorage::getProducer);
    }

    /** By location (rack). */
    public static Comparator<CellarStorage> createRackComparator() {
        return byText(CellarStorage::getLocation);
    }

    public static Comparator<CellarStorage> createInitialCountComparator() {
        return highestFirst(CellarStorage::getInitialStorageCount);
    }

    public static Comparator<CellarStorage> createCurrentCountComparator() {
        return highestFirst(CellarStorage::getCurrentStorageCount);
    }

    public static Comparator<CellarStorage> createPriceComparator() {
        return highestFirst(CellarStorage::getPrice);
    }

    public static Comparator<CellarStorage> createRatingComparator() {
        return highestFirst(CellarStorage::getRating);
    }

    /** By the last year to drink (vintage + max age), soonest first; storages without max age last. */
    public static Comparator<CellarStorage> createMaxageComparator() {
        return Comparator.comparingInt((CellarStorage s) -> s.hasMaxAge() ? s.getMaxAgeYear() : Integer.MAX_VALUE)
                .thenComparing(BY_NAME);
    }

    /** Favourites first. */
    public static Comparator<CellarStorage> createFavouriteComparator() {
        return highestFirst(CellarStorage::getFavourite);
    }

    public static Comparator<CellarStorage> createAppellationComparator() {
        return byText(CellarStorage::getAppellation);
    }
}
