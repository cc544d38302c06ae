package de.obvolio.android.util;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BarcodeFormat;

/**
 * Maps barcode formats between ML Kit (Barcode.FORMAT_* ints), the app (format names such as
 * "EAN_13", stored with a storage) and ZXing (BarcodeFormat, whose names the app uses).
 */
public class ScancodeUtil {

    private static final int[] ML_FORMATS = {
            Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_CODABAR,
            Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8, Barcode.FORMAT_ITF,
            Barcode.FORMAT_QR_CODE, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_PDF417,
            Barcode.FORMAT_AZTEC};

    /**
     * Same order as ML_FORMATS.
     */
    private static final BarcodeFormat[] ZXING_FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private ScancodeUtil() {
    }

    private static int indexOf(int mlKitFormat) {
        for (int i = 0; i < ML_FORMATS.length; i++) {
            if (ML_FORMATS[i] == mlKitFormat) return i;
        }
        return -1;
    }

    /**
     * @return the app's name of the format, "" for an unknown format
     */
    public static String mapMLtoKMFormat(int mlKitFormat) {
        int i = indexOf(mlKitFormat);
        return i < 0 ? "" : ZXING_FORMATS[i].name();
    }

    /**
     * @return the ML Kit format of an app format name, Barcode.FORMAT_UNKNOWN for others (such as
     * "GTIN-14", "" or null)
     */
    public static int mapToMLInt(String appFormat) {
        for (int i = 0; i < ZXING_FORMATS.length; i++) {
            if (ZXING_FORMATS[i].name().equals(appFormat)) return ML_FORMATS[i];
        }
        return Barcode.FORMAT_UNKNOWN;
    }

    /**
     * @return the ZXing format; CODE_128, which encodes any text, for an unknown format
     */
    public static BarcodeFormat mapMLToZxingFormat(int mlKitFormat) {
        int i = indexOf(mlKitFormat);
        return i < 0 ? BarcodeFormat.CODE_128 : ZXING_FORMATS[i];
    }
}
