/*
 * Builds one shared Retrofit client for the product API on first use, taking the base URL from a
 * system property when it is set and otherwise from the public default.
 */
package de.obvolio.android.product

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private const val BASE_URL = "https://world.openfoodfacts.org/"

    private val api by lazy {
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("de.obvolio.android.product_url", BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        retrofit.create(OpenFoodFactsApi::class.java)
    }

    fun getInstance(): OpenFoodFactsApi = api
}
