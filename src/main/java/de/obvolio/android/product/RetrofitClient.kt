package de.obvolio.android.product

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Retrofit rejects a base URL that does not end with '/'.
     */
    private const val BASE_URL = "https://world.openfoodfacts.org/"

    /**
     * Built once on first use and shared by every caller. Callbacks run on the main thread, which
     * Retrofit does by itself only where it detects the Android VM (not under Robolectric).
     */
    private val api by lazy {
        val mainThread = Handler(Looper.getMainLooper())
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("de.obvolio.android.product_url", BASE_URL))
            .callbackExecutor { mainThread.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        retrofit.create(OpenFoodFactsApi::class.java)
    }

    fun getInstance(): OpenFoodFactsApi = api
}
