/*
 * Enumerates three outcome values: LOADED, EXISTS and FAILED.
 */
package de.obvolio.android.bettersync

enum class State {
    LOADED,
    EXISTS,
    FAILED
}
