package de.obvolio.android.product

// Data classes to model the JSON structure from the API
data class OpenFoodProductResponse(
    val code: String?,
    val status: Int,
    val product: Product?
)
