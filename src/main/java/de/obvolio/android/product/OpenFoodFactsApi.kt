/*
 * Retrofit endpoint that fetches one product's JSON by barcode, relative to the client's base URL.
 */
package de.obvolio.android.product

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface OpenFoodFactsApi {
    @GET("api/v2/product/{barcode}.json")
    fun getProductByBarcode(@Path("barcode") barcode: String): Call<OpenFoodProductResponse>
}
