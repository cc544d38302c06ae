/*
 * Turns an address string into a Drawable: an absolute path or bare name is rewritten to a file
 * URL, the URL's content is read as a stream and decoded, and an IO or URL failure is logged and
 * leaves the result null.
 */
package de.obvolio.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DrawableUtil {
    private static final String TAG = "DrawableUtil";

    private static Object fetch(Context ctx, String address) throws MalformedURLException, IOException {
        if (address.startsWith("/")) {
            address = "file://" + address;
        } else if (!address.startsWith("http:") && !address.startsWith("https:") && !address.startsWith("file:")) {
            address = "file://" + ctx.getFilesDir() + "/" + address;
        }
        URL url = new URL(address);
        Object content = url.getContent();
        return content;
    }

    static Drawable getDrawable(Context ctx, String url) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "getting drawable for url=" + url);
        }
        Drawable d = null;
        // Null or whitespace-only addresses skip fetching and return null.
        if (url != null && !"".equals(url.trim())) {
            try {
                InputStream in = (InputStream) fetch(ctx, url);
                try {
                    d = Drawable.createFromStream(in, "src");
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "cannot get drawable for url=" + url + ": " + e.getMessage(), e);
            } catch (IOException e) {
                Log.e(TAG, "cannot get drawable for url=" + url + ": " + e.getMessage(), e);
            }
        }
        return d;
    }
}
