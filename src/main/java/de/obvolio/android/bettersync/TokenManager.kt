/*
 * Holds the Google ID token in process memory only; a null or empty token counts as signed out.
 */
package de.obvolio.android.bettersync

object TokenManager {
    var idToken: String? = null

    fun isSignedIn(): Boolean = !idToken.isNullOrEmpty()
}
