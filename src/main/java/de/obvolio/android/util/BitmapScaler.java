package de.obvolio.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.DrawableRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads an image scaled to a target width, keeping its aspect ratio. Large images are subsampled
 * while decoding, so they never need their full size in memory.
 */
public class BitmapScaler {

    private final Bitmap scaled;

    private interface Source {
        InputStream open() throws IOException;
    }

    /**
     * @param uri a content or file URI of the image
     */
    public BitmapScaler(Context context, Uri uri, int targetWidth) throws IOException {
        this(() -> openUri(context, uri), targetWidth);
    }

    /**
     * @param pathOrUri an absolute file path (starting with "/") or a URI string
     */
    public BitmapScaler(Context context, String pathOrUri, int targetWidth) throws IOException {
        this(() -> pathOrUri.startsWith("/") ? new FileInputStream(pathOrUri) : openUri(context, Uri.parse(pathOrUri)),
                targetWidth);
    }

    public BitmapScaler(File file, int targetWidth) throws IOException {
        this(() -> new FileInputStream(file), targetWidth);
    }

    /**
     * @param resId a bitmap drawable
     */
    public BitmapScaler(Resources resources, @DrawableRes int resId, int targetWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = sampleSize(options.outWidth, targetWidth);
        options.inJustDecodeBounds = false;
        scaled = scale(BitmapFactory.decodeResource(resources, resId, options), targetWidth);
    }

    private BitmapScaler(Source source, int targetWidth) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = source.open()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = sampleSize(options.outWidth, targetWidth);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = source.open()) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode image");
        }
        scaled = scale(bitmap, targetWidth);
    }

    private static InputStream openUri(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /**
     * The largest power of two that keeps the decoded width at least the target width.
     */
    private static int sampleSize(int width, int targetWidth) {
        int sampleSize = 1;
        while (targetWidth > 0 && width / (sampleSize * 2) >= targetWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap scale(Bitmap bitmap, int targetWidth) {
        if (bitmap == null || targetWidth <= 0 || bitmap.getWidth() == targetWidth) {
            return bitmap;
        }
        int targetHeight = Math.max(1, Math.round(bitmap.getHeight() * (float) targetWidth / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    /**
     * The scaled image; null only for a resource that is not a bitmap.
     */
    public Bitmap getScaled() {
        return scaled;
    }

    /**
     * Writes the scaled image as JPEG.
     *
     * @return true if the image was written
     */
    public boolean save(String absPath) throws IOException {
        try (OutputStream out = new FileOutputStream(absPath)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Reads only the size of an image file (outWidth, outHeight), not its pixels.
     */
    public static BitmapFactory.Options GetBitmapOptions(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options;
    }
}
