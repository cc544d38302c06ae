/*
 * Checks the barcode format round trip. An ML Kit format constant is mapped to the string stored
 * with a storage, that string back to the ML Kit int, and that int to the ZXing format the barcode
 * view draws.
 */
package de.obvolio.android.util;

import static org.junit.Assert.assertEquals;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;

/**
 * The format mapping between ML Kit (scanner), the app (stored with a storage) and ZXing (barcode
 * view).
 */
public class ScancodeUtilTest {

    @Test
    public void scannedFormatIsStoredUnderItsZxingNameAndDrawnInIt() {
        String stored = ScancodeUtil.mapMLtoKMFormat(Barcode.FORMAT_EAN_13);
        assertEquals("EAN_13", stored);
        assertEquals(BarcodeFormat.EAN_13, ScancodeUtil.mapMLToZxingFormat(ScancodeUtil.mapToMLInt(stored)));
        // ML Kit spells this format PDF417 and ZXing spells it PDF_417, so this checks that the
        // chain still ends on the matching ZXing value.
        assertEquals(BarcodeFormat.PDF_417, ScancodeUtil.mapMLToZxingFormat(ScancodeUtil.mapToMLInt(
                ScancodeUtil.mapMLtoKMFormat(Barcode.FORMAT_PDF417))));
    }

    @Test
    public void unknownFormatsAreStoredEmptyAndDrawnAsCode128() {
        assertEquals("", ScancodeUtil.mapMLtoKMFormat(Barcode.FORMAT_UNKNOWN));
        // A string that is not a stored name, and null, both map back to FORMAT_UNKNOWN instead of
        // failing.
        assertEquals(Barcode.FORMAT_UNKNOWN, ScancodeUtil.mapToMLInt("GTIN-13"));
        assertEquals(Barcode.FORMAT_UNKNOWN, ScancodeUtil.mapToMLInt(null));
        // A storage with an unknown format is therefore still drawn, as CODE_128.
        assertEquals(BarcodeFormat.CODE_128, ScancodeUtil.mapMLToZxingFormat(Barcode.FORMAT_UNKNOWN));
    }
}
