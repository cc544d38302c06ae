package de.obvolio.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import de.obvolio.android.R;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.storage.StorageService;

import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

/**
 * Basic Fragment functionality, so any fragment have/use the same DBAdapter,
 * can start an activity with an CellarStorage object and show Toast messages.
 *  <p>
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interfaces to handle interaction events.
 *
 */

public class BasicFragment extends Fragment {

    @SuppressWarnings("unused")
    public static final String TAG = "BasicFragment";

    /**
     * The adapter comes from the shared DBAdapter instance, not one created per fragment.
     */
    private final DBAdapter dba = DBAdapter.getInstance();

    /**
     * Callbacks for item clicks and other actions triggered in a fragment.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Called on items selected of the list.
         *
         * @param selected the selected item and
         * @param all list of all storages shown.
         */
        void onFragmentItemClick(CellarStorage selected, List<CellarStorage> all);

        /**
         * Called on other events where no list is involved.
         *
         * @param action the action to perform.
         * @param extras extra data for the action.
         */
        void onFragmentItemClick(String action, Bundle extras);
    }

    /**
     * Return the DBAdapter of this fragment.
     *
     * @return the DBAdapter.
     */
    public DBAdapter getDBAdapter() {
        return dba;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate savedInstanceState: " + savedInstanceState + ", this: " + this);
        super.onCreate(savedInstanceState);
    }

    /**
     * The column count is stored as a string preference, with the resource default when unset. A
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    int getNumberOfColumnsFromPreferences() {
        return Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getString("de.obvolio.android.show_list_numcolumns",
                                getString(R.string.pref_default_list_numcolumns)));
    }

    /**
     * Handle the results depending on request (e.g. which activity/dialog), if
     * result is ok and other (error handling) messages.
     *
     * @param requestCode code of the request.
     * @param resultCode  result from the dialog.
     * @param data        intent data from the dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 8, the stock-up dialog, is handled here. Every other code goes to the
        // default handling.
        switch (requestCode) {
            // stock up wine dialog
            case 8:
                handleDialogStockupWine(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Show message according wine was stocked up or not.
     *
     * @param result   result of the dialog regarding yes or no bottled wine.
     * @param data     intent data of the dialog.
     */
    public void handleDialogStockupWine(int result, Intent data) {
        StorageService storageService = new StorageService(getContext());

        // The id is read before the result is checked, so data must not be null, even for a
        // cancelled dialog. A missing id becomes -1. The loaded storage is dereferenced in every
        // branch below.
        long id = data.getLongExtra("de.obvolio.android.id", -1);
        CellarStorage storage = storageService.getStorage(id);
        if (result == Activity.RESULT_OK) {
            // A missing vintage defaults to the current calendar year, and a missing count to the
            // storage's initial storage count.
            int vintage = data.getIntExtra("de.obvolio.android.vintage", Calendar.getInstance().get(Calendar.YEAR));
            int count = data.getIntExtra("de.obvolio.android.count", storage.getInitialStorageCount());

            CellarStorage stockedUpStorage = storageService.stockupWine(storage, vintage, count);
            // A null return from stockupWine is treated as failure.
            if (stockedUpStorage != null) {
                showToast(getResources().getString(R.string.msg_storage_stockedup, stockedUpStorage.getName()));
            } else {
                showToast(R.string.msg_storage_stockedup_failed, storage.getName());
            }
        } else {
            showToast(R.string.msg_storage_stockedup_cancelled, storage.getName());
        }
    }

    /**
     * Starts an activity with a given CellarStorage object.
     *
     * @param c       the activity class to start.
     * @param storage the CellarStorage object to use for the activity.
     */
    protected void startActivity(Class<?> c, CellarStorage storage) {
        startActivity(c, storage, (Bundle) null);
    }

    /**
     * Starts an activity with a given CellarStorage object and an extra
     * bundle.
     *
     * @param c       the activity class to start.
     * @param storage the CellarStorage object to use for the activity.
     * @param extras  an extra bundle for the activity.
     */
    protected void startActivity(Class<?> c, CellarStorage storage, Bundle extras) {
        Intent intent = new Intent(requireActivity().getApplicationContext(), c);
        intent.putExtra("de.obvolio.android.id", storage.getId());
        if (extras != null) {
            // Extras are added after the id, so an extras entry under the same key replaces it.
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * Starts an activity with a given Storage object and a list of storages to
     * use in the activity.
     *
     * @param c        the activity class to start.
     * @param storage  the CellarStorage object to use for the activity.
     * @param products the products of the list to use the activity.
     */
    protected void startActivity(Class<?> c, CellarStorage storage, List<CellarStorage> products) {
        Bundle b = new Bundle();
        // Ids are copied in list order. An empty list gives an empty array.
        long[] items = new long[products.size()];
        for (int i = 0; i < products.size(); i++) {
            items[i] = products.get(i).getId();
        }
        b.putLongArray("de.obvolio.android.intent.storages", items);
        startActivity(c, storage, b);
    }

    /**
     * Starts an activity for a result with a given Storage object.
     *
     * @param c       the activity class to start.
     * @param storage the CellarStorage object to use for the activity.
     * @param request the code of the request.
     */
    protected void startActivityForResult(Class<?> c, CellarStorage storage, int request) {
        Intent intent = new Intent(requireActivity().getApplicationContext(), c);
        intent.putExtra("de.obvolio.android.id", storage.getId());
        // Started through the host activity, so the result arrives in the activity's
        // onActivityResult. This fragment only sees it if the activity passes it on.
        getActivity().startActivityForResult(intent, request);
    }

    /**
     * Shows a toast with a given text.
     *
     * @param name the text for the toast message.
     */
    protected void showToast(String name) {
        Toast.makeText(getContext(), name, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a toast with the text of a resource.
     *
     * @param resId the resource id for the toast message.
     */
    protected void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a toast with a formatted resource text.
     *
     * @param resId  the resource id for the toast message.
     * @param values the formatArgs.
     */
    protected void showToast(int resId, Object... values) {
        // The resource text must contain placeholders matching the number and types of values.
        String text = getResources().getString(resId, values);
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }
}
