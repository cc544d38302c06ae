/*
 * Plain holder of a title, a description and a MaturityStateAge, each read and written through
 * unchecked accessors. No field has a default or a null check, so every getter returns null until
 * its setter runs, and each setter stores the reference it is given.
 */
package de.obvolio.android.maturity;

import de.obvolio.android.model.MaturityStateAge;

/**
 * One row of the maturity tab: a maturity state with its title and summary text.
 */
public class MaturityStateRecord {

    private String title;
    private String description;
    private MaturityStateAge maturityStateAge;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public MaturityStateAge getMaturityStateAge() {
        return maturityStateAge;
    }

    public void setMaturityStateAge(MaturityStateAge maturityStateAge) {
        this.maturityStateAge = maturityStateAge;
    }
}
