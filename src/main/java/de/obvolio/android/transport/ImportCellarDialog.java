/*
 * Lists the importable archives found by CellarUtil.externalFilelist and starts an AsyncImportTask
 * for the one the user picks. Each CSV, WWI or ZIP pathname is turned into an ArchiveInfo, other
 * files and those yielding no info are dropped, and the rest are sorted. The same list backs the
 * adapter, so a clicked position indexes it directly. With no archives, a message dialog with a
 * single OK button is shown instead.
 */
package de.obvolio.android.transport;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.obvolio.android.ArchiveAdapter;
import de.obvolio.android.ArchiveInfo;
import de.obvolio.android.R;
import de.obvolio.android.util.CellarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ImportCellarDialog extends DialogFragment {


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // check if we have exports to offer and show a matching dialog
        mExports = loadExports();
        if (mExports.isEmpty()) {
            // no exports -> show message
            createDialogNoExportAvailable(builder);
        } else {
            // exports available -> let user select which one to import
            createDialogForAvailableExports(builder);
        }
        return builder.create();
    }

    /**
     * Display list of available exports.
     */
    private void createDialogForAvailableExports(AlertDialog.Builder builder) {
        builder.setTitle(R.string.title_import_cellar);
        builder.setAdapter(
                new ArchiveAdapter(getActivity(), R.layout.export_item, mExports),
                (dialog, item) -> {
                    handleDialogImportCellar(item);
                }
        );
    }

    /**
     * Display "no exports available" message.
     */
    private void createDialogNoExportAvailable(AlertDialog.Builder builder) {
        builder.setTitle(R.string.title_import_cellar);
        builder.setMessage(R.string.msg_cellar_export_not_available);
        // The empty listener just lets the button close the dialog.
        builder.setPositiveButton(R.string.msg_ok, (dialogInterface, i) -> {
        });
    }

    private void handleDialogImportCellar(int item) {
        Timber.d("clicked item: %s", mExports.get(item));
        // getContext() is the host, which AsyncImportTask casts to OnImportDialogListener for its
        // success callback.
        new AsyncImportTask(getContext(), mExports.get(item)).execute();
    }

    private List<ArchiveInfo> loadExports() {
        String[] pathNames = findExportPathnames();
        List<ArchiveInfo> archiveInfoList = makeArchiveInfo(pathNames);
        return archiveInfoList;
    }

    private String[] findExportPathnames() {
        return CellarUtil.externalFilelist(getContext(), "keller-meister");
    }

    private List<ArchiveInfo> makeArchiveInfo(String[] pathNames) {
        List<ArchiveInfo> archiveInfoList = new ArrayList<>();
        for (String pathName : pathNames) {
            ArchiveInfo archiveInfo = null;
            // Matching is by suffix and is case-sensitive, so a name ending in ".CSV" gets no
            // ArchiveInfo and is skipped.
            if (pathName.endsWith(".csv")) {
                archiveInfo = CellarUtil.getInfoFromCsvFile(getActivity(), pathName);
            } else if (pathName.endsWith(".wwi")) {
                archiveInfo = CellarUtil.getInfoFromWwiFile(getActivity(), pathName);
            } else if (pathName.endsWith(".zip")) {
                archiveInfo = CellarUtil.getInfoFromZipFile(getActivity(), pathName);
            }
            if (archiveInfo != null) {
                archiveInfoList.add(archiveInfo);
            }
        }
        // Sorting uses ArchiveInfo's natural ordering, and the list is shown in that order.
        Collections.sort(archiveInfoList);
        return archiveInfoList;
    }

    public interface OnImportDialogListener {
       /**
        * Called by AsyncImportTask after a successful import has saved the imported cellar as the
        * default.
        */
       void onImportCellarDialogSuccess();
    }

    public static ImportCellarDialog newInstance() {
        return new ImportCellarDialog();
    }

    private List<ArchiveInfo> mExports;
}
