/*
 * Deletes one cellar by id on a background thread while a non-cancelable horizontal progress
 * dialog is shown, then reports the outcome on the UI thread. The cellar is loaded before deletion
 * so that its name is still available afterwards, and a null result from the background step means
 * the deletion failed. On success the task writes an audit entry, notifies the user, resets the
 * default cellar and asks the context, which must implement DeleteCellarDialog.OnRefreshListener,
 * to refresh its cellar list.
 */
package de.obvolio.android.transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import de.obvolio.android.R;
import de.obvolio.android.cellar.DeleteCellarDialog;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.AuditUtil;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.NotificationUtil;

import java.security.InvalidParameterException;

public class AsyncDeleteCellarTask extends AsyncTask<Long, Integer, Cellar> {
    private ProgressDialog dialog;
    private final Context ctx;

    public AsyncDeleteCellarTask(@NonNull Context ctx) {
        if (ctx == null) {
            throw new InvalidParameterException("ctx is null");
        }
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        dialog = makeDialog(ctx);
    }

    @Override
    protected Cellar doInBackground(Long... cellarIds) {
        // Only the first id is used. Further ids are ignored, and calling with no id throws
        // ArrayIndexOutOfBoundsException.
        return onDeleteCellar(cellarIds[0]);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        dialog.incrementProgressBy(progress[0]);
    }

    @Override
    protected void onPostExecute(Cellar cellar) {
        dialog.dismiss();
        if (cellar != null) {
            AuditUtil.logCellarDelete(cellar);
            showNotification(R.string.msg_cellar_deleted, cellar.getName());
            CellarUtil.resetDefaultCellar(ctx);
            ((DeleteCellarDialog.OnRefreshListener) ctx).onRefreshCellarList();
        } else {
            showNotification(R.string.msg_cellar_deleted_failed);
        }
    }

    private void showNotification(int message, Object... params) {
        NotificationUtil.showNotification(ctx, R.string.title_delete_cellar, message, params);
    }

    private ProgressDialog makeDialog(Context ctx) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setCancelable(false);
        dialog.setMessage(ctx.getString(R.string.title_delete_cellar));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(PROGRESS_MAX);
        dialog.show();
        return dialog;
    }

    private Cellar onDeleteCellar(long cellarId) {
        final StorageService storageService = new StorageService(ctx);
        // The cellar is read before deleting so the returned object, and its name for the
        // notification, survive the deletion. If deleteCellar returns false the result is null and
        // onPostExecute reports failure.
        Cellar deletedCellar = storageService.getCellarById(cellarId);
        // each completed deletion step advances the progress bar by one
        if (storageService.deleteCellar(cellarId, () -> publishProgress(1))) {
            return deletedCellar;
        } else {
            return null;
        }
    }

    private static final int PROGRESS_MAX = 2;
}
