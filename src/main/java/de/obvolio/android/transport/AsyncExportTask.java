/*
 * Exports the cellar data to a CSV or ZIP file in the background while a non-cancelable progress
 * dialog is shown on the UI thread. doLocalExport picks the export folder, runs the CellarUtil
 * exporter for the chosen type and turns a null path into -1. doInBackground maps -1 to null so
 * onPostExecute can tell failure from success. On success an audit entry is written, and the
 * notification shows the number taken from the dialog's maximum together with the default cellar's
 * name, or "?" when there is none.
 */
package de.obvolio.android.transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;

import de.obvolio.android.R;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.util.AuditUtil;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.NotificationUtil;

import java.io.File;
import java.security.InvalidParameterException;

import timber.log.Timber;

public class AsyncExportTask extends AsyncTask<Integer, Integer, Integer> {

    public AsyncExportTask(@NonNull Context ctx, ExportType exportType) {
        if (ctx == null) {
            throw new InvalidParameterException("ctx is null");
        }
        this.ctx = ctx;
        this.exportType = exportType;
    }

    @Override
    protected void onPreExecute() {
        dialog = makeDialog(ctx);
    }

    @Override
    protected Integer doInBackground(Integer... ids) {
        // -1 is the failure marker from doLocalExport. Any other value, including 0, is passed
        // through as a success count.
        int syncStatus = doLocalExport();
        final Integer result;
        if (syncStatus == -1) {
            result = null;
        } else {
            result = syncStatus;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            // Dismiss errors are swallowed so the notification below is still shown.
            dialog.dismiss();
        } catch (Exception ex) {
            // ignore errors on dismiss
        }
        if (result != null) {
            Cellar cellar = CellarUtil.getDefaultCellar(ctx);
            AuditUtil.logCellarExport(cellar);
            // The default cellar may be null here. The audit call receives it unchanged, and only
            // the message falls back to "?".
            showNotification(R.string.msg_cellar_exported, result, (cellar == null ? "?" : cellar.getName()));
        } else {
            String exporterror = ctx.getResources().getString(R.string.msg_cellar_export_failed);
            Timber.e(exporterror);
            showNotification(R.string.msg_cellar_export_failed);
        }
    }

    private void showNotification(int message, Object... params) {
        NotificationUtil.showNotification(ctx, R.string.title_export_cellar, message, params);
    }

    private int doLocalExport() {
        String filepath = getFolderForExports();
        int result;
        // The dialog is handed to the exporter, and on success its maximum, which starts at 0,
        // becomes the reported count. For example, an exporter that raises the maximum to 12
        // yields a count of 12.
        switch (this.exportType) {
            case CSV: {
                String exportedPath = CellarUtil.exportAsCsvFile(ctx, filepath, dialog);
                if (exportedPath == null) {
                    result = -1;
                } else {
                    result = dialog.getMax();
                }
                break;
            }
            case ZIP: {
                String exportedPath = CellarUtil.exportAsZipFile(ctx, filepath, dialog);
                if (exportedPath == null) {
                    result = -1;
                } else {
                    result = dialog.getMax();
                }
                break;
            }
            // Returning -1 means any enum constant without a case here is reported as a failed
            // export.
            default: {
                result = -1; // this should never happen
                break;
            }
        }
        return result;
    }

    @NonNull
    private String getFolderForExports() {
        final File folder;
        // On Android 10 (Q) and later the app-private files dir is used. Earlier versions use a
        // "obvolio" folder on external storage, created if missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folder = ctx.getFilesDir();
        } else {
            File sdcard = Environment.getExternalStorageDirectory();
            folder = new File(sdcard, "obvolio");
            // A failure to create the folder is only logged. The path is returned anyway, so the
            // exporter may receive a folder that does not exist.
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    Timber.e("cannot create folder %s", folder.getAbsolutePath());
                } else {
                    Timber.i("created folder %s for export", folder.getAbsolutePath());
                }
            }
        }
        return folder.getPath();
    }

    private ProgressDialog makeDialog(Context ctx) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setCancelable(false);
        dialog.setMessage(ctx.getString(R.string.title_export_cellar));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(0);
        dialog.show();
        return dialog;
    }

    private ProgressDialog dialog;
    private Context ctx;

    private ExportType exportType;

    public enum ExportType {
        CSV, ZIP
    }
}
