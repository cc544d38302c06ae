package de.obvolio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import de.obvolio.android.model.CellarStorage;

import java.util.Calendar;

/**
 * Lets the user pick a vintage and a bottle count for a storage and hands both back to the caller,
 * together with the storage id.
 */
public class StockupWineActivity extends BasicActivity {
    private static final int DEFAULT_COUNT = 24;
    private Button buttonOk;
    private Button buttonCancel;
    private Spinner numberVintage;
    private Spinner numberCount;

    /**
     * Create the layout and setup the spinners.
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wine_stockup);

        // read input data
        final CellarStorage storage = getStorageFromIntent();

        // populate vintage spinner
        numberVintage = findViewById(R.id.vintage);
        populateVintageSpinner(numberVintage, storage);

        // populate count spinner
        numberCount = findViewById(R.id.count);
        populateCountSpinner(numberCount, storage);

        // handle the OK button - return the data found in the spinners
        buttonOk = findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent data = new Intent();
                // The id comes back with the result so the caller can tell which storage the
                // chosen values belong to.
                data.putExtra("de.obvolio.android.id", storage.getId());
                // Spinner entries are strings, so they are parsed back to integers for the result.
                data.putExtra("de.obvolio.android.vintage", Integer
                        .valueOf((String) numberVintage.getSelectedItem()));
                data.putExtra("de.obvolio.android.count", Integer
                        .valueOf((String) numberCount.getSelectedItem()));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // handle the CANCEL button - return only the id of the storage
        buttonCancel = findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent data = new Intent();
                data.putExtra("de.obvolio.android.id", storage.getId());
                setResult(Activity.RESULT_CANCELED, data);
                finish();
            }
        });
    }

    /**
     * -1 means the intent carried no id; in that case there is no storage and null is returned.
     */
    private CellarStorage getStorageFromIntent() {
        final long id = getIntent().getLongExtra("de.obvolio.android.id", -1);
        return id == -1 ? null : getStorage(id);
    }

    /**
     * Preselects the entry equal to the storage's initial count; without a storage or a match,
     * index 0 ("1") stays selected.
     */
    private void populateCountSpinner(final Spinner numberCount, final CellarStorage storage) {
        final String[] list = getCountValueList();

        int selectedIndex = 0;
        for (int index = 0; index < list.length; index++) {
            if (storage != null && list[index].equals(Integer.toString(storage.getInitialStorageCount()))) {
                selectedIndex = index;
            }
        }

        populateSpinner(numberCount, list, selectedIndex);
    }

    /**
     * Preselects the storage's vintage; a vintage missing from the list leaves the first entry
     * selected.
     */
    private void populateVintageSpinner(final Spinner numberVintage, final CellarStorage storage) {
        final String[] list = getVintageValueList(storage);
        final String vintage = storage == null ? null : Integer.toString(storage.getVintage());

        int selectedIndex = 0;
        for (int index = 0; index < list.length; index++) {
            if (list[index].equals(vintage)) {
                selectedIndex = index;
            }
        }

        populateSpinner(numberVintage, list, selectedIndex);
    }

    /**
     * The selection refers to adapter positions, so it is set only after the adapter is attached.
     */
    private void populateSpinner(final Spinner spinner, final String[] list, final int selectedIndex) {
        final ArrayAdapter<String> aa1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        aa1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aa1);
        spinner.setSelection(selectedIndex);
    }

    /**
     * Without a usable vintage, the only entry offered is the previous year.
     */
    private String[] getVintageValueList(final CellarStorage storage) {
        // check current vintage
        final int baseVintage = 1850;
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);

        // if the vintage for a storage is not available
        // the spinner list should be filled with the old
        // vintage year in this case
        if (storage == null) {
            return new String[] {Integer.toString(currentYear - 1)};
        }
        else if (storage.getVintage() < 1) {
            return new String[] {Integer.toString(currentYear - 1)};
        }

        // create list of vintage years
        final String[] list = new String[currentYear - baseVintage + 1];
        for (int index = 0; index < list.length; index++) {
            list[index] = Integer.toString(index + baseVintage);
        }

        return list;
    }

    private String[] getCountValueList() {
        final long id = getIntent().getLongExtra("de.obvolio.android.id", -1);

        // if there is a problem with the id default to 1
        if (id == -1) {
            return new String[] {"1"};
        }

        // find the initial storage count for the given entry
        // the list has items from 1 to 24, but if the
        // found count is larger then this limit, the count is used
        final int count = Math.max(getStorage(id).getInitialStorageCount(), DEFAULT_COUNT);

        // protect the array creation below
        if (count < 1) {
            return new String[] {"1"};
        }

        // return the list
        final String[] list = new String[count];
        for (int index = 0; index < list.length; index++) {
            list[index] = Integer.toString(index + 1);
        }

        return list;
    }
}
