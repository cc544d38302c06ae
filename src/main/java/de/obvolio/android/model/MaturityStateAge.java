/*
 * Pairs a maturity state with an integer age and defines the sort order that Maturity delegates
 * to. Equality and the hash both use the state and the age.
 */
package de.obvolio.android.model;

public class MaturityStateAge implements Comparable<MaturityStateAge> {

    Maturity.MaturityState state;
    int age;

    public MaturityStateAge(final Maturity.MaturityState state, final int age) {
        this.state = state;
        this.age = age;
    }

    public Maturity.MaturityState getState() {
        return state;
    }

    public int getAge() {
        return age;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof MaturityStateAge)) {
            return false;
        }

        final MaturityStateAge otherMaturityStateAge = (MaturityStateAge) o;

        return this.state.equals(otherMaturityStateAge.getState()) && this.age == otherMaturityStateAge.getAge();
    }

    @Override
    public int hashCode() {
        // Multiplies the state's position by 31 and adds the age folded by XOR with its upper 16
        // bits.
        int hash = 31 * state.ordinal();
        hash = hash + (age ^ (age >>> 16));

        return hash;
    }

    /**
     * Sort order: by state, then by age descending; for MaxAge_RED by age ascending.
     *
     * @param other The other state and age
     * @return The comparison result
     */
    @Override
    public int compareTo(final MaturityStateAge other) {
        // For two BestAge_GREEN entries with ages 5 and 8, comparing 5 against 8 gives 8 - 5 = 3,
        // so age 8 sorts first. For MaxAge_RED the sign flips to -3, so age 5 sorts first.
        int compare = this.getState().ordinal() - other.getState().ordinal();
        if (compare == 0) {
            compare = other.getAge() - this.getAge();
            if (Maturity.MaturityState.MaxAge_RED.equals(this.getState())) {
                compare *= -1;
            }
        }
        return compare;
    }

    @Override
    public String toString() {
        return "MaturityStateAge{" +
                "state=" + state +
                ", age=" + age +
                '}';
    }
}
