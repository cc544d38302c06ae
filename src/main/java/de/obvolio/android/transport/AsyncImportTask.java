/*
 * Imports a cellar from an archive chosen in ImportCellarDialog on a background thread, showing a
 * non-cancelable progress dialog with a maximum of 5 meanwhile. The archive is read from its file
 * path when that file exists, using the ZIP, WWI or CSV importer by extension, and otherwise from
 * its URI. A non-null list of storages counts as success. In that case the user is notified, the
 * archive's cellar is saved as the default, and the context, when it implements
 * OnImportDialogListener, is told that the import succeeded.
 */
package de.obvolio.android.transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import de.obvolio.android.ArchiveInfo;
import de.obvolio.android.R;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.NotificationUtil;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.List;

import timber.log.Timber;

public class AsyncImportTask extends AsyncTask<Void, Integer, List<CellarStorage>> {

    public AsyncImportTask(@NonNull Context ctx, @NonNull ArchiveInfo archiveInfo) {
        if (ctx == null) {
            throw new InvalidParameterException("ctx is null");
        }
        this.ctx = ctx;
        try {
            // If the context does not implement the listener, the exception is logged and
            // mListener stays null, so a successful import simply skips the callback.
            mListener = (ImportCellarDialog.OnImportDialogListener) ctx;
        } catch (ClassCastException e) {
            Timber.e(e, "%s must implement ImportDialogListener: ", ctx.getClass().getName());
        }
        this.archiveInfo = archiveInfo;
    }

    @Override
    protected void onPreExecute() {
        dialog = makeDialog(ctx);
    }

    @Override
    protected List<CellarStorage> doInBackground(Void... noparams) {
        List<CellarStorage> cellarStorageList = null;
        if (!TextUtils.isEmpty(archiveInfo.getPath()) && new File(archiveInfo.getPath()).exists()) {
            String filename = archiveInfo.getPath();
            if (filename != null && filename.endsWith(".zip")) {
                cellarStorageList = CellarUtil.importFromZipFile(ctx, filename, dialog);
            } else if (filename != null && filename.endsWith(".wwi")) {
                cellarStorageList = CellarUtil.importFromWwiFile(ctx, filename, dialog);
            } else {
                // Any other extension, not only .csv, goes to the CSV importer.
                cellarStorageList = CellarUtil.importFromCsvFile(ctx, filename, dialog);
            }
        } else if (archiveInfo.getUri() != null) {
            cellarStorageList = CellarUtil.importFromUri(ctx, archiveInfo.getUri(), dialog);
        }
        return cellarStorageList;
    }

    @Override
    protected void onPostExecute(List<CellarStorage> cellarStorageList) {
       if (cellarStorageList != null) {
            // The log uses the storage count stored in the archive info, while the notification
            // uses the size of the list actually imported.
            Timber.i("Imported cellar %s (%d storages)", archiveInfo.getCellar().getName(), archiveInfo.getCount());
            showNotification(R.string.msg_cellar_imported, cellarStorageList.size(), archiveInfo.getCellar().getName());
            doSwitchCellar(archiveInfo.getCellar());
        } else {
            showNotification(R.string.msg_cellar_import_failed);
        }
        // The dialog is dismissed only after the notification and the cellar switch, and only if
        // it is still showing. Dismiss errors are ignored.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                // ignore me
            }
        }
    }

    private void showNotification(int message, Object... params) {
        NotificationUtil.showNotification(ctx, R.string.title_import_cellar, message, params);
    }

    private ProgressDialog makeDialog(Context ctx) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setCancelable(false);
        dialog.setMessage(ctx.getString(R.string.title_import_cellar));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(PROGRESS_MAX);
        // brief pause after showing the dialog
        dialog.show();
        try {
            // This runs in onPreExecute on the UI thread, so the 500 ms pause delays the start of
            // the background import by that amount.
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
        return dialog;
    }

    private void doSwitchCellar(Cellar cellar) {
        CellarUtil.saveDefaultCellar(ctx, cellar);
        if (mListener != null) {
            mListener.onImportCellarDialogSuccess();
        }
    }

    private ProgressDialog dialog;
    private final ArchiveInfo archiveInfo;
    private Context ctx;
    private ImportCellarDialog.OnImportDialogListener mListener;

    private static final int PROGRESS_MAX = 5;
}
