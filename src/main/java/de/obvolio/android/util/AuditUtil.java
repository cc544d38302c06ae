/*
 * Turns stored audit entries into localized sentences and records new audit entries for cellar and
 * storage events through the shared DBAdapter. Each log method opens the adapter, inserts one
 * entry and closes it again using the same tag, so the adapter is not left open for the caller.
 * Two fixed lookup tables convert integer action codes to short text keys and back. A UUID helper
 * normalizes identifier strings, so actions and identifiers can be carried as text and read back.
 */
package de.obvolio.android.util;

import android.content.Context;
import android.text.TextUtils;

import de.obvolio.android.CellarApplication;
import de.obvolio.android.R;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class AuditUtil {

    /**
     * Formats a date with the same DateFormat that CellarUtil supplies for audit text.
     */
    private static String getDateAsString(Context context, Date date) {
        DateFormat df = CellarUtil.getDateFormat(context);
        return df.format(date);
    }

    /**
     * Looks up the date format on every call; when rendering many entries, pass one DateFormat to
     * the three-argument overload instead.
     */
    public static String textFromAuditEntry(Context context, AuditEntry auditEntry) {
        return textFromAuditEntry(context, CellarUtil.getDateFormat(context), auditEntry);
    }

    /**
     * A null entry, ACTION_UNDEFINED or an unknown action code all yield an empty string, never
     * null. Each case picks a string resource and passes the formatted action date first, then the
     * values that action stores: object id, text value or long value.
     */
    public static String textFromAuditEntry(Context context, DateFormat df, AuditEntry auditEntry) {
        if (auditEntry == null) {
            return "";
        }
        String actionDate = df.format(auditEntry.getActionDate());
        switch (auditEntry.getAction()) {
            case AuditEntry.ACTION_STORAGE_CREATED:
                return context.getResources().getString(R.string.action_storage_created, actionDate);
            case AuditEntry.ACTION_STORAGE_EDITED:
                return context.getResources().getString(R.string.action_storage_edited, actionDate, auditEntry.getObjectId());
            case AuditEntry.ACTION_STORAGE_DELETED:
                return context.getResources().getString(R.string.action_storage_deleted, actionDate, auditEntry.getObjectId());
            case AuditEntry.ACTION_STORAGE_WITHDRAWN: {
                String bottle = auditEntry.getTextValue();
                // The count is stored in the long value and cast to int. For example, a count of 3
                // with text "Merlot" selects the plural resource with arguments date, 3 and "
                // (Merlot)", while a count of 0 or 1 falls through to the singular form.
                int count = (int) auditEntry.getLongValue();
                if (count > 1) {
                    return context.getResources().getString(R.string.action_storage_withdrawn_n, actionDate, count, getText(bottle));
                }
                return context.getResources().getString(R.string.action_storage_withdrawn, actionDate, getText(bottle));
            }

            case AuditEntry.ACTION_STORAGE_RELOCATED: {
                String shelf = auditEntry.getTextValue();
                // The placeholder is read from the application instance rather than the passed
                // context. It replaces a shelf that is null or empty.
                String emptyValue = CellarApplication.getInstance().getString(R.string.report_empty_value);
                int count = (int) auditEntry.getLongValue();
                if (count > 1) {
                    return context.getResources().getString(R.string.action_storage_relocated_n, actionDate, count, TextUtils.isEmpty(shelf) ? emptyValue : shelf);
                }
                return context.getResources().getString(R.string.action_storage_relocated, actionDate, TextUtils.isEmpty(shelf) ? emptyValue : shelf);
            }
            case AuditEntry.ACTION_CELLAR_CREATED:
                return context.getResources().getString(R.string.action_cellar_created, actionDate, auditEntry.getTextValue());
            case AuditEntry.ACTION_CELLAR_EDITED:
                return context.getResources().getString(R.string.action_cellar_edited, actionDate, auditEntry.getTextValue());
            case AuditEntry.ACTION_CELLAR_DELETED:
                // Deleted and imported entries pass the raw long value to the resource; for
                // imports this is the import version written by logCellarImport.
                return context.getResources().getString(R.string.action_cellar_deleted, actionDate, auditEntry.getLongValue());
            case AuditEntry.ACTION_CELLAR_IMPORTED:
                return context.getResources().getString(R.string.action_cellar_imported, actionDate, auditEntry.getLongValue());
            case AuditEntry.ACTION_CELLAR_EXPORTED:
                return context.getResources().getString(R.string.action_cellar_exported, actionDate);
            case AuditEntry.ACTION_UNDEFINED:
                // Undefined actions are logged as warnings and render as nothing, so a list of
                // entries keeps working.
                Timber.w("ACTION_UNDEFINED in audit entry found: %s", auditEntry);
                return "";
            default:
                Timber.w("unknown action in audit entry found: %s", auditEntry);
                return "";
        }
    }

    /**
     * Wraps non-empty text in parentheses with a leading space so it can be appended directly to a
     * sentence: "Merlot" becomes " (Merlot)", and null or "" becomes "".
     */
    private static String getText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return String.format(" (%s)", text);
    }

    /**
     * A null cellar is recorded with an empty identifier; the import version is stored as the
     * entry's numeric value.
     */
    public static void logCellarImport(Cellar cellar, int importVersion) {
        DBAdapter db = DBAdapter.getInstance();
        db.open("AuditUtil logCellarImport");
        db.insertAuditEntry(AuditEntry.ACTION_CELLAR_IMPORTED, cellar == null ? "" : cellar.getUuid(), importVersion);
        db.close("AuditUtil logCellarImport");
    }

    public static void logCellarExport(Cellar cellar) {
        DBAdapter db = DBAdapter.getInstance();
        db.open("AuditUtil logCellarExport");
        db.insertAuditEntry(AuditEntry.ACTION_CELLAR_EXPORTED, cellar == null ? "" : cellar.getUuid());
        db.close("AuditUtil logCellarExport");
    }

    public static void logCellarDelete(Cellar cellar) {
        DBAdapter db = DBAdapter.getInstance();
        db.open("AuditUtil logCellarDelete");
        db.insertAuditEntry(AuditEntry.ACTION_CELLAR_DELETED, cellar == null ? "" : cellar.getUuid());
        db.close("AuditUtil logCellarDelete");
    }

    /**
     * The storage must be non-null, since its uuid is read without a check.
     */
    public static void logStorageEdit(CellarStorage storage) {
        DBAdapter db = DBAdapter.getInstance();
        db.open("AuditUtil logStorageEdit");
        db.insertAuditEntry(AuditEntry.ACTION_STORAGE_EDITED, storage.getUuid());
        db.close("AuditUtil logStorageEdit");
    }

    /**
     * Maps each action code to its text key. It must stay the exact inverse of actionTextMapping,
     * so any new action needs an entry in both maps.
     */
    private static final Map<Integer, String> actionMapping = Collections.unmodifiableMap(new HashMap<Integer, String>() {{
        put(AuditEntry.ACTION_CELLAR_CREATED, "cellarCreate");
        put(AuditEntry.ACTION_CELLAR_DELETED, "cellarDelete");
        put(AuditEntry.ACTION_CELLAR_EXPORTED, "cellarExport");
        put(AuditEntry.ACTION_CELLAR_IMPORTED, "cellarImport");
        put(AuditEntry.ACTION_STORAGE_CREATED, "storageCreate");
        put(AuditEntry.ACTION_STORAGE_DELETED, "storageDelete");
        put(AuditEntry.ACTION_STORAGE_EDITED, "storageEdit");
        put(AuditEntry.ACTION_STORAGE_WITHDRAWN, "storageWithDraw");
        put(AuditEntry.ACTION_STORAGE_RELOCATED, "storageRelocate");
    }});


    /**
     * Maps each text key back to its action code, mirroring actionMapping entry for entry.
     */
    private static final Map<String, Integer> actionTextMapping = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put("cellarCreate", AuditEntry.ACTION_CELLAR_CREATED);
        put("cellarDelete", AuditEntry.ACTION_CELLAR_DELETED);
        put("cellarExport", AuditEntry.ACTION_CELLAR_EXPORTED);
        put("cellarImport", AuditEntry.ACTION_CELLAR_IMPORTED);
        put("storageCreate", AuditEntry.ACTION_STORAGE_CREATED);
        put("storageDelete", AuditEntry.ACTION_STORAGE_DELETED);
        put("storageEdit", AuditEntry.ACTION_STORAGE_EDITED);
        put("storageWithDraw", AuditEntry.ACTION_STORAGE_WITHDRAWN);
        put("storageRelocate", AuditEntry.ACTION_STORAGE_RELOCATED);
    }});

    /**
     * Codes without a key, including ACTION_UNDEFINED, give "".
     */
    public static String actionToText(int action) {
        if (actionMapping.containsKey(action)) {
            return actionMapping.get(action);
        }
        return "";
    }

    /**
     * Unknown or null text gives ACTION_UNDEFINED. For example,
     * actionFromText(actionToText(ACTION_STORAGE_EDITED)) returns ACTION_STORAGE_EDITED.
     */
    public static int actionFromText(String text) {
        if (actionTextMapping.containsKey(text)) {
            return actionTextMapping.get(text);
        }
        return AuditEntry.ACTION_UNDEFINED;
    }

    /**
     * Returns the parsed UUID in canonical lowercase form. Any input that fails to parse,
     * including null, is replaced by a fresh random UUID. The result is therefore always a valid
     * UUID string, but a malformed identifier loses its link to the original object.
     */
    public static String uuidFromText(String uuid) {
        try {
            UUID test = UUID.fromString(uuid);
            return test.toString();
        } catch (Exception ex) {
            return UUID.randomUUID().toString();
        }
    }
}
