/*
 * Reply to a label upload; Gson parses lastModified using ApiClient's date pattern.
 */
package de.obvolio.android.bettersync

import java.util.Date

data class PutLabelResponse(
    val lastModified: Date
)
