/*
 * Maps label image names held by cellar storages to files in the app's private files directory,
 * and creates those files from a picked image. Front and back labels share one lookup and one
 * insert path; only the source of the name differs. An insert picks a unique name based on the
 * existing label name or the storage id, then saves a bitmap scaled to a width capped by
 * computeLabelWidth. filesChangedSince uses the lookups to gather label files modified after a
 * timestamp.
 */
package de.obvolio.android.storage;

import android.content.Context;
import android.net.Uri;

import de.obvolio.android.CellarApplication;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.util.BitmapScaler;
import de.obvolio.android.util.CellarUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LabelRepository {

    private static final int MAX_LABEL_WIDTH = 480;

    private final Context context;

    public LabelRepository(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new repository bound to the application context; no instance is cached.
     */
    public static LabelRepository getInstance() {
        return new LabelRepository(CellarApplication.getInstance());
    }

    /**
     * Collects front labels first, then back labels, keeping only files that exist and were
     * modified strictly after since, so one storage can add up to two files; getLabel is evaluated
     * twice for each kept storage.
     */
    public List<File> filesChangedSince(List<CellarStorage> allStorages, long since) {
        List<File> labelFiles = allStorages.stream()
                .filter(cellarStorage -> cellarStorage.hasLabel() && getLabel(cellarStorage) != null
                        && getLabel(cellarStorage).lastModified() > since)
                .map(this::getLabel)
                .toList();
        List<File> labelBackFiles = allStorages.stream()
                .filter(cellarStorage -> cellarStorage.hasLabelBack()&& getLabelBack(cellarStorage) != null
                        && getLabelBack(cellarStorage).lastModified() > since)
                .map(this::getLabelBack)
                .toList();
        List<File> allFiles = new ArrayList<>(labelFiles);
        allFiles.addAll(labelBackFiles);
        return allFiles;
    }

    public File getLabel(String filename) {
        return getLabel(filename, true);
    }

    /**
     * With assertExists false, the File is returned even if nothing exists at that path yet; a
     * null name always yields null.
     */
    public File getLabel(String filename, boolean assertExists) {
        if (filename == null)
            return null;
        File file = new File(context.getFilesDir(), filename);
        if (assertExists && !file.exists())
            return null;
        return file;
    }

    public File getLabel(CellarStorage cellarStorage) {
        if (cellarStorage == null)
            return null;
        if (!cellarStorage.hasLabel())
            return null;
        return getLabel(cellarStorage.getLabel());
    }

    public File getLabelBack(CellarStorage cellarStorage) {
        if (cellarStorage == null)
            return null;
        if (!cellarStorage.hasLabelBack())
            return null;
        return getLabel(cellarStorage.getLabelBack());
    }

    public String insertLabelForStorage(CellarStorage cellarStorage, String mediaStoreUri) throws IOException {
        // An existing label name is reused as the base name; otherwise the storage id plus .jpg is
        // used, so id 42 gives 42.jpg before the unique-name step.
        return insertLabelForStorage(cellarStorage.hasLabel() ? cellarStorage.getLabel()
                : cellarStorage.getId() + ".jpg", mediaStoreUri);
    }

    public String insertLabelForStorage(CellarStorage cellarStorage, Uri uri) throws IOException {
        return insertLabelForStorage(cellarStorage.hasLabel() ? cellarStorage.getLabel()
                : cellarStorage.getId() + ".jpg", uri);
    }

    public String insertLabelBackForStorage(CellarStorage cellarStorage, String mediaStoreUri) throws IOException {
        // Back labels fall back to the same id-plus-.jpg base name as front labels.
        return insertLabelForStorage(cellarStorage.hasLabelBack() ? cellarStorage.getLabelBack()
                : cellarStorage.getId() + ".jpg", mediaStoreUri);
    }

    public String insertLabelBackForStorage(CellarStorage cellarStorage, Uri uri) throws IOException {
        return insertLabelForStorage(cellarStorage.hasLabelBack() ? cellarStorage.getLabelBack()
                : cellarStorage.getId() + ".jpg", uri);
    }

    private String insertLabelForStorage(String filename, String mediaStoreUri) throws IOException {
        String targetName = CellarUtil.getUniquePathname(context, filename);
        String path = new File(context.getFilesDir(), targetName).getAbsolutePath();
        boolean saved = new BitmapScaler(context, mediaStoreUri, computeLabelWidth())
                .save(path);
        // Returns the stored name rather than the absolute path, so callers can resolve it against
        // getFilesDir through getLabel; null means the scaler did not save.
        return saved ? targetName : null;
    }

    private String insertLabelForStorage(String filename, Uri uri) throws IOException {
        String targetName = CellarUtil.getUniquePathname(context, filename);
        String path = new File(context.getFilesDir(), targetName).getAbsolutePath();
        boolean saved = new BitmapScaler(context, uri, computeLabelWidth())
                .save(path);
        return saved ? targetName : null;
    }

    /**
     * Uses the screen width in pixels, capped at MAX_LABEL_WIDTH: a 1080-pixel screen gives 480,
     * and a 320-pixel screen gives 320.
     */
    private int computeLabelWidth() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (screenWidth > MAX_LABEL_WIDTH)
            return MAX_LABEL_WIDTH;
        else
            return screenWidth;
    }
}
