/*
 * Offers the export types from the export_types array in a list dialog and starts an
 * AsyncExportTask for the chosen entry.
 */
package de.obvolio.android.transport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.obvolio.android.R;

public class ExportCellarDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.title_export_cellar);
        builder.setItems(R.array.export_types, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                handleDialogExportCellar(item);
            }
        });
        return builder.create();
    }

    private void handleDialogExportCellar(int item) {
        // The task uses the fragment's context for its progress dialog and notifications. If
        // getContext() returns null, the constructor throws InvalidParameterException.
        AsyncExportTask exportTask = new AsyncExportTask(getContext(), resolveMenuItemToType(item));
        exportTask.execute();
    }

    private AsyncExportTask.ExportType resolveMenuItemToType(int item) {
        // The position follows the order of the export_types array: 0 is CSV, 1 is ZIP, and any
        // other position also falls back to ZIP.
        switch (item) {
            case 0:
                return AsyncExportTask.ExportType.CSV;
            case 1:
                return AsyncExportTask.ExportType.ZIP;
            default: // this should never happen
                return AsyncExportTask.ExportType.ZIP;
        }
    }

}
