/*
 * Works out where a cellar entry's age stands against its minimum, best and maximum age marks,
 * then turns that result into an icon, a short year label and a longer sentence.
 * getMaturityStateAge returns a MaturityStateAge that pairs a state with a year count.
 * getMaturityIconResId and makeMaturityText read only the state, while makeMaturityTextLong reads
 * both the state and the count. Each state name says which mark it refers to (MinAge, BestAge,
 * MaxAge) and where the age stands against that mark. An entry without a vintage ends up as
 * UNKNOWN or as empty text.
 */
package de.obvolio.android.util;

import android.content.Context;

import de.obvolio.android.R;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Maturity;
import de.obvolio.android.model.MaturityStateAge;

import timber.log.Timber;

import static de.obvolio.android.model.Maturity.MaturityState.*;

public class MaturityUtil {

    /**
     * Picks one of seven branches by which of the three age marks are set, then compares
     * storage.getAge() against them. The count is the distance in years to the mark the chosen
     * state refers to, so callers can word it as "in n years" or "n years ago". At most one branch
     * runs, because each tests a different combination of the has-flags, and none runs when no
     * mark is set.
     */
    public static MaturityStateAge getMaturityStateAge(CellarStorage storage) {
        // These defaults are kept when there is no vintage or no mark is set, so the result is
        // then UNKNOWN with a count of -1.
        Maturity.MaturityState state = Maturity.MaturityState.UNKNOWN;
        int years = -1;

        if (storage.hasVintage()) {
            // Best age only. Example: with best age 10, age 7 gives BestAge_NONE with 3 years
            // still to go, and age 12 gives BestAge_YELLOW, 2 years past.
            if (!storage.hasMinAge() && storage.hasBestAge() && !storage.hasMaxAge()) {
                if (storage.getAge() < storage.getBestAge()) {
                    state = BestAge_NONE;
                } else if (storage.getAge() == storage.getBestAge()) {
                    state = BestAge_DARK_GREEN;
                } else {
                    state = BestAge_YELLOW;
                }
                years = Math.abs(storage.getBestAge() - storage.getAge());
            } else if (!storage.hasMinAge() && !storage.hasBestAge() && storage.hasMaxAge()) {
                if (storage.getAge() < storage.getMaxAge()) {
                    state = MaxAge_NONE;
                } else if (storage.getAge() == storage.getMaxAge()) {
                    state = MaxAge_YELLOW;
                } else {
                    state = MaxAge_RED;
                }
                years = Math.abs(storage.getMaxAge() - storage.getAge());
            } else if (!storage.hasMinAge() && storage.hasBestAge() && storage.hasMaxAge()) {
                if (storage.getAge() < storage.getBestAge()) {
                    state = BestAge_NONE;
                    years = storage.getBestAge() - storage.getAge();
                } else if (storage.getAge() == storage.getBestAge()) {
                    state = BestAge_DARK_GREEN;
                    years = 0;
                } else if ((storage.getAge() > storage.getBestAge()) && (storage.getAge() < storage.getMaxAge())) {
                    state = BestAge_YELLOW;
                    years = Math.abs(storage.getBestAge() - storage.getAge());
                } else if (storage.getAge() == storage.getMaxAge()) {
                    state = BestAge_DARK_YELLOW;
                    years = Math.abs(storage.getMaxAge() - storage.getAge());
                } else if (storage.getAge() > storage.getMaxAge()) {
                    state = MaxAge_RED;
                    years = Math.abs(storage.getMaxAge() - storage.getAge());
                }
            } else if (storage.hasMinAge() && !storage.hasBestAge() && !storage.hasMaxAge()) {
                if (storage.getAge() < storage.getMinAge()) {
                    state = MinAge_NONE;
                } else if (storage.getAge() == storage.getMinAge()) {
                    state = MinAge_GREEN;
                } else if (storage.getAge() > storage.getMinAge()) {
                    state = MinAge_YELLOW;
                }
                years = Math.abs(storage.getMinAge() - storage.getAge());
            } else if (storage.hasMinAge() && storage.hasBestAge() && !storage.hasMaxAge()) {
                if (storage.getAge() < storage.getMinAge()) {
                    state = MinAge_NONE;
                    years = Math.abs(storage.getMinAge() - storage.getAge());
                } else if (storage.getAge() == storage.getMinAge()) {
                    state = BestAge_GREEN;
                    years = Math.abs(storage.getBestAge() - storage.getAge());
                } else if ((storage.getAge() > storage.getMinAge()) && (storage.getAge() < storage.getBestAge())) {
                    state = BestAge_GREEN;
                    years = Math.abs(storage.getBestAge() - storage.getAge());
                } else if (storage.getAge() == storage.getBestAge()) {
                    state = BestAge_DARK_GREEN;
                    years = Math.abs(storage.getBestAge() - storage.getAge());
                } else {
                    state = BestAge_DARK_YELLOW;
                    years = Math.abs(storage.getBestAge() - storage.getAge());
                }
            } else if (storage.hasMinAge() && !storage.hasBestAge() && storage.hasMaxAge()) {
                if (storage.getAge() < storage.getMinAge()) {
                    state = MinAge_NONE;
                    years = Math.abs(storage.getMinAge() - storage.getAge());
                } else if (storage.getAge() == storage.getMinAge()) {
                    state = MinAge_GREEN;
                    years = Math.abs(storage.getMinAge() - storage.getAge());
                } else if ((storage.getAge() > storage.getMinAge()) && (storage.getAge() < storage.getMaxAge())) {
                    state = MinAge_YELLOW;
                    years = Math.abs(storage.getMinAge() - storage.getAge());
                } else if (storage.getAge() == storage.getMaxAge()) {
                    state = MaxAge_YELLOW;
                    years = Math.abs(storage.getMaxAge() - storage.getAge());
                } else {
                    state = MaxAge_RED;
                    years = Math.abs(storage.getMaxAge() - storage.getAge());
                }
            } else if (storage.hasMinAge() && storage.hasBestAge() && storage.hasMaxAge()) {
                if (storage.getAge() < storage.getMinAge()) {
                    state = BestAge_NONE;
                    years = Math.abs(storage.getBestAge() - storage.getAge());
                } else if (storage.getAge() == storage.getMinAge()) {
                    state = BestAge_GREEN;
                    years = Math.abs(storage.getBestAge() - storage.getAge());
                } else if (storage.getAge() > storage.getMinAge() && storage.getAge() < storage.getBestAge()) {
                    state = BestAge_GREEN;
                    years = Math.abs(storage.getBestAge() - storage.getAge());
                } else if (storage.getAge() == storage.getBestAge()) {
                    state = BestAge_DARK_GREEN;
                    years = Math.abs(storage.getBestAge() - storage.getAge());
                } else if (storage.getAge() > storage.getBestAge() && storage.getAge() < storage.getMaxAge()) {
                    state = BestAge_YELLOW;
                    years = Math.abs(storage.getBestAge() - storage.getAge());
                } else if (storage.getAge() == storage.getMaxAge()) {
                    state = BestAge_DARK_YELLOW;
                    years = Math.abs(storage.getBestAge() - storage.getAge());
                } else {
                    state = MaxAge_RED;
                    years = Math.abs(storage.getMaxAge() - storage.getAge());
                }
            }
        }
        return new MaturityStateAge(state, years);
    }

    /**
     * The three *_NONE states, UNKNOWN and any other state reaching the default give 0, meaning no
     * drawable. The three green states share one drawable, the three yellow states share another,
     * and BestAge_DARK_YELLOW and MaxAge_RED each have their own.
     */
    public static int getMaturityIconResId(Maturity.MaturityState state) {

        switch (state) {
            case MinAge_GREEN:
                return R.drawable.maxage_best_small;
            case MinAge_NONE:
                return 0;
            case MinAge_YELLOW:
                return R.drawable.maxage_small;
            case BestAge_GREEN:
                return R.drawable.maxage_best_small;
            case BestAge_DARK_GREEN:
                return R.drawable.maxage_best_small;
            case BestAge_NONE:
                return 0;
            case BestAge_YELLOW:
                return R.drawable.maxage_small;
            case BestAge_DARK_YELLOW:
                return R.drawable.maxage_best_exceeded_small;
            case MaxAge_NONE:
                return 0;
            case MaxAge_YELLOW:
                return R.drawable.maxage_small;
            case MaxAge_RED:
                return R.drawable.maxage_exceeded_small;
            default:
                return 0;
        }
    }

    /**
     * Shows the calendar year of the mark the state refers to, taken from the storage's
     * get*AgeYear getters and turned into a string. MinAge_NONE and BestAge_NONE give an empty
     * string, but MaxAge_NONE still shows the maximum year. Without a vintage the result is empty
     * whatever the state.
     */
    public static CharSequence makeMaturityText(CellarStorage storage, Maturity.MaturityState state) {
        if (storage.hasVintage()) {
            switch (state) {
                case MinAge_GREEN:
                    return Integer.valueOf(storage.getMinAgeYear()).toString();
                case MinAge_NONE:
                    return "";
                case MinAge_YELLOW:
                    return Integer.valueOf(storage.getMinAgeYear()).toString();
                case BestAge_GREEN:
                    return Integer.valueOf(storage.getBestAgeYear()).toString();
                case BestAge_DARK_GREEN:
                    return Integer.valueOf(storage.getBestAgeYear()).toString();
                case BestAge_NONE:
                    return "";
                case BestAge_YELLOW:
                    return Integer.valueOf(storage.getBestAgeYear()).toString();
                case BestAge_DARK_YELLOW:
                    return Integer.valueOf(storage.getBestAgeYear()).toString();
                case MaxAge_NONE:
                    return Integer.valueOf(storage.getMaxAgeYear()).toString();
                case MaxAge_YELLOW:
                    return Integer.valueOf(storage.getMaxAgeYear()).toString();
                case MaxAge_RED:
                    return Integer.valueOf(storage.getMaxAgeYear()).toString();
                default:
                    return "";
            }
        }
        return "";

    }

    /**
     * Builds one localized sentence from the state and from the year count, which MaturityStateAge
     * returns through getAge. MinAge_GREEN, BestAge_DARK_GREEN and MaxAge_YELLOW use a fixed
     * this-year string and ignore the count. The other states use a singular string when the count
     * is 1 and otherwise pass the count as a format argument. A count of 0 therefore takes the
     * n-years form: for example, BestAge_DARK_YELLOW reached with age equal to the maximum in the
     * best-and-maximum case. BestAge_NONE and BestAge_GREEN use the same upcoming-best strings.
     */
    public static String makeMaturityTextLong(Context context, MaturityStateAge maturityStateAge) {
        StringBuilder maturityTextBuilder = new StringBuilder();

        switch (maturityStateAge.getState()) {
            case UNKNOWN:
                maturityTextBuilder.append(context.getString(R.string.title_maturity_unknown));
                break;
            case MinAge_GREEN:
                maturityTextBuilder.append(context.getString(R.string.title_minage_overdue_this_year));
                break;
            case MinAge_NONE:
                if (maturityStateAge.getAge() == 1) {
                    maturityTextBuilder.append(context.getString(R.string.title_minage_overdue_next_year));
                } else {
                    maturityTextBuilder.append(context.getString(R.string.title_minage_overdue_next_n_years, maturityStateAge.getAge()));
                }
                break;
            case MinAge_YELLOW:
                if (maturityStateAge.getAge() == 1) {
                    maturityTextBuilder.append(context.getString(R.string.title_minage_overdue_one_year));
                } else {
                    maturityTextBuilder.append(context.getString(R.string.title_minage_overdue_n_years, maturityStateAge.getAge()));
                }
                break;
            case BestAge_GREEN:
                if (maturityStateAge.getAge() == 1) {
                    maturityTextBuilder.append(context.getString(R.string.title_bestage_overdue_next_year));
                } else {
                    maturityTextBuilder.append(context.getString(R.string.title_bestage_overdue_next_n_years, maturityStateAge.getAge()));
                }
                break;
            case BestAge_DARK_GREEN:
                maturityTextBuilder.append(context.getString(R.string.title_bestage_overdue_this_year));
                break;
            case BestAge_NONE:
                if (maturityStateAge.getAge() == 1) {
                    maturityTextBuilder.append(context.getString(R.string.title_bestage_overdue_next_year));
                } else {
                    maturityTextBuilder.append(context.getString(R.string.title_bestage_overdue_next_n_years, maturityStateAge.getAge()));
                }
                break;
            case BestAge_YELLOW:
                if (maturityStateAge.getAge() == 1) {
                    maturityTextBuilder.append(context.getString(R.string.title_bestage_overdue_one_year));
                } else {
                    maturityTextBuilder.append(context.getString(R.string.title_bestage_overdue_n_years, maturityStateAge.getAge()));
                }
                break;
            case BestAge_DARK_YELLOW:
                if (maturityStateAge.getAge() == 1) {
                    maturityTextBuilder.append(context.getString(R.string.title_bestage_overdue_one_year));
                } else {
                    maturityTextBuilder.append(context.getString(R.string.title_bestage_overdue_n_years, maturityStateAge.getAge()));
                }
                break;
            case MaxAge_NONE:
                if (maturityStateAge.getAge() == 1) {
                    maturityTextBuilder.append(context.getString(R.string.title_maxage_overdue_next_year));
                } else {
                    maturityTextBuilder.append(context.getString(R.string.title_maxage_overdue_next_n_years, maturityStateAge.getAge()));
                }
                break;
            case MaxAge_YELLOW:
                maturityTextBuilder.append(context.getString(R.string.title_maxage_overdue_this_year));
                break;
            case MaxAge_RED:
                if (maturityStateAge.getAge() == 1) {
                    maturityTextBuilder.append(context.getString(R.string.title_maxage_overdue_one_year));
                } else {
                    maturityTextBuilder.append(context.getString(R.string.title_maxage_overdue_n_years, maturityStateAge.getAge()));
                }
                break;
            // A state not handled above is logged together with the whole MaturityStateAge, and
            // the method then returns an empty string.
            default:
                Timber.e("unknown maturity state: %s%n", maturityStateAge);
                break;
        }
        return maturityTextBuilder.toString();
    }
}
