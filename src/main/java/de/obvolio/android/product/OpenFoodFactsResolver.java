package de.obvolio.android.product;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import de.obvolio.android.model.ProductInformation;

import java.io.IOException;

import retrofit2.Response;
import timber.log.Timber;

/**
 * Looks a scan code up in the product database of RetrofitClient and adds the product found to
 * the adapter. Runs inside LookupProductDataTask, off the UI thread.
 */
public class OpenFoodFactsResolver extends ProductDataResolver {

	public OpenFoodFactsResolver(Activity activity, ArrayAdapter<ProductInformation> adapter) {
		setActivity(activity);
		setAdapter(adapter);
	}

	/**
	 * The database knows codes only, so a name finds nothing. What the database does not hold,
	 * such as the volume in litres, the region or the varietal, is guessed from its texts.
	 *
	 * @return 1 when a product was added, otherwise 0
	 */
	@Override
	public int doLookup(String scanCodeOrName) {
		if (TextUtils.isEmpty(scanCodeOrName)) {
			return 0;
		}
		try {
			Response<OpenFoodProductResponse> response = RetrofitClient.INSTANCE.getInstance()
					.getProductByBarcode(scanCodeOrName).execute();
			Product product = response.isSuccessful() && response.body() != null ? response.body().getProduct() : null;
			if (product == null) {
				return 0;
			}
			String name = formatTitle(product.getProduct_name());
			ProductInformation info = new ProductInformation();
			info.setScancode(scanCodeOrName);
			info.setName(name != null ? name : "");
			info.setProducer(product.getBrands() != null ? product.getBrands() : "");
			// "en:france" gives "france"
			String countries = product.getCountries();
			info.setCountry(countries != null ? countries.substring(countries.indexOf(':') + 1) : "");
			info.setRegion(guessRegionFrom(product.getManufacturing_places(), name));
			info.setVarietal(guessVarietalFromText(name, ""));
			info.setType(guessTypeFromText(name, ""));
			info.setVintage(guessVintageFrom(name, null));
			info.setVolume(guessVolumeFrom(product.getQuantity(), name));
			info.setFrontLabel(product.getImage_url() != null ? product.getImage_url() : "");
			getActivity().runOnUiThread(() -> getAdapter().add(info));
			return 1;
		} catch (IOException e) {
			Timber.e("product lookup of %s failed: %s", scanCodeOrName, e.getMessage());
			return 0;
		}
	}
}
