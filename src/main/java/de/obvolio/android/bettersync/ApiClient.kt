/*
 * Builds one Retrofit ApiService for the sync backend, created when ApiClient is first accessed.
 * OkHttp logs full bodies with the Authorization header redacted, applies no timeouts, and hands
 * getOrCreateInstanceId to InstanceHeaderInterceptor. Gson reads and writes dates in one ISO-8601
 * pattern. getOrCreateInstanceId keeps a random UUID in private preferences, so the same value
 * comes back on every later call.
 */
package de.obvolio.android.bettersync

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import de.obvolio.android.CellarApplication
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

object ApiClient {
    /**
     * Fallback only; the system property "de.obvolio.android.sync_url" takes precedence when set.
     */
    private const val BASE_URL = "https://sync-backend.example"

    /**
     * Dates carry milliseconds and a zone offset written as XXX, for example "+02:00", or "Z" at
     * UTC.
     */
    private val gson: Gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        .create()

    /**
     * Assigned exactly once in init below.
     */
    val apiService: ApiService

    init {
        val loggingInterceptor = HttpLoggingInterceptor { message ->
            Timber.tag("API")
                .d(message)
        }
        // BODY level logs headers and full request and response bodies.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // Keep bearer tokens out of the log
        loggingInterceptor.redactHeader("Authorization")

        // A timeout of 0 means no timeout
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(InstanceHeaderInterceptor { getOrCreateInstanceId() })
            .connectTimeout(0, TimeUnit.SECONDS)
            .callTimeout(0, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .writeTimeout(0, TimeUnit.SECONDS)
            .build()

        // Retrofit needs an absolute base URL here, including scheme.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("de.obvolio.android.sync_url", BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        apiService = retrofit.create(ApiService::class.java)
    }
}

/**
 * Returns the stored ID, or on first call creates, saves and returns a new random UUID.
 */
fun getOrCreateInstanceId(): String {
    val app = CellarApplication.getInstance()
    val prefs: SharedPreferences = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // A null result means the key was never written.
    var instanceId = prefs.getString("instance_id", null)
    if (instanceId == null) {
        instanceId = UUID.randomUUID().toString()
        val editor = prefs.edit()
        editor.putString("instance_id", instanceId)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the ID is readable right after.
        editor.apply()
    }
    return instanceId
}
