/*
 * Declares three backend calls, each taking the full Authorization header value from the caller.
 * Sync and label upload return Call objects that callers must execute or enqueue. Label download
 * suspends and returns the raw Response; with @Streaming its body stays unbuffered, so the caller
 * reads and closes it.
 */
package de.obvolio.android.bettersync

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface ApiService {

    @POST("/sync")
    fun syncStorages(
        @Body request: SyncRequest,
        @Header("Authorization") bearer: String
    ): Call<SyncResponse>

    /**
     * The image goes as a multipart part, while its name travels as the "name" query parameter.
     */
    @Multipart
    @POST("/labels")
    fun putLabelImage(
        @Query(value = "name") name: String,
        @Part image: MultipartBody.Part,
        @Header("Authorization") bearer: String
    ): Call<PutLabelResponse>

    @Streaming
    @GET("/labels/{label}")
    suspend fun getLabelImage(
        @Path("label") label: String,
        @Header("Authorization") bearer: String
    ): Response<ResponseBody>
}
