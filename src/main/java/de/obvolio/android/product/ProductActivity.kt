/*
 * Shows the product for a scanned barcode and returns it, possibly edited, to the caller as an
 * activity result. onCreate reads the barcode extra and starts an asynchronous lookup. The
 * callback maps the API's Product into the productInformation field and renders it into the text
 * and image views. Accepting the menu action rebuilds a ProductInformation from the views, takes
 * the image URLs from that field, and returns it with RESULT_OK. Back returns RESULT_CANCELED.
 */
package de.obvolio.android.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import de.obvolio.android.R
import de.obvolio.android.model.ProductInformation
import java.text.NumberFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductActivity : AppCompatActivity() {
    /**
     * Holds the last lookup result. It starts empty and is replaced in onResponse, and accepting
     * reads it back for the label URLs and as the fallback volume.
     */
    private var productInformation: ProductInformation = ProductInformation()

    private lateinit var tvName: TextView
    private lateinit var tvBrand: TextView
    private lateinit var tvQuantity: TextView
    private lateinit var tvCountry: TextView

    private lateinit var ivFrontLabel: ImageView
    private lateinit var ivBackLabel: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)

        tvName = findViewById(R.id.tv_name)
        tvBrand = findViewById(R.id.tv_brand)
        tvQuantity = findViewById(R.id.tv_volume)
        tvCountry = findViewById(R.id.tv_country)

        ivFrontLabel = findViewById(R.id.iv_front_label)
        ivBackLabel = findViewById(R.id.iv_back_label)

        // A missing extra becomes an empty string, so both cases show the toast below and send no
        // request, and the activity stays open.
        val barcode = intent.getStringExtra("de.obvolio.android.scancode") ?: ""
        if (barcode.isNotEmpty()) {
            fetchProduct(barcode)
        }
        else run {
            val msg = getString(R.string.msg_scan_failed, "empty barcode")
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        }

        // Back reports RESULT_CANCELED and closes, so the caller receives no product.
        onBackPressedDispatcher.addCallback(
            this,
            object : androidx.activity.OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        )

        // Show back arrow
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.mn_accept, menu)
        return true
    }

        override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // The up arrow finishes without calling setResult, which leaves Android's default
        // RESULT_CANCELED.
        android.R.id.home -> {
            finish()
            true
        }
        R.id.accept -> {
            val result = Intent().apply {
                // The result is built from the views rather than the fetched data, so it carries
                // whatever the views show at this moment.
                putExtra("de.obvolio.android.product", readProductInformation())
            }
            setResult(Activity.RESULT_OK, result)
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun fetchProduct(barcode: String) {
        val apiService = RetrofitClient.getInstance()
        val call = apiService.getProductByBarcode(barcode)

        // enqueue runs the request off the main thread, and on Android Retrofit delivers these
        // callbacks on the main thread, so the views can be updated directly.
        call.enqueue(object : Callback<OpenFoodProductResponse> {
            override fun onResponse(
                call: Call<OpenFoodProductResponse>,
                response: Response<OpenFoodProductResponse>
            ) {
                if (response.isSuccessful) {
                    // A successful response with no body or no product gives a ProductInformation
                    // whose fields were not set here.
                    productInformation = getProductInformation(response.body()?.product)
                    renderProduct(productInformation)
                } else {
                    // An HTTP error status, for example 404, is shown by its code and closes the
                    // activity without setting a result.
                    val msg = getString(R.string.msg_scan_failed, response.code().toString())
                    Toast.makeText(this@ProductActivity, msg, Toast.LENGTH_LONG).show()
                    finish()
                }
            }

            override fun onFailure(call: Call<OpenFoodProductResponse>, t: Throwable) {
                // Network or parsing failures only show the message, and the activity stays open
                // with whatever the views held.
                val msg = getString(R.string.msg_scan_failed, t.message)
                Toast.makeText(this@ProductActivity, msg, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Copies the API fields into ProductInformation. When product is null nothing is assigned and
     * the new instance is returned unchanged. The back label is always empty because Product has
     * only one image URL.
     */
    private fun getProductInformation(product: Product?): ProductInformation =
        ProductInformation().let { result ->
            product?.let {
                result.name = it.product_name ?: ""
                result.producer = it.brands ?: ""
                result.frontLabel = it.image_url ?: ""
                result.backLabel = ""
                result.volume = getVolumeFromQuantity(it)
                result.country = getCountryFromProduct(it)
            }
            result
        }

    /**
     * Keeps the part after the first colon, so "en:germany" gives "germany" and "a:b:c" gives "b".
     * Text without a colon is returned unchanged, and null gives an empty string.
     */
    private fun getCountryFromProduct(product: Product): String =
        product.countries?.let {
            if (it.contains(":"))
                it.split(":")[1]
            else
                it
        } ?: ""

    /**
     * Only the unit "ml" is divided by 1000, so "750" with "ml" gives 0.75, while any other unit,
     * such as "g", keeps 750. A missing or non-numeric quantity falls back to 0.75.
     */
    private fun getVolumeFromQuantity(product: Product): Double =
        product.product_quantity?.let {
            val number = it.toDoubleOrNull() ?: return@let 0.75
            if (product.product_quantity_unit == "ml")
                number / 1000
            else
                number
        } ?: 0.75

    private fun renderProduct(productInformation: ProductInformation?) {
        productInformation?.let {
            setText(tvName, it.name)
            setText(tvBrand, it.producer)
            // Double.toString writes 0.75 as "0.75", which readVolume parses back with Locale.US.
            setDouble(tvQuantity, it.volume)
            setText(tvCountry, it.country)
            setImage(ivFrontLabel, it.frontLabel)
            setImage(ivBackLabel, it.backLabel)
        } ?: run {
            val msg = getString(R.string.msg_scan_code_failed)
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        }
    }

    private fun readProductInformation(): ProductInformation =
        ProductInformation().apply {
            name = tvName.text.toString()
            producer = tvBrand.text.toString()
            // If the text no longer parses as a number, the fetched volume is used instead.
            volume = readVolume(tvQuantity)
            country = tvCountry.text.toString()
            // Image URLs cannot be read back from the image views, so they come from the last
            // fetched result.
            frontLabel = productInformation.frontLabel
            backLabel = productInformation.backLabel
        }

    private fun readVolume(textView: TextView): Double =
        parseLocalizedDecimal(textView.text.toString(), Locale.US) ?: productInformation.volume

    fun parseLocalizedDecimal(
        input: String,
        locale: Locale = Locale.getDefault()
    ): Double? =
        try {
            // NumberFormat.parse reads the longest valid prefix, so in Locale.US "1.5 l" gives 1.5
            // and "1,000.5" gives 1000.5. Text without a leading number throws, which gives null.
            val formatter = NumberFormat.getInstance(locale)
            formatter.parse(input)?.toDouble()
        } catch (e: Exception) {
            null
        }

    /**
     * A null value leaves the view unchanged, while an empty string still clears it.
     */
    private fun setText(view: TextView, value: String?) =
        value?.let { view.setText(it) }

    private fun setDouble(view: TextView, value: Double?) =
        value?.let { view.setText(it.toString()) }

    /**
     * Glide loads the image asynchronously and ties the request to this activity's lifecycle, and
     * a null URL leaves the view untouched.
     */
    private fun setImage(view: ImageView, url: String?) =
        url?.let { Glide.with(this).load(it).into(view) }
}
