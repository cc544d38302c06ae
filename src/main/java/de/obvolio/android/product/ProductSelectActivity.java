/*
 * Lets the user pick product data for a scanned or named item and returns the choice to the
 * calling activity. The list starts with one placeholder entry built from the intent's scan code
 * and format, with placeholder name and note text and the previous year as vintage.
 * LookupProductDataTask is then run with the adapter and a CellarStorage built from the same
 * extras and the default cellar. Tapping any entry returns it with RESULT_OK, after a placeholder
 * name or note that was not replaced has been blanked.
 */
package de.obvolio.android.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.obvolio.android.BasicActivity;
import de.obvolio.android.R;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.ProductInformation;
import de.obvolio.android.util.CellarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductSelectActivity extends BasicActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);

		ListView listView = findViewById(R.id.product_list_view);
		List<ProductInformation> initialList = createInitialProductDefinitionList();
		ProductAdapter adapter = new ProductAdapter(ProductSelectActivity.this, R.layout.product_item, initialList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Started only after the adapter exists and is attached to the list, because the task's
		// resolvers are handed this adapter.
		loadProductDefinitions(adapter);
	}

	private void loadProductDefinitions(ArrayAdapter<ProductInformation> adapter) {

		CellarStorage cellarStorage = new CellarStorage();

		cellarStorage.setCellar(CellarUtil.getDefaultCellar(this));
		// Absent extras come back as null; LookupProductDataTask skips a null or empty scan code
		// and passes the name to the resolvers without a check.
		cellarStorage.setName(getIntent().getStringExtra("de.obvolio.android.name"));
		cellarStorage.setScancode(getIntent().getStringExtra("de.obvolio.android.scancode"));
		cellarStorage.setScancodeFormat(getIntent().getStringExtra("de.obvolio.android.scancode_format"));

		LookupProductDataTask lookupIngredientDataTask = new LookupProductDataTask(this, adapter);
		// The task's progress dialog and failure toast are tied to this activity.
		lookupIngredientDataTask.execute(cellarStorage);
	}

	private List<ProductInformation> createInitialProductDefinitionList() {
		List<ProductInformation> initialList = new ArrayList<>();

		String scanCode = getIntent().getStringExtra("de.obvolio.android.scancode");
		String scanCodeFormat = getIntent().getStringExtra("de.obvolio.android.scancode_format");

		ProductInformation emptyProductDefinition = new ProductInformation();
		emptyProductDefinition.setScancode(scanCode);
		emptyProductDefinition.setScancodeFormat(scanCodeFormat);
		emptyProductDefinition.setName(getResources().getText(R.string.product_empty_master_data).toString());
		emptyProductDefinition.setNote(getResources().getText(R.string.product_empty_master_data_long).toString());
		// Defaults to the current calendar year minus one.
		emptyProductDefinition.setVintage(Calendar.getInstance().get(Calendar.YEAR) - 1);
		initialList.add(emptyProductDefinition);

		return initialList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// The placeholder at position 0 can be chosen too; it then returns only the scan code, its
		// format and the default vintage, once cleanupProductDefinition has blanked the name and
		// note.
		ProductInformation productDefinition = (ProductInformation) ((ListView) parent).getItemAtPosition(position);

		Intent resultIntent = new Intent();
		// This putExtra overload requires ProductInformation to be Parcelable or Serializable.
		resultIntent.putExtra("de.obvolio.android.product", cleanupProductDefinition(productDefinition));
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private ProductInformation cleanupProductDefinition(ProductInformation productDefinition) {

		// The item is changed in place. Only text equal to the placeholder resource is blanked, so
		// names and notes that came from a lookup are kept.
		if (productDefinition.getName().equals(getResources().getText(R.string.product_empty_master_data))) {
			productDefinition.setName("");
		}
		if (productDefinition.getNote().equals(getResources().getText(R.string.product_empty_master_data_long))) {
			productDefinition.setNote("");
		}

		return productDefinition;
	}
}
