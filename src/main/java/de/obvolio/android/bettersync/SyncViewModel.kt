/*
 * Syncs cellar storages with a server and moves label images both ways. doSync first starts
 * uploads for label files changed since the last sync, skipping any that already have a marker
 * file of the same name in the cache directory. It then posts the local changes. On success it
 * saves the server's sync time, upserts the returned storages, downloads their missing labels into
 * filesDir, and publishes the storages and a report. syncing is true while a sync runs.
 * downloadLabels resets the shared counts map on every call, so the two calls in one sync run one
 * after the other inside a single coroutine.
 */
package de.obvolio.android.bettersync

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import de.obvolio.android.CellarApplication
import de.obvolio.android.model.CellarStorage
import de.obvolio.android.storage.LabelRepository
import de.obvolio.android.storage.StorageService
import de.obvolio.android.util.SyncUtil

import java.io.File
import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.IOException
import java.net.URLConnection
import java.util.Date

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class SyncViewModel : ViewModel() {

    /**
     * Set when a sync finishes to the updated storages followed by the serverUpdated ones.
     */
    val storages = MutableLiveData<List<CellarStorage>>(emptyList())

    private val _syncing = MutableLiveData(false)
    val syncing: LiveData<Boolean> = _syncing

    /**
     * Holds the sizes of the updated and serverUpdated lists after a successful sync, or (-1, -1)
     * after any failed request or empty body. It has no value until the first sync ends.
     */
    private val _report = MutableLiveData<Pair<Int, Int>>()
    val report: LiveData<Pair<Int, Int>> = _report

    /**
     * Holds a tally for every State, each starting at zero. The map is replaced with fresh zeros
     * at the start of each downloadLabels call, so its totals cover one call only.
     */
    private var counts = State.entries.associateWith { 0 }.toMutableMap()

    fun record(state: State) {
        counts[state] = counts.getOrDefault(state, 0) + 1
    }

    /**
     * Handles the front and back label names of each storage, dropping null or empty ones, and
     * resolves each name against filesDir. A name that leaves that directory counts as FAILED. A
     * file already on disk counts as EXISTS and is not fetched again. Otherwise the image is
     * fetched with the bearer token and written to disk. Only an IOException is caught here.
     */
    suspend fun downloadLabels(tag: String, storages: List<CellarStorage>, token: String) {
        counts = State.entries.associateWith { 0 }.toMutableMap()

        storages.forEach {
            listOfNotNull(it.label, it.labelBack).filter { it.isNotEmpty() }.forEach {
                val baseDir = CellarApplication.getInstance().filesDir
                val destFile = File(baseDir, it)

                if (!isInsideDir(baseDir, destFile)) {
                    Timber.e("Rejected label name %s: not inside %s", it, baseDir.absolutePath)
                    record(State.FAILED)
                } else if (destFile.exists()) {
                    record(State.EXISTS)
                } else try {
                    val response = ApiClient.apiService.getLabelImage(it, "Bearer $token")

                    if (!response.isSuccessful) {
                        Timber.e("Failed to fetch label $it: ${response.code()}")
                        record(State.FAILED)
                    } else {
                        response.body()?.byteStream()?.use { input ->
                            destFile.outputStream().use { output -> input.copyTo((output)) }

                            Timber.i("loaded label %s to %s", it, destFile.absolutePath)
                            record(State.LOADED)
                        }
                    }
                } catch (e: IOException) {
                    Timber.e(e, "Failed to fetch label %s", it)
                    // Removes a partly written file, so the next run fetches the label again
                    // instead of counting it as EXISTS.
                    destFile.delete()
                    record(State.FAILED)
                }
            }
        }

        Timber.i("downloaded %d %s labels (existing: %d, failed: %d)", counts[State.LOADED], tag, counts[State.EXISTS], counts[State.FAILED])
    }

    /**
     * Sets LiveData with value, so it has to be called on the main thread. Label uploads are
     * started but not awaited, so the sync request goes out while they may still be running.
     */
    fun doSync(
        token: String,
        localChanges: List<CellarStorage>,
        lastSynced: Date?,
    ) {
        val request = SyncRequest(
            localChanges,
            lastSynced,
        )

        _syncing.value = true

        // With no previous sync, 0 is passed as the cutoff time.
        LabelRepository.getInstance().filesChangedSince(localChanges, lastSynced?.time ?: 0)
            .forEach { file ->
                // a cache file marks a label that was already uploaded
                if (hasCacheFile(file)) {
                    Timber.d("skip pushing the label because cache file %s exists", file.name)
                    return@forEach
                }

                // Each file is uploaded in its own coroutine, sent as a multipart form field named
                // "image" under the file's own name.
                viewModelScope.launch {
                    val mediaType = guessMediaType(file)
                    val body = file.asRequestBody(mediaType.toMediaTypeOrNull())
                    val part = MultipartBody.Part.createFormData("image", file.name, body)
                    val filename = file.name

                    ApiClient.apiService.putLabelImage(filename, part, "Bearer $token")
                        .enqueue(object : Callback<PutLabelResponse> {
                            override fun onResponse(
                                call: Call<PutLabelResponse?>,
                                resp: Response<PutLabelResponse?>
                            ) {
                                when {
                                    resp.isSuccessful -> {
                                        createCacheFile(file)
                                        Timber.tag("Label").i("label %s uploaded at %s", file.name, resp.body()?.lastModified)
                                    }
                                    // A 409 is taken to mean the server already has this label, so
                                    // the marker is written just as on success. Any other failure
                                    // writes no marker, so the file is tried again on the next
                                    // sync.
                                    resp.code() == 409 -> {
                                        createCacheFile(file)
                                        Timber.tag("Label").i("label %s already exists", file.name)
                                    }
                                    else ->
                                        Timber.tag("Label").e("label %s not uploaded: %d", file.name, resp.code())
                                }
                            }

                            override fun onFailure(
                                call: Call<PutLabelResponse?>,
                                t: Throwable
                            ) {
                                Timber.tag("Label").e("failed to upload label %s: %s", file.name, t.message)
                            }

                        })
                }
            }

        ApiClient.apiService.syncStorages(request, "Bearer $token")
            .enqueue(object : Callback<SyncResponse> {
                override fun onResponse(
                    call: Call<SyncResponse>,
                    resp: Response<SyncResponse>,
                ) {
                    if (!resp.isSuccessful) {
                        Timber.e("oops: sync failed: %d", resp.code())
                        _syncing.value = false
                        _report.value = Pair(-1, -1)
                        return
                    }

                    // If the body or its lastSynced is missing, 0 is saved.
                    val lastSync = resp.body()?.lastSynced?.time ?: 0

                    SyncUtil.saveLastSync(lastSync)

                    Timber.i("saved lastSync as %s", resp.body()?.lastSynced)

                    resp.body()?.let {
                        // Storages are upserted before their labels are downloaded. The two
                        // downloads run in sequence in this one coroutine, so each count reset and
                        // log covers only its own list.
                        viewModelScope.launch {
                            StorageService(CellarApplication.getInstance()).run {
                                upsertStorages(it.updated)
                                upsertStorages(it.serverUpdated)
                            }

                            downloadLabels("updated", it.updated, token)
                            downloadLabels("serverUpdated", it.serverUpdated, token)

                            storages.value = it.updated + it.serverUpdated
                            _report.value = Pair(it.updated.size, it.serverUpdated.size)

                            Timber.i("finished sync on %s", Date(resp.body()?.lastSynced?.time ?: 0))
                            _syncing.value = false
                        }
                    } ?: run {
                        Timber.e("sync resulted in empty response from server")
                        _syncing.value = false
                        _report.value = Pair(-1,-1)
                    }
                }

                override fun onFailure(call: Call<SyncResponse>, t: Throwable) {
                    _syncing.value = false
                    _report.value = Pair(-1,-1)
                    Timber.e("request failed: %s", t.message)
                }
            })
    }

    /**
     * Compares canonical paths, so "../" segments and symbolic links are resolved first. The added
     * separator stops a sibling such as files2/x from matching a base of files. It also rejects
     * the base directory itself. Any error while resolving a path yields false.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        return try {
            val basePath = baseDir.canonicalPath
            file.canonicalPath.startsWith(basePath + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The marker is matched only by the file's name, so label files with the same name in
     * different directories share one marker.
     */
    private fun hasCacheFile(file: File): Boolean {
        val cacheDir = CellarApplication.getInstance().cacheDir
        return File(cacheDir, file.name).exists()
    }

    private fun createCacheFile(file: File) {
        val cacheDir = CellarApplication.getInstance().cacheDir
        try {
            File(cacheDir, file.name).writeText(file.name)
        } catch (e: Exception) {
            Timber.e(e, "failed to create cache file %s", file.name)
        }
    }

    /**
     * Tries the file name first, so "a.png" gives image/png. A name with no known type falls back
     * to sniffing the content; the BufferedInputStream gives that check the mark and reset support
     * it needs. If neither works, or an exception is thrown, image/jpeg is used.
     */
    private fun guessMediaType(file: File): String {
        try {
            val type = URLConnection.guessContentTypeFromName(file.name) ?: run {
                    BufferedInputStream(FileInputStream(file)).use {
                        URLConnection.guessContentTypeFromStream(it)
                    } ?: "image/jpeg"
                }

            return type
        } catch (e: Exception) {
            Timber.e(e, "exception caught when guessing content - assuming JPEG: %s", e.message )

            return "image/jpeg"
        }
    }
}
