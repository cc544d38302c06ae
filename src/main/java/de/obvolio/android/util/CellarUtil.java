/*
 * Static helpers for the cellar app that connect Android plumbing with the model and the backend
 * API. Import, info and export methods pick a ZIP, CSV or WWI transporter from a MIME type or from
 * the method called. Each opens the source, hands it to the transporter and closes it again, and
 * returns null when something fails. Other helpers copy streams, files and SQLite database files,
 * format prices, count texts and GTIN formats, and convert between local model objects and backend
 * API objects in both directions. Two static fields hold shared state: a cached default cellar
 * that saveDefaultCellar clears, and a nested cache of currency formats.
 */
package de.obvolio.android.util;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.api.client.util.DateTime;

import de.obvolio.android.ArchiveInfo;
import de.obvolio.android.R;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.transport.CsvTransporter;
import de.obvolio.android.transport.WinWeinTransporter;
import de.obvolio.android.transport.ZipTransporter;
import de.obvolio.backend.cellarsApi.model.Label;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

public class CellarUtil {

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private CellarUtil() { }

    /**
     * Subpath for obvolio files on external storage.
     */
    public final static String EXTERNAL_APPDIR = "obvolio";

    /**
     * Compared with the type that ContentResolver reports, and with the type callers pass, to pick
     * the ZIP branch when reading streams.
     */
    private static final String APPLICATION_ZIP = "application/zip";

    /**
     * MIME type for CSV files.
     */
    private final static String TEXT_CSV = "text/csv";

    /**
     * Returns null when the intent or its id extra is missing. Otherwise a new StorageService
     * loads the cellar with that id. The -1 default of getLongExtra is used only when the extra is
     * present but is not a long.
     */
    public static Cellar getCellarFromIntent(Context context, Intent data) {
        if (data == null || !data.hasExtra("de.obvolio.android.id")) {
            return null;
        }
        StorageService storageService = new StorageService(context);
        long id = data.getLongExtra("de.obvolio.android.id", -1);
        return storageService.getCellarById(id);
    }

    /**
     * Reads the same id extra as getCellarFromIntent, but resolves it as a storage record.
     */
    public static CellarStorage getStorageFromIntent(Context context, Intent data) {
        if (data == null || !data.hasExtra("de.obvolio.android.id")) {
            return null;
        }
        StorageService storageService = new StorageService(context);
        long id = data.getLongExtra("de.obvolio.android.id", -1);
        return storageService.getStorage(id);
    }

    /**
     * Reads the same id extra as getCellarFromIntent, but resolves it as an owner record.
     */
    public static Owner getOwnerFromIntent(Context context, Intent data) {
        if (data == null || !data.hasExtra("de.obvolio.android.id")) {
            return null;
        }
        StorageService storageService = new StorageService(context);
        long id = data.getLongExtra("de.obvolio.android.id", -1);
        return storageService.getOwnerById(id);
    }

    /**
     * Opens the path as a random-access ZipFile and lets ZipTransporter read the archive info from
     * it. An IOException while opening or reading is logged, and the method returns null. The
     * transporter must finish reading before this method returns, because the archive is closed in
     * finally.
     */
    public static ArchiveInfo getInfoFromZipFile(Context context, String filenameAndPath) {
        if (filenameAndPath == null) {
            return null;
        }
        ArchiveInfo archiveInfo = null;
        ZipFile zipFile = null;
        try {
            Timber.i("reading info from %s", filenameAndPath);
            zipFile = new ZipFile(new File(filenameAndPath));
            ZipTransporter zipTransporter = new ZipTransporter(context);
            archiveInfo = zipTransporter.infoFromXml(zipFile);
        } catch (IOException iox0) {
            Timber.e("cannot read info from ZIP %s : %s", filenameAndPath, iox0.getMessage());
        } finally {
            // zipFile is still null when the constructor threw, so only an archive that actually
            // opened gets closed here.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException iox1) {
                    Timber.e("cannot close ZIP archive: %s", filenameAndPath);
                    iox1.printStackTrace();
                }
            }
        }
        return archiveInfo;
    }

    /**
     * For ZIP the stream is wrapped in a ZipInputStream. For CSV it goes straight to
     * CsvTransporter, with "stream" as the source name. Any other type is logged and returns null.
     * mimeType must not be null, because a switch on a null String throws NullPointerException.
     */
    public static ArchiveInfo getInfoFromInputStream(Context context, InputStream is, String mimeType) {
        if (is == null) {
            return null;
        }
        ArchiveInfo archiveInfo = null;
        Timber.i("get info from input stream as %s", mimeType);
        switch (mimeType) {
            case APPLICATION_ZIP:
                ZipTransporter zipTransporter = new ZipTransporter(context);
                // Closing the ZipInputStream also closes is. After a ZIP read the caller's stream
                // cannot be reused.
                try (ZipInputStream zis = new ZipInputStream(is)) {
                    archiveInfo = zipTransporter.infoFromXml(zis);
                } catch (IOException e) {
                    Timber.e(e, "failed to read archive info from zip input stream");
                }
                break;
            case TEXT_CSV:
                CsvTransporter csvTransporter = new CsvTransporter(context);
                archiveInfo = csvTransporter.infoFromCsv("stream", is);
                break;
            default:
                Timber.e("cannot get archive info for unknown MIME type %s ", mimeType);
                break;
        }
        return archiveInfo;
    }

    /**
     * A null path returns null; any other path is read as a CSV file by CsvTransporter.
     */
    public static ArchiveInfo getInfoFromCsvFile(Context context, String filePath) {
        if (filePath == null) {
            return null;
        }
        return new CsvTransporter(context).infoFromCsv(new File(filePath));
    }

    /**
     * A null path returns null; any other path is parsed as a WWI file by its transporter.
     */
    public static ArchiveInfo getInfoFromWwiFile(Context context, String filenameAndPath) {
        if (filenameAndPath == null) {
            return null;
        }
        WinWeinTransporter transporter = new WinWeinTransporter(context);
        return transporter.infoFromXml(new File(filenameAndPath));
    }

    /**
     * The MIME type reported by the ContentResolver alone decides the format; the file name or
     * extension in the URI is not looked at. A null context, null uri, null type or unsupported
     * type returns null. ZIP and CSV content go to the matching private importer.
     */
    public static List<CellarStorage> importFromUri(Context context, Uri uri, ProgressDialog progressDialog) {
        List<CellarStorage> storageList = null;
        if (context != null && uri != null) {
            Timber.i("importing from %s", uri);
            ContentResolver contentResolver = context.getContentResolver();
            String mimeType = contentResolver.getType(uri);
            if (mimeType == null) {
                return null;
            }
            switch (mimeType) {
                case APPLICATION_ZIP:
                    storageList = importFromZipInputStream(context, uri, progressDialog, contentResolver);
                    break;
                case TEXT_CSV:
                    storageList = importFromCsvInputStream(context, uri, progressDialog, contentResolver);
                    break;
                default:
                    Timber.e("unsupported MIME type found: %s", mimeType);
                    break;
            }
        }
        return storageList;
    }

    /**
     * Opens the URI as a plain stream and lets CsvTransporter build the storages. An IOException
     * is logged and leaves the result null. The stream is closed in finally whether or not the
     * import succeeded.
     */
    private static List<CellarStorage> importFromCsvInputStream(Context context, Uri uri, ProgressDialog progressDialog, ContentResolver contentResolver) {
        List<CellarStorage> storageList = null;
        CsvTransporter csvTransporter;
        InputStream inputStream = null;
        try {
            csvTransporter = new CsvTransporter(context);
            inputStream = contentResolver.openInputStream(uri);
            storageList = csvTransporter.importFromCsvInputStream(inputStream, progressDialog);
        } catch (IOException iox2) {
            Timber.e("cannot read from ZIP " + uri + ": " + iox2.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException iox1) {
                    Timber.e(iox1, "cannot close ZIP archive: %s", uri);
                }
            }
        }
        return storageList;
    }

    /**
     * Wraps the resolver's stream in a ZipInputStream for sequential reading. Closing
     * zipInputStream in finally also closes the inner stream, so one close covers both.
     */
    private static List<CellarStorage> importFromZipInputStream(Context context, Uri uri, ProgressDialog progressDialog, ContentResolver contentResolver) {
        List<CellarStorage> storageList = null;
        ZipTransporter zipTransporter;
        ZipInputStream zipInputStream = null;
        try {
            zipTransporter = new ZipTransporter(context);
            InputStream inputStream = contentResolver.openInputStream(uri);
            zipInputStream = new ZipInputStream(inputStream);
            storageList = zipTransporter.importFromInputStream(zipInputStream, progressDialog);
        } catch (IOException iox2) {
            Timber.e("cannot read from ZIP " + uri + ": " + iox2.getMessage());
        } finally {
                if (zipInputStream != null) {
                    try {
                        zipInputStream.close();
                    } catch (IOException iox1) {
                        Timber.e(iox1, "cannot close ZIP archive: %s", uri);
                    }
                }
        }
        return storageList;
    }

    /**
     * Imports from a ZIP file on disk, using random-access ZipFile. A null context or path returns
     * null without logging. ZipException is caught before IOException because it is a subclass, so
     * damaged archives get their own log text. The archive is always closed in finally.
     */
    public static List<CellarStorage> importFromZipFile(Context context, String filenameAndPath, ProgressDialog progressDialog) {
        List<CellarStorage> storageList = null;
        if (context != null && filenameAndPath != null) {
            ZipFile zipFile = null;
            try {
                Timber.i("importing from %s", filenameAndPath);
                zipFile = new ZipFile(new File(filenameAndPath));
                ZipTransporter zipTransporter = new ZipTransporter(context);
                storageList = zipTransporter.importFromXml(zipFile, progressDialog);
            } catch (ZipException zex0) {
                Timber.e("cannot extract from ZIP %s: %s", filenameAndPath, zex0.getMessage());
            } catch (IOException iox0) {
                Timber.e("cannot read from ZIP %s: %s", filenameAndPath, iox0.getMessage());
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException iox1) {
                        Timber.e("cannot close ZIP archive: %s", filenameAndPath);
                        iox1.printStackTrace();
                    }
                }
            }
        }
        return storageList;
    }

    /**
     * Every exception from the WWI transporter is caught and logged, so any failure gives null
     * instead of propagating to the caller.
     */
    public static List<CellarStorage> importFromWwiFile(Context context, String filenameAndPath, ProgressDialog progressDialog) {
        List<CellarStorage> storageList = null;
        WinWeinTransporter wwiTransporter;
        if (context != null && filenameAndPath != null) {
            try {
                Timber.i("importing from %s", filenameAndPath);
                File wwiFile = new File(filenameAndPath);
                wwiTransporter = new WinWeinTransporter(context);
                storageList = wwiTransporter.importFromXml(wwiFile, progressDialog);
            } catch (Exception iox0) {
                Timber.e("cannot read from WWI " + filenameAndPath + ": " + iox0.getMessage());
            }
        }
        return storageList;
    }

    /**
     * Only FileNotFoundException is handled here. The CSV transporter gets the File directly and
     * opens it itself.
     */
    public static List<CellarStorage> importFromCsvFile(Context context, String filenameAndPath, ProgressDialog progressDialog) {
        List<CellarStorage> storageList = null;
        if (context != null && filenameAndPath != null) {
            Timber.i("importing from %s", filenameAndPath);
            File csvFile = new File(filenameAndPath);
            CsvTransporter csvTransporter = new CsvTransporter(context);
            try {
                storageList = csvTransporter.importFromCsv(csvFile, progressDialog);
            } catch (FileNotFoundException e) {
                Timber.e("CSV file not found: %s", e.getMessage());
            }
        }
        return storageList;
    }

    /**
     * Exports all cellaring data as an XML file within a ZIP. This method creates a new file within
     * the given directory.
     *
     * @return absolute path to the newly created ZIP file, <code>null</code> if it could not be created
     */
    public static String exportAsZipFile(Context context, String dirPath, ProgressDialog progressDialog) {
        // exported stays false unless the transporter reports success. A directory that cannot be
        // created, or a stream that cannot open, therefore returns null.
        boolean exported = false;
        String exportedPath = null;
        ZipOutputStream zipOutputStream = null;

        // The file name is a fixed prefix, the current clock value in milliseconds and ".zip". A
        // clock value of 1234 gives "<prefix>1234.zip", so each export gets a new name and does
        // not overwrite an earlier one.
        String now = Long.toString(new Date().getTime());
        File dirFile = new File(dirPath);
        File zipFile = new File(dirFile, "keller-meister-" + now + ".zip");
        Timber.d("exportAsZipFile zipPath: %s", zipFile);
        try {
            // The directory is created only when it does not exist. If both checks fail, nothing
            // is written and zipOutputStream stays null.
            if (dirFile.exists() || dirFile.mkdirs()) {
                ZipTransporter zipTransporter = new ZipTransporter(context);
                zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
                exported = zipTransporter.exportAsXml(zipOutputStream, progressDialog);
            }
        } catch (FileNotFoundException fnf0) {
            Timber.e("cannot write ZIP file " + zipFile + ": " +  fnf0.getMessage());
        } finally {
            Timber.d("exportAsZipFile finally reached");
            if (zipOutputStream != null) {
                try {
                    // finish writes the ZIP central directory before close. This runs in finally,
                    // so an archive whose export was cut short still gets its directory written
                    // and its file handle released.
                    zipOutputStream.finish();
                    zipOutputStream.flush();
                    zipOutputStream.close();
                } catch (IOException iox) {
                    Timber.w("cannot close ZIP file %s: %s", zipFile, iox.getMessage());
                }
            }
            // The returned path depends only on the transporter's result, not on whether finishing
            // or closing the stream succeeded.
            if (exported) {
                exportedPath = zipFile.getAbsolutePath();
            }
        }
        return exportedPath;
    }

    /**
     * Exports all cellaring data as a CSV file. This method creates a new file within
     * the given directory.
     *
     * @return absolute path to the newly created CSV file, <code>null</code> if it could not be created
     */
    public static String exportAsCsvFile(Context context, String dirPath, ProgressDialog progressDialog) {
        // Works only when external storage is mounted, even though the target directory is passed
        // in; in any other state it returns null. Unlike exportAsZipFile it does not create
        // dirPath, and the CSV transporter writes the file itself.
        String exportedPath = null;
        String ext = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(ext)) {
            boolean exported;
            String now = Long.toString(new Date().getTime());
            File dirFile = new File(dirPath);
            // Same naming scheme as the ZIP export, with a ".csv" extension: the fixed prefix plus
            // the current clock value in milliseconds.
            File csvFile = new File(dirFile, "keller-meister-" + now + ".csv");
            Timber.d("exportAsCsvFile csvPath: %s", csvFile);
            CsvTransporter csvTransporter = new CsvTransporter(context);
            exported = csvTransporter.exportAsCsv(csvFile, progressDialog);
            if (exported) {
                exportedPath = csvFile.getAbsolutePath();
            }
        }
        return exportedPath;
    }

    /**
     * Copies a label's image file from an URI to a target stream, e.g. a ZIP output stream.
     *
     * @param context      context to use, must not be <code>null</code>
     * @param uri          URI to copy label from
     * @param targetStream target stream to be written to
     * @return <code>true</code> if label copying was completed successfully, otherwise <code>false</code>
     */
    public static boolean copyLabelImage(Context context, Uri uri, ZipOutputStream targetStream) {
        // Opens the URI read-only through a file descriptor from the ContentResolver.
        // try-with-resources closes both the descriptor and the stream. The ZIP entry name comes
        // from getFileName. Any exception, including one caused by a descriptor that could not be
        // opened, is logged and returns false.
        boolean success = false;
        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
             InputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
            String name = getFileName(context, uri);
            success = copyFile(inputStream, name, targetStream);
        } catch (Exception exception) {
            Timber.e("failed to copy label for URI %s: %s",
                    uri.getPath(), exception.getMessage());
        }
        return success;
    }

    /**
     * Gets the display name of the file a Uri points to, falling back to the last segment of its path.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    public static String getFileName(final Context context, final Uri uri) {
        String fileName = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // The query, since it only applies to a single document, will only return
            // one row. There's no need to filter, sort, or select fields, since we want
            // all fields for one document.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            try {
                // moveToFirst() returns false if the cursor has 0 rows.  Very handy for
                // "if there's anything to look at, look at it" conditionals.
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed in finally, so it is released even when reading the column
                // throws.
                if (cursor != null) {
                    //noinspection ConstantConditions
                    cursor.close();
                }
            }
        } else {
            // probably a file
            fileName = uri.getPath();
        }

        if (fileName == null) {
            fileName = uri.getPath();
            if (fileName != null) {
                int cut = fileName.lastIndexOf('/');
                if (cut != -1) {
                    fileName = fileName.substring(cut + 1);
                }
            }
        }

        return fileName;
    }

    /**
     * Copies a label's image file into an already open ZIP output stream, thus writing a ZIP entry.
     *
     * @param file         label's image file to be copied
     * @param zipPathname  pathname for label ZIP target
     * @param targetStream target ZIP output stream to be written to
     * @return <code>true</code> if label copying was completed successfully, otherwise <code>false</code>
     */
    private static boolean copyFile(File file, String zipPathname, ZipOutputStream targetStream) {
        // A source file that does not exist returns false without writing any entry. targetStream
        // must already be open, and the entry is closed again after copying so the next copyFile
        // call can add its own entry.
        boolean written = false;
        if (file.exists()) {
            ZipEntry zipEntry = new ZipEntry(zipPathname);
            try {
                targetStream.putNextEntry(zipEntry);
                // copy closes the FileInputStream through its buffered wrapper, but leaves the ZIP
                // stream open because closeAfterWrite is false. closeEntry can therefore still run
                // on the same stream.
                written = copy(new FileInputStream(file), targetStream, false);
                targetStream.closeEntry();
            } catch (ZipException zex0) {
                // ZipOutputStream reports a second entry with the same name as a ZipException. The
                // two message prefixes cover the wording of different runtimes. Such a repeat is
                // counted as written, so an image shared by several storages is stored only once.
                if (zex0.getMessage().startsWith("Entry already exists:")
                 || zex0.getMessage().startsWith("duplicate entry:")) {
                    // duplicate labels are successfully written by ignoring this entry
                    Timber.w("entry for label already exists: %s", zipPathname);
                    written = true;
                } else {
                    Timber.e("cannot write file " + file.getAbsolutePath() + " to zip: " + zex0.getMessage());
                }
            } catch (IOException iox) {
                Timber.e("cannot write file " + file.getAbsolutePath() + " to zip: " + iox.getMessage());
            }
        }
        return written;
    }

    /**
     * Copies a label's image file into an already open ZIP output stream, thus writing a ZIP entry.
     *
     * @param inputStream  input stream to copy the label's bits from
     * @param zipPathname  pathname for label ZIP target
     * @param targetStream target ZIP output stream to be written to
     * @return <code>true</code> if label copying was completed successfully, otherwise <code>false</code>
     */
    private static boolean copyFile(InputStream inputStream, String zipPathname, ZipOutputStream targetStream) {
        // Same as the File variant but without an existence check. The stream is consumed and
        // closed by copy, while targetStream stays open for further entries.
        boolean written = false;
        ZipEntry zipEntry = new ZipEntry(zipPathname);
        try {
            targetStream.putNextEntry(zipEntry);
            written = copy(inputStream, targetStream, false);
            targetStream.closeEntry();
        } catch (ZipException zex0) {
            // Checks getMessage for null before matching, so a ZipException without a message ends
            // in the error branch and returns false.
            if (zex0.getMessage() != null &&
                    (zex0.getMessage().startsWith("Entry already exists:")
                            || zex0.getMessage().startsWith("duplicate entry:"))) {
                // duplicate labels are successfully written by ignoring this entry
                Timber.w("entry for label already exists: %s", zipPathname);
                written = true;
            } else {
                Timber.e("cannot write strean to zip: %s", zex0.getMessage());
            }
        } catch (IOException iox) {
            Timber.e("cannot write stream to zip: %s", iox.getMessage());
        }
        return written;
    }


    /**
     * Gets a valid name for a file within the ZIP archive, i.e. no leading directory separators.
     *
     * @param fileName original file name possibly containing directory separator
     * @return fileName String without directory separators
     */
    public static String makeZipName(String fileName) {
        // fileName must not be null. Everything up to and including the last '/' is dropped:
        // "labels/2/a.png" gives "a.png", and a name without '/' comes back unchanged.
        String name = fileName;
        int idx = fileName.lastIndexOf('/');
        if (idx != -1) {
            name = fileName.substring(idx + 1);
        }
        return name;
    }

    /**
     * Returns the base name without directory and without the last extension, and "" for null.
     * "dir/label.jpg" gives "label". "archive.tar.gz" gives "archive.tar", because only the last
     * dot counts.
     */
    public static String getName(String fileName) {
        String name;
        if (fileName == null) {
            name = "";
        } else {
            int idx0 = fileName.lastIndexOf('/');
            int idx1 = fileName.lastIndexOf('.');
            if (idx0 != -1) {
                if (idx1 != -1) {
                    name = fileName.substring(idx0 + 1, idx1);
                } else {
                    name = fileName.substring(idx0 + 1);
                }
            } else if (idx1 != -1) {
                name = fileName.substring(0, idx1);
            } else {
                name = fileName;
            }
        }
        return name;
    }

    /**
     * Returns the part from the last dot, including the dot: "photo.jpg" gives ".jpg". It returns
     * "" for null or when there is no dot, so callers can append the result without checks.
     */
    static String getExtension(String fileName) {
        if (fileName != null) {
            int idx = fileName.lastIndexOf('.');
            if (idx != -1) {
                return fileName.substring(idx);
            }
        }
        return "";
    }

    /**
     * Creates a new unique file name to be used in this app's file context. The generated name is
     * only verified to not already exist.
     *
     * @param context  context to use
     * @param fileName "duplicate" pathname to get filename extension from
     * @return new unique file name, might be <code>null</code> if context or filename are
     * <code>null</code> or if file already exists
     */
    public static String getUniquePathname(Context context, String fileName) {
        // The name is a random UUID plus the source's extension, so "IMG_1.jpg" gives
        // "<uuid>.jpg". The result is a bare name relative to getFilesDir, not a full path.
        // Nothing is created on disk, and a collision returns null rather than trying again.
        if (context == null || fileName == null) {
            return null;
        }
        String ext = getExtension(fileName);
        String unique = UUID.randomUUID().toString() + ext;
        File uniqueFile = new File(context.getFilesDir(), unique);
        if (uniqueFile.exists()) {
            return null;
        } else {
            return unique;
        }
    }

    /**
     * Copies and then closes both streams, for callers that hand over ownership of the output.
     */
    public static boolean copy(InputStream is, OutputStream os) {
        return copy(is, os, true);
    }

    /**
     * Copy the contents of the given {@link InputStream} to the given
     * {@link OutputStream}.
     *
     * @return <code>true</code> if copying succeeded, otherwise <code>false</code>
     */
    public static boolean copy(InputStream is, OutputStream os, boolean closeAfterWrite) {
        // success stays true unless an IOException interrupts reading or writing. Failures while
        // closing are only logged and do not change the result.
        boolean success = true;
        final byte[] buf = new byte[4096];
        int numberRead;
        long numberCopied = 0;
        boolean numberReadIsZero = false;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(is, 4096);
            bos = new BufferedOutputStream(os, 4096);
            // The loop ends only when read returns -1. A read of zero bytes writes nothing and
            // loops again, and numberCopied adds up the bytes for the log line.
            while (!numberReadIsZero) {
                if ((numberRead = bis.read(buf)) != -1) {
                    bos.write(buf, 0, numberRead);
                    numberCopied += numberRead;
                } else {
                    numberReadIsZero = true;
                }
            }
            Timber.v("successfully copied " + numberCopied + " bytes from is to os");
        } catch (IOException iox0) {
            Timber.e("cannot read/write from/to input/output stream (is: %s os: %s): %s", is, os, iox0.getMessage());
            success = false;
        } finally {
            // Closing the buffered input also closes is, so the input side is always closed,
            // whatever closeAfterWrite says.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException iox1) {
                    Timber.e("cannot close buffered input stream: %s", iox1.getMessage());
                }
            }
            if (bos != null) {
                try {
                    // The flush always runs, so bytes still held in the 4096-byte buffer reach os
                    // even when os stays open. Without it, a ZIP entry would be closed before its
                    // tail was written. Closing bos would also close os, so that step runs only
                    // when closeAfterWrite is true.
                    bos.flush();
                    if (closeAfterWrite) {
                        bos.close();
                    }
                } catch (IOException iox2) {
                    Timber.e("cannot close buffered output stream: %s", iox2.getMessage());
                }
            }
        }
        return success;
    }

    /**
     * Copies a SQLite database file together with its companion files. The result is true as soon
     * as any single copy succeeds, because each copyFile result is OR-ed into success. Files
     * beside the target that have no counterpart at the source are removed, so the target
     * directory ends up with the same set of companion files as the source.
     */
    static boolean copyDatabase(File sourceDatabase, File targetDatabase) {
        boolean success = false;
        // "" stands for the main database file. The other suffixes are the SQLite
        // rollback-journal, shared-memory and write-ahead-log names built from the database path.
        String[] extensions = new String[]{"", "-journal", "-shm", "-wal"};
        for (String extension : extensions) {
            File source = new File(sourceDatabase.getPath() + extension);
            File target = new File(targetDatabase.getPath() + extension);
            if (source.exists()) {
                success |= copyFile(source, target);
            } else {
                // Deleting the target's companion when the source has none keeps a new main file
                // from being paired with a journal or WAL left over from the database that was
                // there before.
                target.delete();
            }
        }
        // delete all previous mystery journal files of target database
        File targetDirFile = targetDatabase.getParentFile();
        // Lists the files in the target directory whose names start with "<name>-mj" and rebuilds
        // each path from its "-mj" part. For "cellar.db-mj12AB" the file "<target path>-mj12AB" is
        // deleted, and its result is ignored.
        if (targetDirFile != null) {
            String prefix = targetDatabase.getName() + "-mj";
            File[] truncateFiles = targetDirFile.listFiles(pathname -> pathname.getName().startsWith(prefix));
            if (truncateFiles != null) {
                for (File truncate : truncateFiles) {
                    int idx = truncate.getName().indexOf("-mj");
                    if (idx != -1) {
                        String ext = truncate.getName().substring(idx);
                        File funnyFile = new File(targetDatabase.getPath() + ext);
                        //noinspection ResultOfMethodCallIgnored
                        funnyFile.delete();
                    }
                }
            }
        }
        // copy mystery journal files of source database to target database
        File sourceDirFile = sourceDatabase.getParentFile();
        // Scans the source directory with the same prefix rule and copies each match to the target
        // path with the same suffix. "cellar.db-mj12AB" goes to "<target path>-mj12AB", and each
        // success counts toward the return value.
        if (sourceDirFile != null) {
            String prefix = sourceDatabase.getName() + "-mj";
            File[] truncateFiles = sourceDirFile.listFiles(pathname -> pathname.getName().startsWith(prefix));
            if (truncateFiles != null) {
                for (File truncate : truncateFiles) {
                    int idx = truncate.getName().indexOf("-mj");
                    if (idx != -1) {
                        String ext = truncate.getName().substring(idx);
                        File source = new File(truncate.getPath());
                        File target = new File(targetDatabase.getPath() + ext);
                        success |= copyFile(source, target);
                    }
                }
            }
        }
        return success;
    }

    /**
     * Opens both files and lets copy close them. A FileNotFoundException, whether the source is
     * missing or the target cannot be created, gives false. In that case the input stream is
     * closed here if it was already open.
     */
    public static boolean copyFile(File source, File target) {
        boolean success = true;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(source);
            OutputStream outputStream = new FileOutputStream(target);
            success = copy(inputStream, outputStream);
        } catch (FileNotFoundException fnf) {
            Timber.e("cannot copy not existing file %s: %s", source.getAbsolutePath(), fnf.getMessage());
            success = false;
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException iox) {
                    Timber.e("cannot close input stream: %s", iox.getMessage());
                }
            }
        }
        if (success) {
            Timber.d("copied %s to %s", source.getAbsolutePath(), target.getAbsolutePath());
        } else {
            Timber.d("failed to copy %s to %s", source.getAbsolutePath(), target.getAbsolutePath());
        }
        return success;
    }

    /**
     * On API level 29 and above it lists the app's internal files directory. Below that it lists
     * the EXTERNAL_APPDIR folder on external storage, and only while that storage is mounted. It
     * returns the absolute paths of entries whose names start with prefix. A missing or unreadable
     * directory makes listFiles return null, which gives an empty array.
     */
    public static String[] externalFilelist(Context context, String prefix) {
        File filesDirFile;
        if (Build.VERSION.SDK_INT >= 29) {
            filesDirFile = context.getFilesDir();
        } else {
            String ext = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(ext)) {
                return new String[0];
            }
            filesDirFile = new File(Environment.getExternalStorageDirectory(), EXTERNAL_APPDIR);
        }
        File[] files = filesDirFile.listFiles((dir, name) -> name.startsWith(prefix));
        String[] fileNames = new String[files != null ? files.length : 0];
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                fileNames[i] = files[i].getAbsolutePath();
            }
        }
        return fileNames;
    }

    /**
     * A fixed, read-only mapping from audit action keys to AuditEntry action codes. It is filled
     * by a double-brace initializer and wrapped as unmodifiable, so it cannot change at run time.
     */
    private static final Map<String, Integer> actionTextMapping = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put("cellarDelete", AuditEntry.ACTION_CELLAR_DELETED);
        put("cellarExport", AuditEntry.ACTION_CELLAR_EXPORTED);
        put("cellarImport", AuditEntry.ACTION_CELLAR_IMPORTED);
        put("storageCreate", AuditEntry.ACTION_STORAGE_CREATED);
        put("storageDelete", AuditEntry.ACTION_STORAGE_DELETED);
        put("storageEdit", AuditEntry.ACTION_STORAGE_EDITED);
        put("storageWithDraw", AuditEntry.ACTION_STORAGE_WITHDRAWN);
    }});

    /**
     * Unknown keys and null both give -1. "storageEdit" gives AuditEntry.ACTION_STORAGE_EDITED.
     */
    static int actionFromText(String actionText) {
        return actionTextMapping.containsKey(actionText) ?
                actionTextMapping.get(actionText) :
                -1;
    }

    /**
     * A three-level cache: currency code, then country code, then language code, then
     * NumberFormat. Entries are created on first use and never removed, and they live in this
     * static field for the whole process.
     */
    private static Map<String, Map<String, Map<String, NumberFormat>>> currencyFormatCache = new HashMap<>();

    public static CharSequence formatPrice(double price, String currencyCode) {
        // Reads the default locale's country and language on every call, so after a locale change
        // the lookup reaches a different cache entry instead of reusing the old format.
        return formatPrice(price, currencyCode, Locale.getDefault().getCountry(), Locale.getDefault().getLanguage());
    }

    static String formatPrice(double price, String currencyCode, String countryCode, String languageCode) {
        NumberFormat numberFormat;
        // Despite its name, this middle map is keyed by country code. formatPrice(12.5, "EUR",
        // "DE", "de") fills EUR, DE, de on the first call. A later call with "AT" and "de" adds
        // only an AT entry under EUR, and repeating the first call finds the cached format.
        Map<String, Map<String, NumberFormat>> languageNumberFormatCache = currencyFormatCache.get(currencyCode);
        if (languageNumberFormatCache == null) {
            numberFormat = createNumberFormat(currencyCode, countryCode, languageCode);
            Map<String, NumberFormat> numberFormatCache = new HashMap<>();
            numberFormatCache.put(languageCode, numberFormat);
            languageNumberFormatCache = new HashMap<>();
            languageNumberFormatCache.put(countryCode, numberFormatCache);
            currencyFormatCache.put(currencyCode, languageNumberFormatCache);
        } else {
            Map<String, NumberFormat> numberFormatCache = languageNumberFormatCache.get(countryCode);
            if (numberFormatCache == null) {
                numberFormatCache = new HashMap<>();
                numberFormat = createNumberFormat(currencyCode, countryCode, languageCode);
                numberFormatCache.put(languageCode, numberFormat);
                languageNumberFormatCache.put(countryCode, numberFormatCache);
            } else {
                numberFormat = numberFormatCache.get(languageCode);
                if (numberFormat == null) {
                    numberFormat = createNumberFormat(currencyCode, countryCode, languageCode);
                    numberFormatCache.put(languageCode, numberFormat);
                }
            }
        }
        // The cached NumberFormat is reused for every price with the same three keys, so
        // createNumberFormat runs once per combination.
        return numberFormat.format(price);
    }

    /**
     * The locale comes from language and country. An empty currency code uses the locale's own
     * currency. An invalid code, or a locale without a country, throws, and the fallback is the
     * default locale's currency. The locale sets symbol placement and separators; setCurrency sets
     * only the symbol and decimal digits, so "CHF" with de/DE shows francs in German layout.
     */
    private static NumberFormat createNumberFormat(String currencyCode, String countryCode, String languageCode) {
        Locale locale = new Locale(languageCode, countryCode);
        Currency currency;
        try {
            if (TextUtils.isEmpty(currencyCode)) {
                currency = Currency.getInstance(locale);
            } else {
                currency = Currency.getInstance(currencyCode);
            }
        } catch (Exception iae0) {
            Timber.e("cannot get currency for currencyCode %s: %s", currencyCode, iae0.getMessage());
            currency = Currency.getInstance(Locale.getDefault());
        }
        NumberFormat result = NumberFormat.getCurrencyInstance(locale);
        result.setCurrency(currency);
        return result;
    }
    /**
     * The fallback runs in order: the given code, then the default locale's currency, then the US
     * dollar when the default locale has no currency either.
     */
    private static Currency getCurrencyForCode(String currencyCode) {
        Currency currency;
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (Exception iax0) {
            try {
                currency = Currency.getInstance(Locale.getDefault());
            } catch (Exception iax1) {
                currency = Currency.getInstance(Locale.US);
            }
        }
        return currency;
    }

    /**
     * Each available locale that has a country adds its currency code once; locales without a
     * country throw and are skipped. The list is sorted in ascending string order, e.g. "CHF",
     * "EUR", "USD".
     */
    public static List<String> getAllCurrencies() {
        List<String> result = new LinkedList<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                Currency currency = Currency.getInstance(locale);
                String currencyCode = currency.getCurrencyCode();
                if (!result.contains(currencyCode)) {
                    result.add(currencyCode);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        //noinspection Anonymous2MethodRef
        Collections.sort(result, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        return result;
    }

    /**
     * Formats a storage's price in its own currency, using the device locale's country and
     * language.
     */
    public static CharSequence formatPrice(CellarStorage storage) {
        return formatPrice(storage.getPrice(), storage.getCurrency());
    }

    /**
     * Joins the country and the vintage with ", " only when both are present. Country "F" with a
     * valid vintage 2015 gives "F, 2015". A blank country gives "2015", and an invalid vintage
     * gives "F". The blank test uses trim, but the appended country is not trimmed.
     */
    public static String makeCountryYearText(CellarStorage storage) {
        StringBuilder countryYear = new StringBuilder();
        if (storage.getCountry().trim().length() > 0) {
            countryYear.append(storage.getCountry());
            if (storage.hasValidVintage()) {
                countryYear.append(", ");
            }
        }
        if (storage.hasValidVintage()) {
            countryYear.append(storage.getVintage());
        }
        return countryYear.toString();
    }

    /**
     * Wraps the values in a temporary CellarStorage so the joining rules above apply, including
     * the storage's own vintage validity check.
     */
    public static String makeCountryYearText(String country, int year) {
        CellarStorage storage = new CellarStorage();
        storage.setCountry(country);
        storage.setVintage(year);
        return makeCountryYearText(storage);
    }

    /**
     * Joins producer and region the same way: "P" and "R" give "P, R", and a blank producer gives
     * "R". A value that is only whitespace counts as blank.
     */
    public static String makeProducerRegionText(CellarStorage storage) {
        StringBuilder producerRegion = new StringBuilder();
        if (storage.getProducer().trim().length() > 0) {
            producerRegion.append(storage.getProducer());
            if (storage.getRegion().trim().length() > 0) {
                producerRegion.append(", ");
            }
        }
        if (storage.getRegion().trim().length() > 0) {
            producerRegion.append(storage.getRegion());
        }
        return producerRegion.toString();
    }

    public static String makeProducerRegionText(String producer, String region) {
        CellarStorage storage = new CellarStorage();
        storage.setProducer(producer);
        storage.setRegion(region);
        return makeProducerRegionText(storage);
    }

    /**
     * Picks one of six strings. When nothing was taken (current equals initial) it says one of
     * one, or all N. An empty storage says none of one, or none of N. Otherwise it says one left,
     * or N left. Initial 6 and current 6 uses the all text with 6. Initial 6 and current 2 uses
     * items_available_long with 2.
     */
    public static String makeCountText(CellarStorage wine, Context context) {
        String text;
        if (wine.getCurrentStorageCount() == wine.getInitialStorageCount()) {
            if (wine.getInitialStorageCount() == 1) {
                text = context.getResources().getString(R.string.items_available_one_of_one_long);
            } else {
                text = String.format(context.getResources().getString(R.string.items_available_all_long),
                        wine.getInitialStorageCount());
            }
        } else {
            if (wine.isEmpty()) {
                if (wine.getInitialStorageCount() == 1) {
                    text = context.getResources().getString(R.string.items_available_none_of_one_long);
                } else {
                    text = context.getResources().getString(R.string.items_available_none_long,
                            wine.getInitialStorageCount());
                }
            } else {
                if (wine.getCurrentStorageCount() == 1) {
                    text = context.getResources().getString(R.string.items_available_one_long);
                } else {
                    text = context.getResources().getString(R.string.items_available_long,
                            wine.getCurrentStorageCount());
                }
            }
        }

        return text;
    }

    /**
     * Chooses the format by length: 8, 12 and 13 digits give EAN_8, UPC_A and EAN_13. A 14-digit
     * code padded with zeros maps back by its leading zeros, and six zeros are tested first
     * because they also start with "00" and "0". "00012345678905" does not start with six zeros
     * but does start with "00", so it gives UPC_A. Empty or other lengths give "".
     */
    public static String getGtinFormat(String gtin) {
        String gtinFormat;

        if (TextUtils.isEmpty(gtin)) {
            gtinFormat = "";
        } else {
            switch (gtin.length()) {
                case 8:
                    gtinFormat = "EAN_8";
                    break;
                case 13:
                    gtinFormat = "EAN_13";
                    break;
                case 12:
                    gtinFormat = "UPC_A";
                    break;
                case 14:
                    if (gtin.startsWith("000000")) {
                        gtinFormat = "GTIN-8";
                    } else if (gtin.startsWith("00")) {
                        gtinFormat = "UPC_A";
                    } else if (gtin.startsWith("0")) {
                        gtinFormat = "EAN_13";
                    } else {
                        gtinFormat = "GTIN-14";
                    }
                    break;
                default:
                    gtinFormat = "";
                    break;
            }
        }
        return gtinFormat;

    }

    /**
     * Strips leading zeros but always keeps at least one character. "00012345678905" gives
     * "12345678905", and "0000" gives "0". Null and empty input come back unchanged.
     */
    public static String denormalizeGTIN14(String gtin) {
        if (!TextUtils.isEmpty(gtin)) {
            while (gtin.startsWith("0") && gtin.length() >= 2) {
                gtin = gtin.substring(1);
            }
        }
        return gtin;
    }

    /**
     * Cached default cellar. null means not loaded yet, or cleared by saveDefaultCellar so that
     * the next read goes back to preferences and storage.
     */
    private static Cellar defaultCellar = null;

    /**
     * Loads the default cellar on first use or after it was cleared, then returns the cached
     * object until the next reset or save.
     */
    public static Cellar getDefaultCellar(Context context) {
        if (defaultCellar == null) {
            defaultCellar = lookupDefaultCellar(context);
        }
        return defaultCellar;
    }

    /**
     * Loads and returns the current default cellar *without* using a local reference (that otherwise
     * caches a previous default cellar).
     *
     * @param context context to be used on lookup
     * @return current default cellar
     */
    public static Cellar resetDefaultCellar(Context context) {
        defaultCellar = lookupDefaultCellar(context);
        return defaultCellar;
    }

    /**
     * Resolution order: the cellar whose id is stored in preferences, then the first of all
     * cellars, then a newly created default cellar. A stored id whose cellar no longer exists
     * falls through to the next step.
     */
    private static Cellar lookupDefaultCellar(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        StorageService storageService = new StorageService(context);
        Cellar defaultCellar = null;
        // -1 marks that no default cellar id has been saved yet.
        long id = preferences.getLong("de.obvolio.android.default_cellar", -1L);
        if (id != -1L) {
            defaultCellar = storageService.getCellarById(id);
        }
        if (defaultCellar == null) {
            List<Cellar> cellars = storageService.getAllCellars();
            if (!cellars.isEmpty()) {
                defaultCellar = cellars.get(0);
            }
        }
        return defaultCellar != null ? defaultCellar : createDefaultCellar(context, storageService);
    }

    /**
     * The name comes from resources, and an existing cellar with that name is reused, so repeated
     * calls do not create duplicates. Saving the id clears the static cache. The caller assigns
     * the returned cellar only after this returns, so the new cellar still ends up cached.
     */
    private static Cellar createDefaultCellar(Context context, StorageService storageService) {
        String cellarName = context.getResources().getText(R.string.default_cellar_name).toString();
        Cellar defaultCellar = storageService.getCellarByName(cellarName);
        if (defaultCellar == null) {
            defaultCellar = storageService.createCellar(new Cellar(cellarName));
        }
        if (defaultCellar != null) {
            saveDefaultCellar(context, defaultCellar);
        }
        return defaultCellar;
    }

    /**
     * An id of -1 means the object carries no stored row id yet, so the row is looked up by UUID.
     * If that lookup fails, -1 is saved, and lookupDefaultCellar later treats it as no preference.
     */
    public static void saveDefaultCellar(Context context, Cellar cellar) {
        if (context != null && cellar != null) {
            long id = cellar.getId();
            if (id == -1L) {
                StorageService storageService  = new StorageService(context);
                Cellar restored = storageService.getCellarByUuid(cellar.getUuid());
                if (restored == null) {
                    Timber.e("cannot load cellar by UUID: %s", cellar.getUuid());
                } else {
                    id = restored.getId();
                }
            }
            saveDefaultCellar(context, id);
        }
    }

    public static void saveDefaultCellar(Context context, long id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("de.obvolio.android.default_cellar", id);
        editor.apply();
        // Clears the cache so the next getDefaultCellar reads the cellar again under the new id.
        defaultCellar = null;
    }

    /**
     * Gets the most suitable date format for this device's locale.
     *
     * @return most suitable date format
     */
    public static DateFormat getDateFormat(Context context) {
        // Uses the date pattern from the device's system settings. When it is null or empty, the
        // locale's short date style is used. The custom pattern is applied with the default
        // locale.
        String format = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(format)) {
            return SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        } else {
            return new SimpleDateFormat(format);
        }
    }

    /**
     * Converts a local cellar to the backend model, and null gives null. The type is sent as its
     * toString form, which setTypeByString reads back in cellarFromRemoteCellar. Dates are wrapped
     * in DateTime, and the owner is converted as well.
     */
    public static de.obvolio.backend.cellarsApi.model.Cellar cellarFromLocalCellar(Cellar localCellar) {
        de.obvolio.backend.cellarsApi.model.Cellar remoteCellar = null;
        if (localCellar != null) {
            remoteCellar = new de.obvolio.backend.cellarsApi.model.Cellar();
            remoteCellar.setUuid(localCellar.getUuid());
            remoteCellar.setOwner(ownerFromLocalOwner(localCellar.getOwner()));
            remoteCellar.setName(localCellar.getName());
            remoteCellar.setType(localCellar.getType().toString());
            remoteCellar.setGeoX(localCellar.getGeo_x());
            remoteCellar.setGeoY(localCellar.getGeo_y());
            remoteCellar.setCreated(new DateTime(localCellar.getCreated()));
            remoteCellar.setModified(new DateTime(localCellar.getModified()));
            remoteCellar.setDeleted(localCellar.isDeleted());
        }
        return remoteCellar;
    }

    /**
     * Converts a backend cellar to a local one. The get checks test whether the JSON key is
     * present, so coordinates, timestamps and the deleted flag missing from the response keep the
     * values of a new Cellar instead of being overwritten.
     */
    public static Cellar cellarFromRemoteCellar(de.obvolio.backend.cellarsApi.model.Cellar remoteCellar) {
        Cellar localCellar = null;
        if (remoteCellar != null) {
            localCellar = new Cellar();
            localCellar.setUuid(remoteCellar.getUuid());
            localCellar.setOwner(ownerFromRemoteOwner(remoteCellar.getOwner()));
            localCellar.setName(remoteCellar.getName());
            localCellar.setTypeByString(remoteCellar.getType());
            if (remoteCellar.get("geo_x") != null) {
                localCellar.setGeo_x(remoteCellar.getGeoX());
            }
            if (remoteCellar.get("geo_y") != null) {
                localCellar.setGeo_y(remoteCellar.getGeoY());
            }
            if (remoteCellar.getCreated() != null) {
                localCellar.setCreated(new Date(remoteCellar.getCreated().getValue()));
            }
            if (remoteCellar.getModified() != null) {
                localCellar.setModified(new Date(remoteCellar.getModified().getValue()));
            }
            if (remoteCellar.get("deleted") != null) {
                localCellar.setDeleted(remoteCellar.getDeleted());
            }
        }
        return localCellar;
    }

    /**
     * A null list gives an empty list. Each element is converted one to one, so null elements
     * become null entries.
     */
    public static List<de.obvolio.backend.cellarsApi.model.Cellar> cellarsFromLocalCellarList(List<Cellar> localCellarList) {
        List<de.obvolio.backend.cellarsApi.model.Cellar> remoteCellarList = new ArrayList<>();
        if (localCellarList != null) {
            for (Cellar localCellar : localCellarList) {
                remoteCellarList.add(cellarFromLocalCellar(localCellar));
            }
        }
        return remoteCellarList;
    }

    /**
     * A null list gives an empty list. Each remote cellar becomes a local cellar in the same
     * order.
     */
    public static List<Cellar> cellarsFromRemoteCellarList(List<de.obvolio.backend.cellarsApi.model.Cellar> remoteCellarList) {
        List<Cellar> localCellarList = new ArrayList<>();
        if (remoteCellarList != null) {
            for (de.obvolio.backend.cellarsApi.model.Cellar remoteCellar : remoteCellarList) {
                localCellarList.add(cellarFromRemoteCellar(remoteCellar));
            }
        }
        return localCellarList;
    }

    /**
     * Converts all remote cellars and keeps only those whose deleted flag is set. A null list
     * gives an empty result.
     */
    public static List<Cellar> cellarsFromDeletedRemoteCellarList(List<de.obvolio.backend.cellarsApi.model.Cellar> remoteCellarList) {
        List<Cellar> localCellarList = cellarsFromRemoteCellarList(remoteCellarList);
        List<Cellar> deletedCellarList = new ArrayList<>();
        if (localCellarList != null) {
            for (Cellar localCellar : localCellarList) {
                if (localCellar.isDeleted()) {
                    deletedCellarList.add(localCellar);
                }
            }
        }
        return deletedCellarList;
    }

    /**
     * Copies every shown field except id and uuid, so target keeps its own identity while taking
     * the source's values, including its timestamps and deleted flag.
     */
    public static void copyWithoutId(Cellar source, Cellar target) {
        target.setName(source.getName());
        target.setOwner(source.getOwner());
        target.setGeo_x(source.getGeo_x());
        target.setGeo_y(source.getGeo_y());
        target.setType(source.getType());
        target.setCreated(source.getCreated());
        target.setModified(source.getModified());
        target.setDeleted(source.isDeleted());
    }

    /**
     * The cellar is passed through the Cellar constructor, so target gets a new Cellar instance
     * rather than the source's object. The other shown values are passed through their setters. id
     * and uuid are not touched, so target keeps its identity.
     */
    public static void copyWithoutId(CellarStorage source, CellarStorage target) {
        target.setCellar(new Cellar(source.getCellar()));
        target.setStored(source.getStored());
        target.setModified(source.getModified());
        target.setName(source.getName());
        target.setScancode(source.getScancode());
        target.setScancodeFormat(source.getScancodeFormat());
        target.setVintage(source.getVintage());
        target.setLabel(source.getLabel());
        target.setLabelBack(source.getLabelBack());
        target.setCountry(source.getCountry());
        target.setRegion(source.getRegion());
        target.setType(source.getType());
        target.setVolume(source.getVolume());
        target.setVarietal(source.getVarietal());
        target.setProducer(source.getProducer());
        target.setAppellation(source.getAppellation());
        target.setLocation(source.getLocation());
        target.setPrice(source.getPrice());
        target.setRating(source.getRating());
        target.setInitialStorageCount(source.getInitialStorageCount());
        target.setCurrentStorageCount(source.getCurrentStorageCount());
        target.setNote(source.getNote());
        target.setMaxAge(source.getMaxAge());
        target.setAlcoholStrength(source.getAlcoholStrength());
        target.setSugar(source.getSugar());
        target.setAcidity(source.getAcidity());
        target.setFavouriteAsBoolean(source.getFavourite());
        target.setCurrency(source.getCurrency());
        target.setAuditEntryList(source.getAuditEntryList());
        target.setDeleted(source.isDeleted());
    }

    /**
     * Lists the fields in which two storages differ, one "field: a -> b" entry each. Cellars are
     * compared by uuid. The list is empty when the storages agree.
     */
    public static List<String> diff(CellarStorage a, CellarStorage b) {
        // One row per field: name, value of a, value of b. Cellars are reduced to their uuid, so
        // two Cellar objects loaded separately count as equal when their uuid matches. Primitive
        // getters are autoboxed, so Objects.equals compares values and handles nulls.
        Object[][] fields = {
                {"id", a.getId(), b.getId()}, {"uuid", a.getUuid(), b.getUuid()},
                {"parentUuid", a.getParentUuid(), b.getParentUuid()},
                {"cellar", a.getCellar() == null ? null : a.getCellar().getUuid(),
                        b.getCellar() == null ? null : b.getCellar().getUuid()},
                {"supplierCellar", a.getSupplierCellar() == null ? null : a.getSupplierCellar().getUuid(),
                        b.getSupplierCellar() == null ? null : b.getSupplierCellar().getUuid()},
                {"stored", a.getStored(), b.getStored()}, {"modified", a.getModified(), b.getModified()},
                {"name", a.getName(), b.getName()}, {"scancode", a.getScancode(), b.getScancode()},
                {"scancodeFormat", a.getScancodeFormat(), b.getScancodeFormat()},
                {"vintage", a.getVintage(), b.getVintage()}, {"label", a.getLabel(), b.getLabel()},
                {"labelBack", a.getLabelBack(), b.getLabelBack()}, {"country", a.getCountry(), b.getCountry()},
                {"region", a.getRegion(), b.getRegion()}, {"type", a.getType(), b.getType()},
                {"volume", a.getVolume(), b.getVolume()}, {"varietal", a.getVarietal(), b.getVarietal()},
                {"producer", a.getProducer(), b.getProducer()},
                {"appellation", a.getAppellation(), b.getAppellation()},
                {"location", a.getLocation(), b.getLocation()}, {"price", a.getPrice(), b.getPrice()},
                {"currency", a.getCurrency(), b.getCurrency()}, {"rating", a.getRating(), b.getRating()},
                {"initialCount", a.getInitialStorageCount(), b.getInitialStorageCount()},
                {"currentCount", a.getCurrentStorageCount(), b.getCurrentStorageCount()},
                {"note", a.getNote(), b.getNote()}, {"minAge", a.getMinAge(), b.getMinAge()},
                {"bestAge", a.getBestAge(), b.getBestAge()}, {"maxAge", a.getMaxAge(), b.getMaxAge()},
                {"alcoholStrength", a.getAlcoholStrength(), b.getAlcoholStrength()},
                {"sugar", a.getSugar(), b.getSugar()}, {"acidity", a.getAcidity(), b.getAcidity()},
                {"favourite", a.getFavourite(), b.getFavourite()}, {"deleted", a.isDeleted(), b.isDeleted()}};
        List<String> differences = new ArrayList<>();
        for (Object[] field : fields) {
            // Vintage 2015 against 2016 adds "vintage: 2015 -> 2016". The list follows the row
            // order of the table above.
            if (!java.util.Objects.equals(field[1], field[2])) {
                differences.add(field[0] + ": " + field[1] + " -> " + field[2]);
            }
        }
        return differences;
    }

    /**
     * Copies ownerId and the contact and status fields. id and uuid stay those of target.
     */
    public static void copyWithoutId(Owner source, Owner target) {
        target.setOwnerId(source.getOwnerId());
        target.setName(source.getName());
        target.setEmail(source.getEmail());
        target.setWebsite(source.getWebsite());
        target.setPhone(source.getPhone());
        target.setComment(source.getComment());
        target.setStreet(source.getStreet());
        target.setCity(source.getCity());
        target.setZip(source.getZip());
        target.setCountry(source.getCountry());
        target.setDeleted(source.isDeleted());
        target.setCreated(source.getCreated());
        target.setModified(source.getModified());

    }

    /**
     * Converts a backend storage to a local one, and null gives null. stored and modified must be
     * present, because getValue is called on them without a check; favourite is copied only when
     * its key exists. The cellar, supplier cellar and audit entries go through their own
     * converters.
     */
    static CellarStorage storageFromRemoteStorage(de.obvolio.backend.cellarsApi.model.CellarStorage remoteStorage) {
        CellarStorage localStorage = null;
        if (remoteStorage != null) {
            localStorage = new CellarStorage();
            localStorage.setUuid(remoteStorage.getUuid());
            localStorage.setCellar(cellarFromRemoteCellar(remoteStorage.getCellar()));
            localStorage.setSupplierCellar(cellarFromRemoteCellar(remoteStorage.getSupplierCellar()));
            localStorage.setName(remoteStorage.getName());
            localStorage.setScancode(remoteStorage.getScancode());
            localStorage.setScancodeFormat(remoteStorage.getScancodeFormat());
            localStorage.setVintage(remoteStorage.getVintage());
            localStorage.setLabel(remoteStorage.getLabel());
            localStorage.setLabelBack(remoteStorage.getLabelBack());
            localStorage.setCountry(remoteStorage.getCountry());
            localStorage.setRegion(remoteStorage.getRegion());
            localStorage.setType(remoteStorage.getType());
            localStorage.setVolume(remoteStorage.getVolume());
            localStorage.setVarietal(remoteStorage.getVarietal());
            localStorage.setProducer(remoteStorage.getProducer());
            localStorage.setAppellation(remoteStorage.getAppellation());
            localStorage.setLocation(remoteStorage.getLocation());
            localStorage.setPrice(remoteStorage.getPrice());
            localStorage.setRating(remoteStorage.getRating());
            localStorage.setInitialStorageCount(remoteStorage.getInitialStorageCount());
            localStorage.setCurrentStorageCount(remoteStorage.getCurrentStorageCount());
            localStorage.setNote(remoteStorage.getNote());
            localStorage.setMaxAge(remoteStorage.getMaxAge());
            localStorage.setAlcoholStrength(remoteStorage.getAlcoholStrength());
            localStorage.setSugar(remoteStorage.getSugar());
            localStorage.setAcidity(remoteStorage.getAcidity());
            if (remoteStorage.get("favourite") != null) {
                localStorage.setFavouriteAsBoolean(remoteStorage.getFavourite());
            }
            localStorage.setCurrency(remoteStorage.getCurrency());
            localStorage.setAuditEntryList(auditEntriesFromRemoteAuditEntryList(remoteStorage.getAuditEntryList()));
            localStorage.setDeleted(true);
            localStorage.setStored(new Date(remoteStorage.getStored().getValue()));
            localStorage.setModified(new Date(remoteStorage.getModified().getValue()));
            localStorage.setDeleted(remoteStorage.getDeleted());
        }
        return localStorage;
    }

    /**
     * Converts a local storage to the backend model, and null gives null. Unlike the reverse
     * direction, favourite is always sent. Stored and modified dates are wrapped in DateTime, and
     * the cellar, supplier cellar and audit entries go through their own converters.
     */
    public static de.obvolio.backend.cellarsApi.model.CellarStorage storageFromLocalStorage(CellarStorage localStorage) {
        de.obvolio.backend.cellarsApi.model.CellarStorage remoteStorage = null;
        if (localStorage != null) {
            remoteStorage = new de.obvolio.backend.cellarsApi.model.CellarStorage();
            remoteStorage.setUuid(localStorage.getUuid());
            remoteStorage.setCellar(cellarFromLocalCellar(localStorage.getCellar()));
            remoteStorage.setSupplierCellar(cellarFromLocalCellar(localStorage.getSupplierCellar()));
            remoteStorage.setName(localStorage.getName());
            remoteStorage.setScancode(localStorage.getScancode());
            remoteStorage.setScancodeFormat(localStorage.getScancodeFormat());
            remoteStorage.setVintage(localStorage.getVintage());
            remoteStorage.setLabel(localStorage.getLabel());
            remoteStorage.setLabelBack(localStorage.getLabelBack());
            remoteStorage.setCountry(localStorage.getCountry());
            remoteStorage.setRegion(localStorage.getRegion());
            remoteStorage.setType(localStorage.getType());
            remoteStorage.setVolume(localStorage.getVolume());
            remoteStorage.setVarietal(localStorage.getVarietal());
            remoteStorage.setProducer(localStorage.getProducer());
            remoteStorage.setAppellation(localStorage.getAppellation());
            remoteStorage.setLocation(localStorage.getLocation());
            remoteStorage.setPrice(localStorage.getPrice());
            remoteStorage.setRating(localStorage.getRating());
            remoteStorage.setInitialStorageCount(localStorage.getInitialStorageCount());
            remoteStorage.setCurrentStorageCount(localStorage.getCurrentStorageCount());
            remoteStorage.setNote(localStorage.getNote());
            remoteStorage.setMaxAge(localStorage.getMaxAge());
            remoteStorage.setAlcoholStrength(localStorage.getAlcoholStrength());
            remoteStorage.setSugar(localStorage.getSugar());
            remoteStorage.setAcidity(localStorage.getAcidity());
            remoteStorage.setFavourite(localStorage.getFavourite());
            remoteStorage.setCurrency(localStorage.getCurrency());
            remoteStorage.setAuditEntryList(auditEntriesFromLocalAuditEntryList(localStorage.getAuditEntryList()));
            remoteStorage.setDeleted(true);
            remoteStorage.setStored(new DateTime(localStorage.getStored()));
            remoteStorage.setModified(new DateTime(localStorage.getModified()));
            remoteStorage.setDeleted(localStorage.isDeleted());
        }
        return remoteStorage;
    }

    /**
     * A null list gives an empty list. Each remote storage becomes a local one in the same order.
     */
    public static List<CellarStorage> storagesFromRemoteStorageList(List<de.obvolio.backend.cellarsApi.model.CellarStorage> remoteStorageList) {
        List<CellarStorage> localStorageList = new ArrayList<>();
        if (remoteStorageList != null) {
            for (de.obvolio.backend.cellarsApi.model.CellarStorage remoteStorage : remoteStorageList) {
                localStorageList.add(storageFromRemoteStorage(remoteStorage));
            }
        }
        return localStorageList;
    }

    /**
     * A null list gives an empty list. Each local storage becomes a backend object in the same
     * order.
     */
    public static List<de.obvolio.backend.cellarsApi.model.CellarStorage> storagesFromLocalStorageList(List<CellarStorage> localStorageList) {
        List<de.obvolio.backend.cellarsApi.model.CellarStorage> remoteStorageList = new ArrayList<>();
        if (localStorageList != null) {
            for (CellarStorage localStorage : localStorageList) {
                remoteStorageList.add(storageFromLocalStorage(localStorage));
            }
        }
        return remoteStorageList;
    }

    /**
     * A null list gives an empty list, which storageFromLocalStorage relies on when a storage has
     * no audit entries.
     */
    public static List<de.obvolio.backend.cellarsApi.model.AuditEntry> auditEntriesFromLocalAuditEntryList(List<AuditEntry> localAuditEntryList) {
        List<de.obvolio.backend.cellarsApi.model.AuditEntry> remoteAuditEntryList = new ArrayList<>();
        if (localAuditEntryList != null) {
            for (AuditEntry localAuditEntry : localAuditEntryList) {
                remoteAuditEntryList.add(auditEntryFromLocalAuditEntry(localAuditEntry));
            }
        }
        return remoteAuditEntryList;
    }

    /**
     * Copies the fields one by one, and null gives null. The stored date and the action date are
     * wrapped in DateTime for the backend model.
     */
    public static de.obvolio.backend.cellarsApi.model.AuditEntry auditEntryFromLocalAuditEntry(AuditEntry localAuditEntry) {
        de.obvolio.backend.cellarsApi.model.AuditEntry remoteAuditEntry = null;
        if (localAuditEntry != null) {
            remoteAuditEntry = new de.obvolio.backend.cellarsApi.model.AuditEntry();
            remoteAuditEntry.setUuid(localAuditEntry.getUuid());
            remoteAuditEntry.setObjectId(localAuditEntry.getObjectId());
            remoteAuditEntry.setOwnerId(localAuditEntry.getOwnerId());
            remoteAuditEntry.setAction(localAuditEntry.getAction());
            remoteAuditEntry.setLongValue(localAuditEntry.getLongValue());
            remoteAuditEntry.setDoubleValue(localAuditEntry.getDoubleValue());
            remoteAuditEntry.setTextValue(localAuditEntry.getTextValue());
            remoteAuditEntry.setStored(new DateTime(localAuditEntry.getStored()));
            remoteAuditEntry.setActionDate(new DateTime(localAuditEntry.getActionDate()));
        }
        return remoteAuditEntry;
    }

    /**
     * A null list gives an empty list, so a storage read from the backend always gets a list of
     * audit entries.
     */
    public static List<AuditEntry> auditEntriesFromRemoteAuditEntryList(List<de.obvolio.backend.cellarsApi.model.AuditEntry> remoteAuditEntryList) {
        List<AuditEntry> localAuditEntryList = new ArrayList<>();
        if (remoteAuditEntryList != null) {
            for (de.obvolio.backend.cellarsApi.model.AuditEntry remoteAuditEntry : remoteAuditEntryList) {
                localAuditEntryList.add(auditEntryFromRemoteAuditEntry(remoteAuditEntry));
            }
        }
        return localAuditEntryList;
    }

    /**
     * Each field is copied only when its key is present, so missing values keep the defaults of a
     * new AuditEntry rather than being set to null.
     */
    private static AuditEntry auditEntryFromRemoteAuditEntry(de.obvolio.backend.cellarsApi.model.AuditEntry remoteAuditEntry) {
        AuditEntry localAuditEntry = null;
        if (remoteAuditEntry != null) {
            localAuditEntry = new AuditEntry();
            if (remoteAuditEntry.get("uuid") != null) {
                localAuditEntry.setUuid(remoteAuditEntry.getUuid());
            }
            if (remoteAuditEntry.get("ownerId") != null) {
                localAuditEntry.setOwnerId(remoteAuditEntry.getOwnerId());
            }
            if (remoteAuditEntry.get("objectId") != null) {
                localAuditEntry.setObjectId(remoteAuditEntry.getObjectId());
            }
            if (remoteAuditEntry.get("action") != null) {
                localAuditEntry.setAction(remoteAuditEntry.getAction());
            }
            if (remoteAuditEntry.get("longValue") != null) {
                localAuditEntry.setLongValue(remoteAuditEntry.getLongValue());
            }
            if (remoteAuditEntry.get("doubleValue") != null) {
                localAuditEntry.setDoubleValue(remoteAuditEntry.getDoubleValue());
            }
            if (remoteAuditEntry.get("textValue") != null) {
                localAuditEntry.setTextValue(remoteAuditEntry.getTextValue());
            }
            if (remoteAuditEntry.get("stored") != null) {
                localAuditEntry.setStored(new Date(remoteAuditEntry.getStored().getValue()));
            }
            if (remoteAuditEntry.get("actionDate") != null) {
                localAuditEntry.setActionDate(new Date(remoteAuditEntry.getActionDate().getValue()));
            } else if (remoteAuditEntry.getStored() != null) {
                // without an action date the stored date is used instead
                localAuditEntry.setActionDate(new Date(remoteAuditEntry.getStored().getValue()));
            }
        }
        return localAuditEntry;
    }

    /**
     * A null list gives an empty list. Each remote label is converted in the same order.
     */
    public static List<de.obvolio.android.model.Label> labelsFromRemoteLabelList(List<Label> remoteLabelList) {
        List<de.obvolio.android.model.Label> localLabelList = new ArrayList<>();
        if (remoteLabelList != null) {
            for (Label remoteLabel : remoteLabelList) {
                localLabelList.add(labelFromRemoteLabel(remoteLabel));
            }
        }
        return localLabelList;
    }

    /**
     * Copies only the keys present in the remote label. The downloaded flag is set to true
     * whenever the "downloaded" key exists, whatever its value.
     */
    public static de.obvolio.android.model.Label labelFromRemoteLabel(Label remoteLabel) {
        de.obvolio.android.model.Label localLabel = null;
        if (remoteLabel != null) {
            localLabel = new de.obvolio.android.model.Label();
            if (remoteLabel.get("uuid") != null) {
                localLabel.setUuid(remoteLabel.getUuid());
            }
            if (remoteLabel.get("ownerId") != null) {
                localLabel.setOwnerId(remoteLabel.getOwnerId());
            }
            if (remoteLabel.get("name") != null) {
                localLabel.setName(remoteLabel.getName());
            }
            if (remoteLabel.get("length") != null) {
                localLabel.setLength(remoteLabel.getLength());
            }
            if (remoteLabel.get("url") != null) {
                localLabel.setUrl(remoteLabel.getUrl());
            }
            if (remoteLabel.get("stored") != null) {
                localLabel.setStored(new Date(remoteLabel.getStored().getValue()));
            }
            if (remoteLabel.get("downloaded") != null) {
                localLabel.setDownloaded(true);
            }
        }
        return localLabel;
    }

    /**
     * Copies the descriptive fields to the backend label. The downloaded flag is not part of what
     * is sent.
     */
    public static Label labelFromLocalLabel(de.obvolio.android.model.Label localLabel) {
        Label remoteLabel = null;
        if (localLabel != null) {
            remoteLabel = new Label();
            remoteLabel.setUuid(localLabel.getUuid());
            remoteLabel.setOwnerId(localLabel.getOwnerId());
            remoteLabel.setName(localLabel.getName());
            remoteLabel.setLength(localLabel.getLength());
            remoteLabel.setUrl(localLabel.getUrl());
            remoteLabel.setStored(new DateTime(localLabel.getStored()));
        }
        return remoteLabel;
    }

    /**
     * A null list gives an empty list. Each remote owner is converted in the same order.
     */
    public static List<Owner> ownersFromRemoteOwnerList(List<de.obvolio.backend.cellarsApi.model.Owner> remoteOwnerList) {
        List<Owner> localOwnerList = new ArrayList<>();
        if (remoteOwnerList != null) {
            for (de.obvolio.backend.cellarsApi.model.Owner remoteOwner : remoteOwnerList) {
                localOwnerList.add(ownerFromRemoteOwner(remoteOwner));
            }
        }
        return localOwnerList;
    }

    /**
     * Copies the contact fields directly. created, modified and deleted are set only when present,
     * so missing values keep the defaults of a new Owner.
     */
    public static Owner ownerFromRemoteOwner(de.obvolio.backend.cellarsApi.model.Owner remoteOwner) {
        Owner localOwner = null;
        if (remoteOwner != null) {
            localOwner = new Owner();
            localOwner.setOwnerId(remoteOwner.getOwnerId());
            localOwner.setUuid(remoteOwner.getUuid());
            localOwner.setName(remoteOwner.getName());
            localOwner.setEmail(remoteOwner.getEmail());
            localOwner.setWebsite(remoteOwner.getWebsite());
            localOwner.setPhone(remoteOwner.getPhone());
            localOwner.setComment(remoteOwner.getComment());
            localOwner.setStreet(remoteOwner.getStreet());
            localOwner.setCity(remoteOwner.getCity());
            localOwner.setZip(remoteOwner.getZip());
            localOwner.setCountry(remoteOwner.getCountry());
            if (remoteOwner.getCreated() != null) {
                localOwner.setCreated(new Date(remoteOwner.getCreated().getValue()));
            }
            if (remoteOwner.getModified() != null) {
                localOwner.setModified(new Date(remoteOwner.getModified().getValue()));
            }
            if (remoteOwner.get("deleted") != null) {
                localOwner.setDeleted(remoteOwner.getDeleted());
            }
        }
        return localOwner;
    }

    /**
     * Converts a local owner to the backend model, and null gives null. Dates are wrapped in
     * DateTime, and the deleted flag is always sent.
     */
    public static de.obvolio.backend.cellarsApi.model.Owner ownerFromLocalOwner(Owner localOwner) {
        de.obvolio.backend.cellarsApi.model.Owner remoteOwner = null;
        if (localOwner != null) {
            remoteOwner = new de.obvolio.backend.cellarsApi.model.Owner();
            remoteOwner.setUuid(localOwner.getUuid());
            remoteOwner.setOwnerId(localOwner.getOwnerId());
            remoteOwner.setName(localOwner.getName());
            remoteOwner.setEmail(localOwner.getEmail());
            remoteOwner.setWebsite(localOwner.getWebsite());
            remoteOwner.setPhone(localOwner.getPhone());
            remoteOwner.setComment(localOwner.getComment());
            remoteOwner.setStreet(localOwner.getStreet());
            remoteOwner.setCity(localOwner.getCity());
            remoteOwner.setZip(localOwner.getZip());
            remoteOwner.setCountry(localOwner.getCountry());
            remoteOwner.setCreated(new DateTime(localOwner.getCreated()));
            remoteOwner.setModified(new DateTime(localOwner.getModified()));
            remoteOwner.setDeleted(localOwner.isDeleted());
        }
        return remoteOwner;
    }

    /**
     * Converts all remote owners and keeps only those marked deleted. A null input list gives an
     * empty result.
     */
    public static List<Owner> ownersFromDeletedRemoteOwnerList(List<de.obvolio.backend.cellarsApi.model.Owner> remoteOwnerList) {
        List<Owner> localOwnerList = ownersFromRemoteOwnerList(remoteOwnerList);
        List<Owner> deletedOwnerList = new ArrayList<>();
        for (Owner localOwner : localOwnerList) {
            if (localOwner.isDeleted()) {
                deletedOwnerList.add(localOwner);
            }
        }
        return deletedOwnerList;
    }

    /**
     * Determines the content URI for a given label path to be used by image views to display a label.
     *
     * @param context The context.
     * @param label   path to label to get the content URI for
     * @return content URI pointing to label, <code>null</code> if it cannot be determined
     */

    public static Uri getUriFromLabel(Context context, String label) {
        // label must not be null. A "content:" label is parsed as it stands. A label starting with
        // "/" is used as a path. Any other label is resolved under getFilesDir, so "a.jpg" becomes
        // "<filesDir>/a.jpg".
        Uri contentUri;
        Timber.d("get URI for label %s", label);
        if (label.startsWith("content:")) {
            contentUri = Uri.parse(label);
        } else {
            // try to get app-wide content URI for given label
            String path;
            if (label.startsWith("/")) {
                path = label;
            } else {
                path = context.getFilesDir() + "/" + label;
            }
            try {
                // FileProvider builds the content URI only for files under the roots configured
                // for this authority. Other paths throw IllegalArgumentException, which is caught
                // here and returns null.
                contentUri = FileProvider.getUriForFile(context, "de.obvolio.android.provider",
                        new File(path));
            } catch (Exception e) {
                Timber.e(e, "failed to get URI for label: %s", label);
                contentUri = null;
            }
        }
        return contentUri;
    }
}
