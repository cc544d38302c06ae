/*
 * Shows a dialog for editing one audit entry passed in the fragment arguments: its action date,
 * plus a text note for withdrawal entries. onCreateDialog builds the view. Tapping the date opens
 * a DatePickerDialog, whose result arrives in onDateSet, which writes the new date straight into
 * the entry and refreshes the label. OK copies the note into the entry for withdrawals and hands
 * the entry and the optional HistoryFragment to the host through EditHistoryRecordDialogListener.
 * Cancel passes the same object, so a date picked before cancelling is already in it. onAttach
 * must run first to set the listener.
 */
package de.obvolio.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import de.obvolio.android.history.HistoryFragment;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.storage.BasicDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import timber.log.Timber;

public class EditHistoryRecordDialogFragment extends BasicDialogFragment implements DatePickerDialog.OnDateSetListener {
    public final static String TAG = "de.obvolio.android.EditHistoryRecordDialogFragment";

    /**
     * Set in onAttach from the host context and used by both buttons.
     */
    private EditHistoryRecordDialogListener mListener;
    /**
     * Read from the arguments in onCreateDialog, then edited in place by onDateSet and the OK
     * button.
     */
    private AuditEntry auditEntry;
    private HistoryFragment mCallback;
    /**
     * Kept as a field because onDateSet runs after onCreateDialog has returned and still has to
     * refresh the shown date.
     */
    private TextView tvDate;

    /**
     * The host activity implements this. The positive call receives the edited entry and a
     * HistoryFragment that may be null; the negative call receives only the entry.
     */
    interface EditHistoryRecordDialogListener {
        void onDialogPositiveClick(AuditEntry auditEntry, @Nullable HistoryFragment historyFragment);

        void onDialogNegativeClick(AuditEntry auditEntry);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle arguments = getArguments();
        // getSerializable gives null when no entry was passed, which leads to the error dialog
        // below.
        auditEntry = (AuditEntry) arguments.getSerializable(Constants.INTENT_AUDITENTRY);
        // The HistoryFragment under "callback" is taken out of the arguments, which are saved with
        // the activity's state and can't hold a fragment. A dialog restored from that state has none.
        mCallback = (HistoryFragment) arguments.getSerializable("callback");
        arguments.remove("callback");

        // With no entry, the dialog has a single button that only logs the problem, and neither
        // listener method is called.
        if (auditEntry == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.error_internal)
                    .setPositiveButton(R.string.msg_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Timber.e("internal error occured: ae == null");
                        }
                    });
            return builder.create();
        }

        View dlg_view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edit_history_dialog, null);
        TextView labelNote = dlg_view.findViewById(R.id.label_note);
        final TextView note = dlg_view.findViewById(R.id.note);
        // action 203 carries an editable note
        if (auditEntry.getAction() == AuditEntry.ACTION_STORAGE_WITHDRAWN) {
            labelNote.setVisibility(View.VISIBLE);
            note.setText(auditEntry.getTextValue());
            note.setVisibility(View.VISIBLE);
        } else {
            labelNote.setVisibility(View.GONE);
            note.setVisibility(View.GONE);
        }

        tvDate = dlg_view.findViewById(R.id.action_date);
        // This calendar is shared with the click listener, which only uses it to seed the picker's
        // starting date.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(auditEntry.getActionDate());

        // The pattern comes from string resources and is formatted with the default locale.
        SimpleDateFormat fmt = new SimpleDateFormat(getString(R.string.fmt_date));
        tvDate.setText(fmt.format(auditEntry.getActionDate()));
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset from the entry on every tap, so the picker opens at the current date even
                // after an earlier onDateSet changed it.
                calendar.setTime(auditEntry.getActionDate());
                // The fragment itself receives the picked date. Calendar.MONTH is 0-based, as
                // DatePickerDialog expects, so March is passed as 2.
                new DatePickerDialog(getActivity(), EditHistoryRecordDialogFragment.this,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                ).show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.edit_history_title)
                .setView(dlg_view)
                .setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only withdrawal entries take the note back; for other actions the hidden
                        // field is ignored.
                        if (auditEntry.getAction() == AuditEntry.ACTION_STORAGE_WITHDRAWN) {
                            auditEntry.setTextValue(note.getText().toString());
                        }
                        // mCallback is passed on as is and may be null after the dialog was
                        // restored from saved state.
                        mListener.onDialogPositiveClick(auditEntry, mCallback);
                    }
                })
                .setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves the note untouched, but any date set through onDateSet is
                        // already in auditEntry.
                        mListener.onDialogNegativeClick(auditEntry);
                    }
                });
        return builder.create();
    }


    // Override the Fragment.onAttach() method to instantiate the EditHistoryRecordDialogListener
    @Override
    public void onAttach(Context context) {
        // The cast below throws if the host doesn't implement EditHistoryRecordDialogListener, so
        // attaching to such a host fails at once instead of at the first button click.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the EditHistoryRecordDialogListener so we can send events to the host
            mListener = (EditHistoryRecordDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.getClass().toString()
                    + " must implement EditHistoryRecordDialogListener");
        }
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Starts from the current time, so only year, month and day come from the picker. The
        // hour, minute and second are those of the moment the date was set, not those of the old
        // action date.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The new date goes straight into the entry, before OK or Cancel is pressed.
        auditEntry.setActionDate(c.getTime());
        SimpleDateFormat fmt = new SimpleDateFormat(getString(R.string.fmt_date));
        tvDate.setText(fmt.format(auditEntry.getActionDate()));
    }
}
