/*
 * Reassigns each storage row whose cellar_id matches no loaded cellar to the first cellar read,
 * then scans the audit table and logs entries whose object_id is not a UUID. onUpgrade loads
 * cellars and storages through the safe loaders, which log read failures and return null. Each
 * storage carries a stub Cellar that holds only its stored cellar_id, and that id is compared
 * against the loaded cellars. With no cellars the method returns at once and skips both the
 * relinking and the audit check. The audit check only logs and writes nothing; on normal
 * completion the result is 17.
 */
package de.obvolio.android.db.upgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * links storages without a known cellar to the first cellar and checks the migrated audit entries
 */
public class Upgrade16to17 implements Upgrade {
    /** audit table columns */
    private final String[] AUDIT_COLUMNS = new String[] { "_id", "uuid",
            "object_id", "action" };

    /**
     * Cellars must be loaded before relinking, because the first of them is the target for every
     * storage that has no matching cellar.
     */
    @Override
    public int onUpgrade(SQLiteDatabase database) throws SQLException {
        List<Cellar> cellars = safeGetAllCellars(database);
        List<CellarStorage> storages = safeGetAllStorages(database);
        // This is null when the cellar list is null (load failed) or empty, and that ends the
        // upgrade early.
        Cellar danglingCellar = getCellarForDanglingStorages(cellars);

        if (danglingCellar == null) {
            Timber.i("no cellars available - nothing to upgrade");
            return getVersion();
        }

        // The list is null when the storages could not be read; relinking is then skipped, but the
        // audit check below still runs.
        if (storages != null) {
            for (CellarStorage storage : storages) {
                // The match is by id only. For example, with cellars 1 and 2 and a storage whose
                // cellar_id is 5, no match is found and the storage is linked to cellar 1.
                Cellar theCellar = getCellarForStorage(storage, cellars);
                if (theCellar == null) {
                    linkDanglingStorage(database, storage, danglingCellar);
                }
            }
        }

        // This runs after relinking, and only when at least one cellar exists.
        checkMigratedAuditEntries(database);

        return getVersion();
    }

    /**
     * Sets storages.cellar_id to the target cellar's id for the single row whose _id equals the
     * storage id.
     */
    private void linkDanglingStorage(SQLiteDatabase database,
            CellarStorage storage, Cellar danglingCellar) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("cellar_id", danglingCellar.getId());

        // update returns the number of rows changed: 1 when the _id exists, 0 otherwise. The count
        // is only logged, not checked.
        int result = database
                .update("storages", initialValues, "_id=?",
                        new String[] { Long.toString(storage.getId()) });
        Timber.d("linked storage to cellar: result=" + result + " (" + storage + ")");
    }

    /**
     * The first element follows the cellar query's row order, since getAllCellars passes no ORDER
     * BY.
     */
    private Cellar getCellarForDanglingStorages(List<Cellar> cellars) {
        if (cellars == null || cellars.isEmpty()) {
            return null;
        }

        return cellars.get(0);
    }

    /**
     * Does a linear scan over all cellars for each storage and returns null when no cellar id
     * equals the storage's cellar_id.
     */
    private Cellar getCellarForStorage(CellarStorage storage,
            List<Cellar> cellars) {
        for (Cellar aCellar : cellars) {
            if (storage.getCellar().getId() == aCellar.getId()) {
                return aCellar;
            }
        }
        return null;
    }

    /**
     * Queries all audit rows (the selection is null), but only the four columns in AUDIT_COLUMNS.
     * Entries are only logged by action group, never changed.
     */
    private void checkMigratedAuditEntries(SQLiteDatabase database) {
        Timber.i("check migrated audit entries eventually");
        List<AuditEntry> entries = getAllAuditEntries(database, AUDIT_COLUMNS,
                null);

        // getAllAuditEntries never returns null; a failed query yields an empty list, so the loop
        // simply does nothing.
        for (AuditEntry entry : entries) {
            try {
                // UUID.fromString throws IllegalArgumentException for a malformed string and
                // NullPointerException for a null object_id. Catching Exception handles both the
                // same way.
                UUID.fromString(entry.getObjectId());
            } catch (Exception e) {
                // the object_id is no valid UUID (and doesn't have to be!)
                switch (entry.getAction()) {
                // cellar actions
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                    Timber.d("cellar identifier is not an UUID: %s", entry.getObjectId());
                    break;
                // storage actions
                case 200:
                case 201:
                case 202:
                case 203:
                    Timber.d("storage identifier is not an UUID: %s", entry.getObjectId());
                    break;
                // Any action code outside 100–104 and 200–203 is logged as an error; the entry
                // stays as it is.
                default:
                    Timber.e("unable to resolve unknown action " + entry.getAction() + " for invalid object id (UUID): " + entry);
                }
            }
        }
    }

    // <editor-fold desc="### SAVE READING OF STORAGES AND CELLARS ###">
    private List<Cellar> safeGetAllCellars(SQLiteDatabase database) {
        // getAllCellars catches query errors itself and never returns null, so this catch only
        // sees exceptions thrown while reading rows.
        try {
            List<Cellar> cellars = getAllCellars(database);
            Timber.d("safeGetAllCellars cellars.size: %s",
                    cellars.size());
            return cellars;
        } catch (Exception e) {
            Timber.e("failed to load cellars: %s", e.getMessage());
        }
        // Reached only when an exception escaped, so callers get null here rather than an empty
        // list.
        return null;
    }

    private List<CellarStorage> safeGetAllStorages(SQLiteDatabase database) {
        // getAllStorages returns null when the query throws SQLiteException. An
        // IllegalArgumentException from a missing column in getStorageFromCursor is caught below
        // instead.
        try {
            List<CellarStorage> storages = getAllStorages(database);
            if (storages == null) {
                Timber.e("safeGetAllStorages could not read any storages (check this)");
                return storages;
            }
            Timber.d("safeGetAllStorages storages.size: %s",
                    storages.size());
            return storages;
        } catch (Exception e) {
            Timber.e("failed to load storages: %s", e.getMessage());
        }
        return null;
    }

    /**
     * The column list must contain every column that getStorageFromCursor reads with
     * getColumnIndexOrThrow. "version" is not listed, so the modified column is always used for
     * the modified date.
     */
    private List<CellarStorage> getAllStorages(SQLiteDatabase database){
        String[] columns = new String[] {
        "_id",
        "uuid",
        "cellar_id",
        "name",
        "scancode",
        "scancode_format",
        "country",
        "vintage",
        "producer",
        "region",
        "type",
        "volume",
        "varietal",
        "label",
        "label_back",
        "stored",
        "modified",
        "rack",
        "initialStorageCount",
        "currentStorageCount",
        "price",
        "currency",
        "alcohol_strength",
        "sugar",
        "acidity",
        "rating",
        "note",
        "maxAge",
        "favourite",
        "appellation",
        "deleted"
        };

        return getAllStorages(database, "storages", columns);
    }

    /**
     * A query failure is logged and leaves the cursor null, so the method returns an empty list
     * instead of throwing.
     */
    private List<AuditEntry> getAllAuditEntries(SQLiteDatabase database, String[] columns, String selection) {
        List<AuditEntry> resultList = new ArrayList<AuditEntry>();

        Cursor cursor = null;
        try {
            cursor = database.query("audit", columns, selection, null,
                    null, null, null);

        } catch (SQLiteException sqle) {
            Timber.e("database access error: %s", sqle.getMessage());
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    resultList.add(getAuditEntryFromCursor(cursor));
                    cursor.moveToNext();
                }
            } else {
                Timber.d("cannot move to first record in table AUDIT - empty table?");
            }
            // The cursor is closed only after all rows are copied into AuditEntry objects, so the
            // returned list does not depend on it.
            cursor.close();
        }

        return resultList;
    }

    private AuditEntry getAuditEntryFromCursor(Cursor cursor) {
        // Only _id is read unconditionally; every other field is set only if its column is in the
        // cursor. With AUDIT_COLUMNS, owner_id, int_value, float_value, text_value and stored are
        // not selected, so those setters never run.
        AuditEntry result = new AuditEntry();
        // get the columns we can support: this must work in any migration scenario
        result.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        if (cursor.getColumnIndex("uuid") != -1)
            result.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));

        if (cursor.getColumnIndex("owner_id") != -1)
            result.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));

        if (cursor.getColumnIndex("action") != -1)
            result.setAction(cursor.getInt(cursor.getColumnIndex("action")));

        if (cursor.getColumnIndex("object_id") != -1)
            result.setObjectId(cursor.getString(cursor.getColumnIndex("object_id")));

        if (cursor.getColumnIndex("int_value") != -1)
            result.setLongValue(cursor.getLong(cursor.getColumnIndex("int_value")));

        if (cursor.getColumnIndex("float_value") != -1)
            result.setDoubleValue(cursor.getDouble(cursor.getColumnIndex("float_value")));

        if (cursor.getColumnIndex("text_value") != -1)
            result.setTextValue(cursor.getString(cursor.getColumnIndex("text_value")));

        // stored is read as epoch milliseconds.
        if (cursor.getColumnIndex("stored") != -1)
            result.setStored(new Date(cursor.getLong(cursor.getColumnIndex("stored"))));

        return result;
    }


    /**
     * Reads only _id and uuid, which is all that onUpgrade needs for the id comparison and the
     * relink target. A failed query gives an empty list.
     */
    private List<Cellar> getAllCellars(SQLiteDatabase database){
        String[] columns = new String[] {
                "_id",
                "uuid"
        };

        List<Cellar> resultList = new ArrayList<Cellar>();

        Cursor cursor = null;
        try {
            cursor = database.query("cellar", columns, null, null,
                    null, null, null);

        } catch (SQLiteException sqle) {
            Timber.e("database access error: %s", sqle.getMessage());
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    resultList.add(getCellarFromCursor(cursor));
                    cursor.moveToNext();
                }
            } else {
                Timber.d("cannot move to first record in table CELLAR - empty table?");
            }
            cursor.close();
        }

        return resultList;
    }

    private Cellar getCellarFromCursor(Cursor cursor) {
        Cellar result = new Cellar();
        result.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        result.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        return result;
    }

    /**
     * Unlike the cellar and audit loaders, this returns null when the query throws, which lets
     * safeGetAllStorages tell a read failure apart from an empty table (an empty list).
     */
    private List<CellarStorage> getAllStorages(SQLiteDatabase database,
            String tablename, String[] columns) {
        List<CellarStorage> resultList = new ArrayList<CellarStorage>();

        Cursor cursor = null;
        try {
            cursor = database.query(tablename, columns, null,
                    null, null, null, null);

        } catch (SQLiteException sqle) {
            Timber.e("database access error: %s", sqle.getMessage());
            return null;
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    resultList.add(getStorageFromCursor(cursor));
                    cursor.moveToNext();
                }
            } else {
                Timber.d("cannot move to first record in table STORAGES - empty table?");
            }
            cursor.close();
        }

        return resultList;
    }

    /**
     * Builds a full CellarStorage from the current row. A CursorIndexOutOfBoundsException gives
     * null. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException, which is
     * not caught here and reaches safeGetAllStorages.
     */
    private CellarStorage getStorageFromCursor(Cursor cursor) {
        CellarStorage result = new CellarStorage();
        try {
            result.setId(cursor.getLong(cursor
                    .getColumnIndexOrThrow("_id")));
            result.setUuid(cursor.getString(cursor
                    .getColumnIndexOrThrow("uuid")));
            // The cellar is a stub from getCellar that holds only the cellar_id, enough for the id
            // match in getCellarForStorage.
            result.setCellar(getCellar(cursor.getLong(cursor
                    .getColumnIndexOrThrow("cellar_id"))));
            result.setName(cursor.getString(cursor
                    .getColumnIndexOrThrow("name")));
            result.setScancode(cursor.getString(cursor
                    .getColumnIndexOrThrow("scancode")));
            result.setScancodeFormat(cursor.getString(cursor
                    .getColumnIndexOrThrow("scancode_format")));
            result.setCountry(cursor.getString(cursor
                    .getColumnIndexOrThrow("country")));
            result.setVintage(cursor.getInt(cursor
                    .getColumnIndexOrThrow("vintage")));
            result.setProducer(cursor.getString(cursor
                    .getColumnIndexOrThrow("producer")));
            result.setRegion(cursor.getString(cursor
                    .getColumnIndexOrThrow("region")));
            result.setType(cursor.getString(cursor
                    .getColumnIndexOrThrow("type")));
            result.setVolume(cursor.getFloat(cursor
                    .getColumnIndexOrThrow("volume")));
            result.setVarietal(cursor.getString(cursor
                    .getColumnIndexOrThrow("varietal")));
            result.setLabel(cursor.getString(cursor
                    .getColumnIndexOrThrow("label")));
            result.setLabelBack(cursor.getString(cursor
                    .getColumnIndexOrThrow("label_back")));
            // The rack column is what fills the storage location.
            result.setLocation(cursor.getString(cursor
                    .getColumnIndexOrThrow("rack")));
            result.setStored(new Date(cursor.getLong(cursor
                    .getColumnIndexOrThrow("stored"))));

            // Prefers a "version" column when the cursor has one; otherwise it falls back to
            // "modified". Both are read as epoch milliseconds.
            if (cursor.getColumnIndex("version") == -1){
                result.setModified(new Date(cursor.getLong(cursor
                        .getColumnIndexOrThrow("modified"))));
            } else {
                result.setModified(new Date(cursor.getLong(cursor
                        .getColumnIndexOrThrow("version"))));
            }
            result.setInitialStorageCount(cursor.getInt(cursor
                    .getColumnIndexOrThrow("initialStorageCount")));
            result.setCurrentStorageCount(cursor.getInt(cursor
                    .getColumnIndexOrThrow("currentStorageCount")));
            result.setPrice(cursor.getDouble(cursor
                    .getColumnIndexOrThrow("price")));
            result.setCurrency(cursor.getString(cursor
                    .getColumnIndexOrThrow(("currency"))));
            result.setAlcoholStrength(cursor.getDouble(cursor
                    .getColumnIndexOrThrow("alcohol_strength")));
            result.setSugar(cursor.getDouble(cursor
                    .getColumnIndexOrThrow("sugar")));
            result.setAcidity(cursor.getDouble(cursor
                    .getColumnIndexOrThrow("acidity")));
            result.setRating(cursor.getFloat(cursor
                    .getColumnIndexOrThrow("rating")));
            result.setNote(cursor.getString(cursor
                    .getColumnIndexOrThrow("note")));
            result.setMaxAge(cursor.getInt(cursor
                    .getColumnIndexOrThrow("maxAge")));
            result.setFavouriteAsBoolean(cursor.getInt(cursor
                    .getColumnIndexOrThrow("favourite")));
            result.setAppellation(cursor.getString(cursor
                    .getColumnIndexOrThrow("appellation")));
            // Any nonzero value in deleted counts as deleted, for example 1 → true and 0 → false.
            result.setDeleted(cursor.getInt(cursor
                    .getColumnIndexOrThrow("deleted")) != 0);

        } catch (CursorIndexOutOfBoundsException cioobe) {
            Timber.e("failed to read item from storage cursor: %s", cioobe.getMessage());
            return null;
        }
        return result;
    }

    /**
     * Creates a Cellar with only its id set; all other fields keep the model's defaults.
     */
    private Cellar getCellar(long cellarId) {
        Cellar result = new Cellar();
        result.setId(cellarId);
        return result;
    }
    // </editor-fold>

    @Override
    public int getVersion() {
        // This is the schema version the upgrade produces, returned from every normal exit of
        // onUpgrade.
        return 17;
    }
}
