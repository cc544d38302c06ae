/*
 * Lets the user move a stored entry to another location and choose a count. The entry is found
 * from the id extra of the launching intent. One spinner offers the default cellar's other known
 * locations, and the other offers counts from 1 up to the entry's current count. OK returns the
 * id, chosen location and count with RESULT_OK, while Cancel and back return RESULT_CANCELED
 * carrying only the id when an entry was found.
 */
package de.obvolio.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;

import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.util.CellarUtil;

import java.util.ArrayList;
import java.util.List;

public class RelocateStorageActivity extends BasicActivity {

    private static final int DEFAULT_COUNT = 1;
    private Spinner location;
    private Spinner numberCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_relocate);

        CellarStorage storage = getStorageFromIntent();
        location = findViewById(R.id.location);
        numberCount = findViewById(R.id.count);
        // Without a stored entry the spinners get no adapters, and OK then returns RESULT_CANCELED
        // without reading them.
        if (storage != null) {
            populateLocationSpinner(location, storage);
            populateCountSpinner(numberCount, storage);
        }
        Button buttonSave = findViewById(R.id.button_ok);
        buttonSave.setOnClickListener(v -> {
            Intent intent = new Intent();
            if(storage != null) {
                intent.putExtra("de.obvolio.android.id", storage.getId());
                String inputLocation = location.getSelectedItem().toString();
                // The placeholder shown when no other location exists is mapped back to an empty
                // location string.
                if(inputLocation.equals(getText(R.string.report_empty_value).toString())) {
                    inputLocation = "";
                }
                intent.putExtra("de.obvolio.android.location", inputLocation);
                // The count spinner holds strings, so the selected one is parsed back into an
                // Integer for the result.
                intent.putExtra("de.obvolio.android.count", Integer.valueOf((String) numberCount.getSelectedItem()));
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        });
        Button buttonCancel = findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(v -> {
            Intent intent = new Intent();
            if(null != storage) {
                intent.putExtra("de.obvolio.android.id", storage.getId());
            }
            setResult(RESULT_CANCELED, intent);
            finish();
        });

        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onBackPressedHandler();
                    }
                });
    }

    private void onBackPressedHandler(){
        // Looks the entry up again from the intent, since onCreate keeps it only in a local
        // variable.
        CellarStorage storage = getStorageFromIntent();
        Intent intent = new Intent();
        if (null != storage) {
            intent.putExtra("de.obvolio.android.id", storage.getId());
        }
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private CellarStorage getStorageFromIntent() {
        // -1 means the intent carries no id, and the method then returns null.
        long idOfStorage = getIntent().getLongExtra("de.obvolio.android.id", -1);
        if (idOfStorage == -1) {
            return null;
        }
        return getStorage(idOfStorage);
    }

    private void populateCountSpinner(Spinner spinner, CellarStorage storage){
        String[] data = getCountValueList(storage);
        int pos = 0;
        for(int i=0; i< data.length; i++) {
            // Preselects the entry's current count, which is always the last item. For example, a
            // count of 3 gives ["1","2","3"] and position 2.
            if(data[i].equals(Integer.toString(storage.getCurrentStorageCount()))) {
                pos = i;
                break;
            }
        }
        populateSpinner(spinner, data, pos);
    }

    private void populateLocationSpinner(Spinner spinner, CellarStorage storage){
        String[] data = getLocationValueList(storage.getLocation());
        // Stays 0, the first entry, when no item matches.
        int pos = 0;
        for(int i=0; i< data.length; i++) {
            if(data[i].equals(storage.getLocation())) {
                pos = i;
                break;
            }
        }
        populateSpinner(spinner, data, pos);
    }

    private void populateSpinner(Spinner spinner, String[] data, int position) {
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(position);
    }

    private String[] getLocationValueList(String skipValue) {
        String[] rawValues = dba.getAllLocations(CellarUtil.getDefaultCellar(this));
        List<String> values = new ArrayList<>();
        for (String value : rawValues) {
            // Empty names and the entry's current location are left out, so only other locations
            // can be chosen.
            if (("".equals(value)) || skipValue.equals(value)) {
                continue;
            }
            values.add(value);
        }
        // With no other location, a single placeholder item keeps the spinner from being empty.
        if (values.isEmpty()) {
            values.add(getText(R.string.report_empty_value).toString());
        }
        return values.toArray(new String[0]);
    }

    private String[] getCountValueList(CellarStorage storage) {
        // At least DEFAULT_COUNT items are built. A current count of 0 still gives ["1"], while a
        // count of 4 gives "1" to "4".
        int max = Math.max(storage.getCurrentStorageCount(), DEFAULT_COUNT);
        String[] values = new String[max];
        for (int i = 0; i < max; i++) {
            int value = i + 1;
            values[i] = Integer.toString(value);
        }
        return values;
    }
}
