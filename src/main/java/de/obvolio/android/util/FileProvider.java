package de.obvolio.android.util;

/**
 * FileProvider for the Android Manifest
 */
public class FileProvider extends androidx.core.content.FileProvider {
    /**
     * The shared directories come from R.xml.filepaths, named by the provider's
     * android.support.FILE_PROVIDER_PATHS meta-data in the manifest (androidx.core 1.6 has no
     * constructor taking the resource).
     */
    public FileProvider() {
        super();
    }
}
