/*
 * Looks up product data for one CellarStorage on a background thread while an indeterminate
 * progress dialog is shown. The constructor registers a single resolver, an OpenFoodFactsResolver,
 * and gives it the activity and the adapter. Each registered resolver is tried with the scan code
 * and, if that yields nothing, with the name. When the summed result count is zero a toast is
 * posted, and onPostExecute dismisses the dialog.
 */
package de.obvolio.android.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import de.obvolio.android.R;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.ProductInformation;

import java.util.ArrayList;
import java.util.List;

public class LookupProductDataTask extends AsyncTask<CellarStorage, Object, Boolean> {

	private Activity activity;
	private List<ProductDataResolver> list = new ArrayList<>();
	private ProgressDialog pd;

	public LookupProductDataTask(Activity activity, ArrayAdapter<ProductInformation> adapter) {
		this.activity = activity;
		list.add(new OpenFoodFactsResolver(activity, adapter));
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(activity);
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (pd != null) {
			try {
				// dismiss can throw if the activity's window is already gone; the exception is
				// swallowed so the task still completes.
				pd.dismiss();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected Boolean doInBackground(CellarStorage... cellarStorages) {
		boolean dataFound = false;
		int size = 0;
		for (ProductDataResolver pdr : list) {
			// Only the first argument is used; execute must be given at least one CellarStorage or
			// the array access throws.
			size += doLookup(pdr, cellarStorages[0]);
		}
		if (size < 1) {
			// doInBackground runs off the UI thread, so the toast has to be posted to it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.msg_scan_code_failed, Toast.LENGTH_LONG).show();
				}
			});
		} else {
			dataFound = true;
		}
		return dataFound;
	}

	private int doLookup(final ProductDataResolver pdr, final CellarStorage cellarStorage) {

		String scancode = cellarStorage.getScancode();

		int size = 0;
		if (!TextUtils.isEmpty(scancode)) {
			size += pdr.doLookup(scancode);
		}
		// The name fallback runs both when the scan code is empty and when the scan code lookup
		// found nothing.
		if (size == 0) {
			size += pdr.doLookup(cellarStorage.getName());
		}

		return size;
	}
}
