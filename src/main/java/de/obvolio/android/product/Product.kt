/*
 * Gson fills these fields by their exact names from the response's product object, and any key
 * missing from the JSON stays null.
 */
package de.obvolio.android.product

data class Product(
    val product_name: String?,
    val countries: String?,
    val purchase_places: String?,
    val manufacturing_places: String?,
    val brands: String?,
    val product_quantity: String?,
    val product_quantity_unit: String?,
    val quantity: String?,
    val stores: String?,
    val image_url: String?
)
