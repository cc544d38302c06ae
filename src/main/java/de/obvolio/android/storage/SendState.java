/*
 * Pairs a list of items with a send state that starts as UNINITIALIZED over an empty list; both
 * setters return this so calls can be chained.
 */
package de.obvolio.android.storage;

import java.util.ArrayList;
import java.util.List;

public class SendState<T> {

    private List<T> list = new ArrayList<>();
    private State state = State.UNINITIALIZED;

    public List<T> getList() {
        return list;
    }

    public SendState<T> setList(List<T> aList) {
        // Appends to the existing list rather than replacing it, so two calls accumulate both
        // lists.
        list.addAll(aList);
        return this;
    }

    public State getState() {
        return state;
    }

    public SendState<T> setState(State aState) {
        state = aState;
        return this;
    }

    public boolean hasState(State aState) {
        return state.equals(aState);
    }

    enum State {
        UNINITIALIZED, DEFERRED, SENT, ERROR
    }
}
