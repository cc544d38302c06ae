package de.obvolio.android.util;

import de.obvolio.android.R;

/**
 * FileProvider for the Android Manifest
 */
public class FileProvider extends androidx.core.content.FileProvider {
    /**
     * Passes the path configuration resource to the base class, so the shared directories come
     * from R.xml.filepaths.
     */
    public FileProvider() {
        super(R.xml.filepaths);
    }
}
