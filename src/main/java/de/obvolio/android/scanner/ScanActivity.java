/*
 * Opens the Google code scanner as soon as it is created, returns the outcome to its caller and
 * then finishes. A detected code comes back as RESULT_OK with its raw value and a format mapped
 * through ScancodeUtil. A failure shows a toast and, like a cancel, returns RESULT_CANCELED. Task
 * listeners send each outcome to its own handler, while the completion listener only logs.
 */
package de.obvolio.android.scanner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import de.obvolio.android.R;
import de.obvolio.android.util.ScancodeUtil;

import timber.log.Timber;

public class ScanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        // Scanning starts on every onCreate, including recreation after a configuration change.
        startBarcodeScanner();
    }

    /*
     * This does the actual scan of a barcode
     */
    public void startBarcodeScanner() {
        GmsBarcodeScannerOptions.Builder builder = new GmsBarcodeScannerOptions.Builder();
        // Every format is accepted, and the detected one is reported back with the result.
        builder.setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS);

        GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(this, builder.build());
        try {
            // A Task ends in exactly one of success, failure or cancel, and each of those handlers
            // calls finish(). The completion listener runs in addition to that handler.
            scanner.startScan()
                .addOnSuccessListener(this::onSuccessfulMessage)
                .addOnFailureListener(this::onFailureMessage)
                .addOnCanceledListener(this::onCancelMessage)
                .addOnCompleteListener(this::onCompleteMessage);
            Timber.d("scanner started");
        } catch (Exception e) {
            onFailureMessage(e);
        }
    }

    /**
     * Runs after any outcome and only logs. Fields are read only when the task was
     * successful.
     */
    private void onCompleteMessage(Task<Barcode> barcodeTask) {
        try {
            // getResult() throws on an unsuccessful task, which is why every result field is
            // guarded by isSuccessful().
            Timber.d("scan completed => cancelled: %s successful: %s rawBytes. %s value: %s (%s)",
                barcodeTask.isCanceled(),
                barcodeTask.isSuccessful(),
                !barcodeTask.isSuccessful() ? "n/a" : barcodeTask.getResult().getRawBytes(),
                !barcodeTask.isSuccessful() ? "n/a" : barcodeTask.getResult().getValueType(),
                !barcodeTask.isSuccessful() ? "n/a" : barcodeTask.getResult().getFormat());
        } catch (Exception e) {
            onFailureMessage(e);
        }
    }

    private void onSuccessfulMessage(Barcode barcode) {
        Timber.d("barcode detected: %s (%s)", barcode.getRawValue(), barcode.getFormat());
        Intent result = new Intent();
        // ShowScancodeActivity reads these same two extra keys to render a code again.
        result.putExtra("de.obvolio.android.scancode", barcode.getRawValue());
        result.putExtra("de.obvolio.android.scancode_format",
                        ScancodeUtil.mapMLtoKMFormat(barcode.getFormat()));
        setResult(RESULT_OK, result);
        finish();
    }

    private void onFailureMessage(Exception e) {
        Timber.d("scan failed: %s", e.getMessage());
        // The exception message fills the format argument of msg_scan_failed.
        showToast(R.string.msg_scan_failed, e.getMessage());
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onCancelMessage() {
        Timber.d("scan cancelled");
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Formats a string resource with the given arguments and shows it as a long toast.
     */
    void showToast(int resId, Object... args) {
        String message = getResources().getString(resId, args);
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }
}
