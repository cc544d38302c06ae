package de.obvolio.android.util;

/**
 * Base64 decoding of character data, such as the text of an XML element.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * Decodes standard Base64; line breaks and other characters outside the alphabet are skipped.
     *
     * @throws IllegalArgumentException if the data is not valid Base64
     */
    public static byte[] decode(char[] data) {
        return java.util.Base64.getMimeDecoder().decode(new String(data));
    }
}
