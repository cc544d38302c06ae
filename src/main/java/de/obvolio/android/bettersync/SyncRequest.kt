/*
 * Body of the /sync POST. With lastSynced null, Gson omits the field, since serializeNulls is not
 * set.
 */
package de.obvolio.android.bettersync

import de.obvolio.android.model.CellarStorage
import java.util.Date

data class SyncRequest(
    val storages: List<CellarStorage>,
    val lastSynced: Date? = null
)
