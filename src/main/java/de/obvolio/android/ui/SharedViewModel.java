package de.obvolio.android.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.obvolio.android.model.Cellar;

/**
 * Activity-scoped state shared by the activity and its fragments: the selected cellar and the
 * sign-in state. Setters must be called on the main thread.
 */
public class SharedViewModel extends ViewModel {
    private final MutableLiveData<Cellar> selectedCellar = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loggedIn = new MutableLiveData<>();

    /**
     * Returns the cellar the lists show.
     *
     * @return the selected cellar, observed by the tab fragments
     */
    public LiveData<Cellar> getSelectedCellar() {
        return selectedCellar;
    }

    /**
     * Publishes a cellar to every observer of {@link #getSelectedCellar()}.
     *
     * @param cellar the cellar to show
     */
    public void selectCellar(Cellar cellar) {
        selectedCellar.setValue(cellar);
    }

    /**
     * Returns the sign-in state.
     *
     * @return true while a user is signed in; no value before the first sign-in result
     */
    public LiveData<Boolean> getLoggedIn() {
        return loggedIn;
    }

    /**
     * Publishes the sign-in state.
     *
     * @param loggedIn true when a user is signed in
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn.setValue(loggedIn);
    }
}
