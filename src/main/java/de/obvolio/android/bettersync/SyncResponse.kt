/*
 * Reply to /sync: two storage lists plus the new sync time, parsed by Gson.
 */
package de.obvolio.android.bettersync

import de.obvolio.android.model.CellarStorage
import java.util.Date

data class SyncResponse(
    val updated: List<CellarStorage>,
    val serverUpdated: List<CellarStorage>,
    val lastSynced: Date
)
