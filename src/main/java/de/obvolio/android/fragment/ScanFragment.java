/*
 * Starts ScanActivity as soon as the fragment is created, requesting the result through the host
 * activity with request code 4712, so the result arrives in the activity rather than in this
 * fragment.
 */
package de.obvolio.android.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.obvolio.android.scanner.ScanActivity;

import timber.log.Timber;

public class ScanFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");

        startScanActivity();
    }

    protected void startScanActivity() {
        Intent intent = new Intent(requireActivity(), ScanActivity.class);
        requireActivity().startActivityForResult(intent, 4712);
    }

}
