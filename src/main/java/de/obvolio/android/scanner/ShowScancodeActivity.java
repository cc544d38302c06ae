/*
 * Shows a stored scan code. It reads the code value and its format from the starting intent,
 * renders the value back into a barcode image with ZXing, and displays the image with the value
 * and format as text. The format string is converted to an ML Kit format number and then to a
 * ZXing format through ScancodeUtil before encoding. Encoding errors show a toast, and the up
 * button finishes the activity.
 */
package de.obvolio.android.scanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import de.obvolio.android.R;
import de.obvolio.android.databinding.ScancodeShowBinding;
import de.obvolio.android.util.ScancodeUtil;

import java.util.Arrays;

import timber.log.Timber;

public class ShowScancodeActivity extends AppCompatActivity {

    private ScancodeShowBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ScancodeShowBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The intent is read once, right after setContentView, so all three views are filled in a
        // single pass.
        showScancode(getIntent());
    }

    public void showScancode(Intent intent) {
        String barcode = intent.getStringExtra("de.obvolio.android.scancode");
        String format = intent.getStringExtra("de.obvolio.android.scancode_format");
        try {
            // The root view's current width is passed as the requested width; ZXing widens the
            // matrix to at least the code's own minimum size.
            Bitmap bitmap = createBarcodeBitmap(barcode, format, binding.getRoot().getWidth());
            binding.storageImage.setImageBitmap(bitmap);
            binding.storageScancode.setText(barcode);
            binding.storageScancodeFormat.setText(format);
        } catch (WriterException | IllegalArgumentException e) {
            showToast(R.string.msg_scan_failed, e.getMessage());
        }
        // The log entry is written whether encoding succeeded or not.
        Timber.d("scancode encoded: %s (%s)", barcode, format);
    }

    private Bitmap createBarcodeBitmap(String inputValue, String inputFormat, int width) throws WriterException {
        // The value is encoded as stored, so the bars hold the same text the label shows.
        BitMatrix bitMatrix = new MultiFormatWriter().encode(
            inputValue,
            ScancodeUtil.mapMLToZxingFormat(ScancodeUtil.mapToMLInt(inputFormat)),
            width,
            1);
        // Only row 0 of the matrix is copied into a bitmap one pixel high, with each column
        // becoming one black or white pixel; a matrix 120 wide gives a 120 by 1 bitmap.
        int w = bitMatrix.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(w, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            int[] colors = new int[1];
            Arrays.fill(colors, bitMatrix.get(x, 0) ? Color.BLACK : Color.WHITE);
            bitmap.setPixels(colors, 0, 1, x, 0, 1, 1);
        }
        return bitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle back button
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen and returns to the previous activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
