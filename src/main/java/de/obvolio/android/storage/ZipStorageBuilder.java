/*
 * Builds a storage from a template held by the base builder, mainly by turning each label path of
 * the template into a file in the app's private files directory. createNewStorage must run before
 * buildCellar, because it is what sets cs from getTemplate(). For each label, extractLabel first
 * looks for a matching ZIP entry and copies it out under a unique name. Otherwise it accepts an
 * existing file, taken as given or relative to the files directory, but only if it lies inside
 * that directory. The audit trail and supplier cellar steps do nothing.
 */
package de.obvolio.android.storage;

import android.content.Context;

import de.obvolio.android.util.CellarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import timber.log.Timber;

public class ZipStorageBuilder extends StorageBuilder {

    private Context ctx;
    private ZipFile zf;

    public ZipStorageBuilder(Context ctx, ZipFile zf) {
        this.ctx = ctx;
        this.zf = zf;
    }

    @Override
    public void createNewStorage() {
        cs = getTemplate();
    }

    @Override
    public void buildCellar() {
        cs.setCellar(getCellarTemplate());
    }

    @Override
    public void buildLabels() {
        // Labels are rewritten on getTemplate() rather than cs, and an unresolved label is stored
        // as null.
        if (getTemplate() != null && getTemplate().hasLabel()) {
            getTemplate().setLabel(extractLabel(zf, getTemplate().getLabel()));
        }
        if (getTemplate() != null && getTemplate().hasLabelBack()) {
            getTemplate().setLabelBack(extractLabel(zf, getTemplate().getLabelBack()));
        }
    }

    /**
     * Returns the resolved label path, or null when neither the archive nor the files directory
     * yields a usable file.
     */
    private String extractLabel(ZipFile zf, String labelPath) {
        ZipEntry label_entry = zf.getEntry(labelPath);
        String label = null;
        Timber.d("extract label %s", labelPath);
        if (label_entry != null) {
            String new_label_path = CellarUtil.getUniquePathname(ctx, labelPath);
            Timber.d("determined new label path as: %s", new_label_path);
            try {
                FileOutputStream new_label_os = ctx.openFileOutput(new_label_path, Context.MODE_PRIVATE);
                if (CellarUtil.copy(zf.getInputStream(label_entry), new_label_os)) {
                    // Here the label is the name handed to openFileOutput, while the file branches
                    // below store absolute paths.
                    label = new_label_path;
                } else {
                    Timber.e("could not copy label from ZIP to %s", new_label_path);
                }
            } catch (IOException e) {
                Timber.e("cannot get inputstream or outputstream for ZIP archive: %s", e.getMessage());
            }
        } else {
            // The path is not an entry in the archive, so it is tried as a plain file path.
            File label_file = new File(labelPath);
            if (label_file.exists() && isInFilesDir(label_file)) {
                label = label_file.getAbsolutePath();
            } else {
                Timber.d("label doesn't exist: %s", labelPath);
                // Retry relative to the files directory, e.g. "labels/a.png" becomes filesDir +
                // "/labels/a.png".
                label_file = new File(ctx.getFilesDir() + "/" +
                        labelPath);
                if (label_file.exists() && isInFilesDir(label_file)) {
                    label = label_file.getAbsolutePath();
                } else {
                    Timber.e("cannot get label from file: %s", labelPath);
                }
            }

        }
        Timber.d("determined label to be extracted as: %s", label);
        return label;
    }

    private boolean isInFilesDir(File file) {
        try {
            // Canonical paths resolve ".." and links, and the trailing separator keeps a sibling
            // such as "files2" from matching "files"; for example filesDir/../x resolves outside
            // the directory and yields false.
            String base = ctx.getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Timber.e("cannot resolve label path %s: %s", file, e.getMessage());
            return false;
        }
    }

    @Override
    public void buildAuditTrail() {

    }

    @Override
    public void buildSupplierCellar() {
    }
}
