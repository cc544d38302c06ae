/*
 * Lists cellar archives in CSV, WWI or ZIP form and lets the user import, share by mail or delete
 * them, depending on the action of the starting intent. onCreate picks where the archives come
 * from. VIEW and SEND intents yield at most one archive, read from a file path or a content URI,
 * while the share action and any other action scan the export folder. Taps are routed by the same
 * action: the share action builds a send intent carrying a FileProvider URI, and the import
 * actions start an AsyncImportTask. selectedAinfo carries the chosen archive from a tap or long
 * press to the delete dialog and the import success callback.
 */
package de.obvolio.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import de.obvolio.android.transport.AsyncImportTask;
import de.obvolio.android.transport.ImportCellarDialog;
import de.obvolio.android.util.CellarUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ImportCellarActivity extends BasicActivity implements AdapterView.OnItemClickListener,
        ImportCellarDialog.OnImportDialogListener {

    /**
     * Dialog id passed to showDialog and matched again in onCreateDialog.
     */
    private static final int DIALOG_DELETE_ARCHIVE = 0;

    /** mimetype for sharing in CSV format. */
    public static final String MIMETYPE_TEXT_COMMA_SEPARATED_VALUES = "text/csv"; //$NON-NLS-1$

    /** mimetype for ZIP format. */
    public static final String MIMETYPE_APPLICATION_ZIP = "application/zip"; //$NON-NLS-1$

    ListView listView;
    /**
     * Backs the list view; a successful delete removes the entry here, so the list updates without
     * rescanning the folder.
     */
    ArrayAdapter<ArchiveInfo> archiveAdapter;

    /**
     * Archive last picked by a tap or a context menu; the delete dialog and the import callback
     * read it, and it stays null until something is picked.
     */
    private ArchiveInfo selectedAinfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_list);
        listView = findViewById(R.id.export_list_view);
        List<ArchiveInfo> exportList;

        // The intent action decides both the title and the source of the archives, and VIEW and
        // SEND load through the same path.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            setTitle(R.string.title_import_cellar);
            exportList = loadArchiveInfoFromIntent(getIntent());
        } else if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            setTitle(R.string.title_import_cellar);
            exportList = loadArchiveInfoFromIntent(getIntent());
        } else if ("de.obvolio.android.SHARE_EXPORT".equals(getIntent().getAction())) {
            setTitle(R.string.share_cellar_title);
            exportList = loadArchiveInfoFromFilesystem();
        } else {
            // Any other action, including the import action or none at all, scans the export
            // folder; finish() only schedules closing, so the adapter below is still set up.
            exportList = loadArchiveInfoFromFilesystem();
            if (exportList.size() < 1) {
                showToast(R.string.msg_cellar_export_not_available);
                finish();
            }
        }

        // Long-pressing a row opens the maintenance menu, and onContextItemSelected reads the row
        // position back from the menu info.
        registerForContextMenu(listView);
        archiveAdapter = new ArchiveAdapter(this, R.layout.export_item, exportList);
        listView.setAdapter(archiveAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Builds a list of zero or one archive: the data URI is tried first, and EXTRA_STREAM only
     * when there is no data URI. An unknown scheme shows a toast naming the scheme, and with
     * neither URI the activity finishes. An archive that cannot be parsed is left out, so the list
     * may be empty.
     */
    private List<ArchiveInfo> loadArchiveInfoFromIntent(Intent intent) {
        List<ArchiveInfo> dataList = new ArrayList<>();
        Uri archiveUri = intent.getData();
        if (archiveUri != null) {
            // A file URI is classified by its path suffix like an exported file, while a content
            // URI is read through the content resolver.
            if ("file".equals(archiveUri.getScheme())) {
                String pathname = archiveUri.getPath();
                ArchiveInfo archiveInfo = loadArchiveInfo(new File(pathname));
                if (archiveInfo != null) {
                    dataList.add(archiveInfo);
                }

            } else

            if ("content".equals(archiveUri.getScheme())) {
                ArchiveInfo archiveInfo = loadArchiveInfo(archiveUri);
                if (archiveInfo != null) {
                    dataList.add(archiveInfo);
                }

            } else {
                showToast(R.string.msg_cellar_import_failed_m1, archiveUri.getScheme());
            }

        } else {
            Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (streamUri != null) {
                // A file: stream has no MIME type, so it is read from its path like a file: data URI.
                ArchiveInfo archiveInfo = "file".equals(streamUri.getScheme())
                        ? loadArchiveInfo(new File(streamUri.getPath())) : loadArchiveInfo(streamUri);
                if (archiveInfo != null) {
                    dataList.add(archiveInfo);
                }

            } else {
                showToast(R.string.msg_cellar_import_failed);
                finish();
            }
        }

        return dataList;
    }

    /**
     * Passes the stream together with the resolver's MIME type, and the finally block closes the
     * stream even when parsing fails; an IOException is only logged, so the result is then null.
     */
    private ArchiveInfo loadArchiveInfo(Uri uri) {
        ArchiveInfo archiveInfo = null;

        try {
            InputStream is = getContentResolver().openInputStream(uri);
            try {
                archiveInfo = loadArchiveInfo(is, getContentResolver().getType(uri), uri);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } catch (IOException e) {
            Timber.e(e, "Cannot read data from uri: %s", uri);
        }

        return archiveInfo;
    }

    private ArchiveInfo loadArchiveInfo(InputStream is, String mimeType, Uri uri) {
        // CellarUtil decides the format from the stream and the MIME type, and returns null when
        // it cannot read it.
        ArchiveInfo archiveInfo = CellarUtil.getInfoFromInputStream(this, is, mimeType);

        if (archiveInfo != null) {
            // Stores the URI on the archive so that it can be opened again later for import.
            archiveInfo.setUri(uri);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                addArchiveInfoFromUri(archiveInfo, uri);
            }
        }
        return archiveInfo;
    }

    /**
     * Runs only when the parsed size is below 1. It then reads the first row of the provider's
     * metadata and takes the display name, size and last-modified time, each only if the column
     * exists and has the expected type. Empty names and negative numbers are skipped, so earlier
     * values stay in place. Any exception is logged and leaves the info unchanged.
     */
    private void addArchiveInfoFromUri(ArchiveInfo archiveInfo, Uri uri) {
        if (archiveInfo.getFileSize() < 1) {
            try {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (nameIndex != -1 && cursor.getType(nameIndex) == Cursor.FIELD_TYPE_STRING) {
                            String title = cursor.getString(nameIndex);
                            Timber.d("title: %s", title); //$NON-NLS-1$
                            if (!TextUtils.isEmpty(title)) {
                                archiveInfo.setName(title);
                            }
                        }

                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        if (sizeIndex != -1 && cursor.getType(sizeIndex) == Cursor.FIELD_TYPE_INTEGER) {
                            long filesize = cursor.getLong(sizeIndex);
                            Timber.d("filesize: %d", filesize); //$NON-NLS-1$
                            if (filesize > -1) {
                                archiveInfo.setFileSize(filesize);
                            }
                        }

                        // The last-modified value is in milliseconds since the epoch; a value of 0
                        // still passes the check below and becomes the epoch date.
                        int lastModifiedIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
                        if (lastModifiedIndex != -1 && cursor.getType(lastModifiedIndex) == Cursor.FIELD_TYPE_INTEGER) {
                            long dateModified = cursor.getLong(lastModifiedIndex);
                            Timber.d("dateModified: %s", new Date(dateModified)); //$NON-NLS-1$
                            if (dateModified > -1) {
                                archiveInfo.setCreated(new Date(dateModified));
                            }

                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                Timber.e("cannot load archive info for uri %s (%s)", uri, e.getMessage()); //$NON-NLS-1$
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mn_import, menu);
        menu.setHeaderIcon(R.drawable.ic_menu_manage);
        menu.setHeaderTitle(R.string.menu_archive_maintain);
    }

    /**
     * The legacy dialog API creates a dialog only once per id and then reuses it, so its button
     * handler reads selectedAinfo when clicked rather than when the dialog is built.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DELETE_ARCHIVE:
                return createDialogDeleteArchive().create();
            default:
                return null;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The pressed row's archive is stored before the switch, so the delete dialog acts on this
        // row; any other menu id falls through to the superclass.
        selectedAinfo = archiveAdapter.getItem(info.position);
        switch (item.getItemId()) {
            case R.id.delete_archive:
                showDialog(DIALOG_DELETE_ARCHIVE);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // For the share action, the archive is mailed and the activity closes. For VIEW, SEND or
        // the import action, the import runs in a background task and the activity stays open
        // until onImportCellarDialogSuccess is called. Taps under any other action do nothing.
        ArchiveInfo ainfo = archiveAdapter.getItem(position);
        if ("de.obvolio.android.SHARE_EXPORT".equals(getIntent().getAction())) {
            handleSendArchive(ainfo);
            finish();
        } else

        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) || Intent.ACTION_SEND
                .equals(getIntent().getAction())
                || "de.obvolio.android.IMPORT".equals(getIntent().getAction())) {
            selectedAinfo = ainfo;
            new AsyncImportTask(this, ainfo).execute();
        }
    }

    /**
     * Scans the export folder and turns the files it finds into a sorted list of archive entries.
     */
    private List<ArchiveInfo> loadArchiveInfoFromFilesystem() {
        return makeArchiveInfoList(findExportPathnames());
    }

    private ArchiveInfo loadArchiveInfo(File file) {
        return makeArchiveInfo(file.getAbsolutePath());
    }

    private String[] findExportPathnames() {
        return CellarUtil.externalFilelist(this, "keller-meister");
    }

    /**
     * A file with an unknown suffix or unreadable contents gives null and is dropped; the rest are
     * sorted by ArchiveInfo's natural order.
     */
    private List<ArchiveInfo> makeArchiveInfoList(String[] filenames) {
        List<ArchiveInfo> dataList = new ArrayList<>();

        for (String filename : filenames) {
            ArchiveInfo info = makeArchiveInfo(filename);
            if (info != null)
                dataList.add(info);
        }

        Collections.sort(dataList);
        return dataList;
    }

    /**
     * The format is chosen only by an exact lowercase suffix: "cellar.csv" is read as CSV, while
     * "cellar.CSV" or "cellar.txt" gives null.
     */
    private ArchiveInfo makeArchiveInfo(String filename) {
        ArchiveInfo info = null;
        if (filename.endsWith(".csv")) {
            info = CellarUtil.getInfoFromCsvFile(this, filename);
        } else if (filename.endsWith(".wwi")) {
            info = CellarUtil.getInfoFromWwiFile(this, filename);
        } else if (filename.endsWith(".zip")) {
            info = CellarUtil.getInfoFromZipFile(this, filename);
        }
        return info;
    }

    private AlertDialog.Builder createDialogDeleteArchive() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Because the dialog is not cancelable, only the two buttons close it. Yes deletes the
        // file behind selectedAinfo and removes the entry from the adapter only when the delete
        // succeeds.
        builder.setMessage(R.string.delete_archive_title).setCancelable(false).setPositiveButton(
                R.string.msg_yes, (dialog, id) -> {
                    if (selectedAinfo != null) {
                        File f = new File(selectedAinfo.getPath());
                        if (f.delete()) {
                            archiveAdapter.remove(selectedAinfo);
                        } else {
                            showToastShort(R.string.msg_archive_deleted_failed);
                        }
                    } else {
                        showToastShort("Oops, no archive selected");
                    }
                }).setNegativeButton(R.string.msg_no, (dialog, id) -> dialog.cancel());
        return builder;
    }

    /**
     * Attaches the archive as a FileProvider content URI, so the receiving app gets access without
     * a raw file path. The body text includes info.getCreated(), so that value must be set.
     */
    private void handleSendArchive(ArchiveInfo info) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:")); // NON-NLS

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the receiving app opens as its own entry in the recent tasks
            // list.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        String subject = getResources().getString(R.string.archive_subject);
        String text = getResources().getString(R.string.archive_text, info.getCreated().toString());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        // Any failure, such as a path outside the provider's configured roots or no app to handle
        // the intent, shows a toast and is logged.
        try {
            Uri contentUri = FileProvider.getUriForFile(this, "de.obvolio.android.provider", new File(info.getPath()));

            sendIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    contentUri);

            setMimeType(info, sendIntent);

            startActivity(sendIntent);
        } catch (Exception e) {
            showToast(R.string.msg_activity_not_found);
            Timber.e("Failed to share archive " + info + ": " + e.getMessage());
        }
    }

    /**
     * Chooses the type by path suffix: .zip gives application/zip and .csv gives text/csv. Any
     * other file, such as .wwi, is typed by size: 60000 bytes gives application/zip, and 50000
     * bytes or fewer gives text/csv.
     */
    private void setMimeType(ArchiveInfo info, Intent sendIntent) {
        if (info.getPath().endsWith(".zip")) {
            sendIntent.setType(MIMETYPE_APPLICATION_ZIP);
        } else if (info.getPath().endsWith(".csv")) {
            sendIntent.setType(MIMETYPE_TEXT_COMMA_SEPARATED_VALUES);
        } else {
            if (info.getFileSize() > 50000L) {
                sendIntent.setType(MIMETYPE_APPLICATION_ZIP);
            } else {
                sendIntent.setType(MIMETYPE_TEXT_COMMA_SEPARATED_VALUES);
            }
        }
    }

    /**
     * Callback from the import dialog; it logs the imported archive and closes the activity.
     */
    @Override
    public void onImportCellarDialogSuccess() {
        Timber.i("Import of cellar succeeded: %s", selectedAinfo);
        finish();
    }
}
