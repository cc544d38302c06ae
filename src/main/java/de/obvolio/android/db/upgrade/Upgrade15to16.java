/*
 * Upgrades the SQLite schema to version 16 by giving storages and audit rows UUID identities and
 * repointing audit entries at those UUIDs. When a leftover tmp_storages table can be read,
 * onUpgrade copies its rows into storages and resolves duplicate UUIDs. It then rebuilds the audit
 * table with a uuid column and random UUIDs, and rewrites audit object_id values from numeric row
 * ids to the UUID of the matching cellar or storage. Unique indexes on the three uuid columns come
 * last. In both branches it ends by relinking or deleting audit rows whose object_id is still not
 * a UUID, with every step sharing only the database handle.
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
 * Holds no state beyond the two column arrays. Each onUpgrade call works only through the
 * SQLiteDatabase it is given.
 */
public class Upgrade15to16 implements Upgrade {

    /**
     * Columns requested from audit before it is rebuilt, when it has no uuid column yet.
     * getAuditEntryFromCursor sets only fields whose column is present, so this set is enough to
     * count the old rows.
     */
    private String[] AUDIT_COLUMNS_V14 = {"_id", "object_id", "action", "text_value"};
    /**
     * Columns requested once the rebuilt audit table exists: _id to address a row, uuid to check
     * it, and object_id and action to decide how to relink it.
     */
    private String[] AUDIT_COLUMNS_V15 = {"_id", "uuid", "object_id", "action"};

    /**
     * Storages are transferred before audit rows are relinked, so each storage already carries the
     * uuid its audit entries will point to. The audit table is rebuilt before the migrations
     * because only the rebuilt table has the uuid column. A SQLException from a step that does not
     * catch it, such as index creation, propagates to the caller.
     */
    @Override
    public int onUpgrade(SQLiteDatabase db) throws SQLException {
        // Only logs whether the storages table can be read with the version 15 column set, which
        // includes modified.
        safeGetAllStoragesV15(db);

        // hard coded call to database access because this is version dependant
        List<CellarStorage> storagesTmpV15 = safeGetAllStoragesTmpV15(db);

        // A null list means tmp_storages could not be read, for example because the table does not
        // exist. getAllStoragesV15 turns a SQLiteException into null, and safeGetAllStoragesTmpV15
        // maps any other exception to null. A readable but empty tmp_storages still takes this
        // branch.
        if (storagesTmpV15 != null) {
            // transfer into new storages table to allow to add UUIDs and to check UUID uniqueness
            transferStoragesWithNonUniqueUUIDsFromTmp(db, storagesTmpV15);

            // transfer audit entries into new audit entry table
            transferAuditEntriesForNewColumns(db, AUDIT_COLUMNS_V14, AUDIT_COLUMNS_V15);

            // try to migrate old audit entries to new object references via UUIDs
            migrateAuditEntriesForCellars(db, AUDIT_COLUMNS_V15);
            // Storage entries are matched by codes 200 to 203 and cellar entries by 100 to 104, so
            // the two passes update disjoint sets of rows.
            migrateAuditEntriesForStorages(db, AUDIT_COLUMNS_V15);

            // add unique indices last to avoid errors when transferring data
            addUniqueIndices(db);
        } else {
            // just continue to place to check eventually broken audit entries
            Timber.d("onUpgrade no relict found for broken update 2.0");
        }

        // Runs in both branches, so even without tmp_storages, audit rows holding a non-UUID
        // object_id are relinked or removed.
        checkMigratedAuditEntries(db);

        // Reports 16 so the caller knows the version this upgrade reaches.
        return getVersion();
    }

    /**
     * See what other audit entries remained invalid and try to migrate now aswell.
     */
    private void checkMigratedAuditEntries(SQLiteDatabase db) {
        Timber.i("check migrated audit entries eventually");
        // A failed query yields an empty list here, and the loop then does nothing.
        List<AuditEntry> allAuditEntriesV15 = getAllAuditEntriesV15(db, AUDIT_COLUMNS_V15, null);
        for (AuditEntry auditEntry : allAuditEntriesV15) {
            try {
                // UUID.fromString throws for a null object_id or one not in UUID form. Only those
                // rows reach the switch, and a row that parses is left alone.
                UUID.fromString(auditEntry.getObjectId());
            } catch (Exception e) {
                Timber.v("found invalid object id (UUID): %s", auditEntry.getObjectId());
                // The action code picks the table to look the numeric id up in. Example: object_id
                // "42" with action 201 is looked up as storage _id 42, and if that row exists, the
                // object_id becomes that storage's uuid.
                switch (auditEntry.getAction()) {
                    // cellar actions
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                        tryToFixBrokenAuditEntryForCellar(db, auditEntry);
                        break;
                    // storage actions
                    case 200:
                    case 201:
                    case 202:
                    case 203:
                        tryToFixBrokenAuditEntryForStorage(db, auditEntry);
                        break;
                    // Any other action code is only logged, and the row keeps its invalid
                    // object_id.
                    default:
                        Timber.e("unable to resolve unknown action " + auditEntry.getAction() + " for invalid object id (UUID): " + auditEntry.toString());
                }
            }
        }
    }

    /**
     * Treats the object_id as a storage _id. If the storage is found, the audit object_id becomes
     * that storage's uuid. If there is no matching row or the query fails, getStorageV15 returns
     * null and the audit row is deleted. A non-numeric object_id throws NumberFormatException
     * inside the try, so that row is only logged and kept.
     */
    private void tryToFixBrokenAuditEntryForStorage(SQLiteDatabase db, AuditEntry auditEntry) {
        try {
            CellarStorage cellarStorage = getStorageV15(db, Long.parseLong(auditEntry.getObjectId()));
            if (cellarStorage != null) {
                int result = linkStorageWithAuditEntry(db, cellarStorage, auditEntry);
                // update returns the number of affected rows, so 0 means no audit row with this
                // _id was found.
                if (result >= 1) {
                    Timber.d("linked " + result + " storage with audit entry " + auditEntry + ": " + cellarStorage);
                } else {
                    Timber.e("unable to link storage with audit entry " + auditEntry + ": " + cellarStorage);
                }
            } else {
                Timber.e("unable to resolve invalid object id (UUID) - deleting now: %s", auditEntry.toString());
                removeAuditEntry(db, auditEntry);
            }
        } catch (Exception e) {
            Timber.e("unable to resolve invalid object id (UUID) for audit entry " + auditEntry + " (" + e.getMessage() + ")");
        }
    }

    /**
     * Deletes by the _id read from the current audit table, so the AuditEntry must come from a
     * read of that same table.
     */
    private void removeAuditEntry(SQLiteDatabase db, AuditEntry auditEntry) {
        db.execSQL("DELETE FROM audit WHERE _id=" + auditEntry.getId());
    }

    /**
     * Same flow as the storage variant but against the cellar table, read with only _id and uuid.
     * A found cellar supplies its uuid, a missing one causes deletion, and a non-numeric object_id
     * is only logged.
     */
    private void tryToFixBrokenAuditEntryForCellar(SQLiteDatabase db, AuditEntry auditEntry) {
        try {
            Cellar cellar = getCellarV15(db, Long.parseLong(auditEntry.getObjectId()));
            if (cellar != null) {
                int result = linkCellarWithAuditEntry(db, cellar, auditEntry);
                if (result >= 1) {
                    Timber.d("linked " + result + " cellar with audit entry " + auditEntry + ": " + cellar);
                } else {
                    Timber.e("unable to link cellar with audit entry " + auditEntry + ": " + cellar);
                }
            } else {
                Timber.e("unable to resolve invalid object id (UUID): %s", auditEntry.toString());
                removeAuditEntry(db, auditEntry);
            }
        } catch (Exception e) {
            Timber.e("unable to resolve invalid object id (UUID) for audit entry " + auditEntry + " (" + e.getMessage() + ")");
        }
    }

    /**
     * Runs after all data has moved. Creating an index whose name already exists, or a unique
     * index over a column holding duplicates, throws SQLException, which is not caught here and
     * aborts onUpgrade.
     */
    private void addUniqueIndices(SQLiteDatabase db) {
        db.execSQL("create unique index cellar_uuid on cellar (uuid);");
        db.execSQL("create unique index storages_uuid on storages (uuid);");
        db.execSQL("create unique index audit_uuid on audit (uuid);");
    }

    /**
     * In the first pass, each storage's audit rows are selected where object_id is the storage's
     * _id as text and the action is a storage action. Each is rewritten to the storage's uuid, and
     * the rows are re-queried by uuid so the counts can be compared. The second pass only logs
     * rows that still hold the numeric id of a known storage; it changes nothing and leaves them
     * to checkMigratedAuditEntries.
     */
    private void migrateAuditEntriesForStorages(SQLiteDatabase db, String[] AUDIT_COLUMNS) {
        // The order of these codes has no effect; they only feed the SQL IN list.
        final int[] STORAGE_ACTIONS = {200, 201, 203, 202};

        final String phase1 = "before update";
        final String phase2 = "after update";

        Timber.i("storages " + phase1 + " of object_id");
        // Reads the table filled by transferStoragesWithNonUniqueUUIDsFromTmp, so these uuids are
        // the ones after duplicate repair.
        List<CellarStorage> allStoragesV15 = getAllStoragesV15(db);
        for (CellarStorage cs : allStoragesV15) {
            try {
                List<AuditEntry> storageAuditEntriesBefore = getAuditEntries(phase1, db, Long.toString(cs.getId()), STORAGE_ACTIONS);
                Timber.i("update object_id in audit entry for storage: %s", cs);
                for (AuditEntry storageAuditEntry : storageAuditEntriesBefore) {
                    int result = linkStorageWithAuditEntry(db, cs, storageAuditEntry);
                    Timber.d("updated audit entry with result: " + result + "(" + storageAuditEntry + ")");
                }
                // A row that already carried this uuid also counts here, so the check only reveals
                // a mismatch; a mismatch is logged and never corrected.
                List<AuditEntry> storageAuditEntriesAfter = getAuditEntries(phase2, db, cs.getUuid(), STORAGE_ACTIONS);
                if (storageAuditEntriesBefore.size() != storageAuditEntriesAfter.size()) {
                    Timber.e("number of audit entries for storage " + cs + " differ after update: " + storageAuditEntriesBefore.size() + "!= " + storageAuditEntriesAfter.size());
                }
            } catch (SQLException e) {
                Timber.e("failed to update object_id for storage: %s", cs);
            }
        }

        // A second scan after the rewrites, reading the whole audit table again.
        List<AuditEntry> allAuditEntries = getAllAuditEntriesV15(db, AUDIT_COLUMNS, null);
        for (AuditEntry auditEntry : allAuditEntries) {
            try {
                UUID.fromString(auditEntry.getObjectId());
            } catch (Exception e) {
                Timber.e("found invalid ownerId:UUID in audit entry %s", auditEntry);
                // -1 marks an object_id that is not a number. A stored object_id of "-1" ends up
                // the same and is skipped as well.
                long storageId = -1;
                try {
                    storageId = Long.parseLong(auditEntry.getObjectId());
                } catch (Exception e1) {
                    // nop
                }
                if (storageId != -1) {
                    // Linear search for each invalid row; a match is only logged.
                    for (CellarStorage cs : allStoragesV15) {
                        if (cs.getId() == storageId) {
                            if (auditEntry.getAction() == 200 || auditEntry.getAction() == 201 || auditEntry.getAction() == 202 || auditEntry.getAction() == 203) {
                                Timber.i("found storage for audit entry: %s", cs);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both link helpers delegate to linkObjectWithAuditEntry and pass only the object's uuid.
     */
    private int linkCellarWithAuditEntry(SQLiteDatabase db, Cellar cellar, AuditEntry auditEntry) {
        return linkObjectWithAuditEntry(db, auditEntry, cellar.getUuid());
    }

    private int linkStorageWithAuditEntry(SQLiteDatabase db, CellarStorage cellarStorage, AuditEntry auditEntry) {
        return linkObjectWithAuditEntry(db, auditEntry, cellarStorage.getUuid());
    }

    /**
     * Sets object_id on the single audit row with this _id and returns the affected row count,
     * which is 0 when no row has that _id. Unlike most queries here, the _id is bound as an
     * argument instead of being concatenated.
     */
    private int linkObjectWithAuditEntry(SQLiteDatabase db, AuditEntry auditEntry, String newUuid) {
        ContentValues cv = new ContentValues();
        cv.put("object_id", newUuid);
        int result = db.update("audit", cv, "_id=?", new String[]{Long.toString(auditEntry.getId())});
        return result;
    }

    /**
     * Performs the same rewrite and count check as for storages, but with cellar actions. It then
     * assigns a cellar uuid to import and export entries that hold -1 instead of a cellar id.
     * Finally it logs cellars and audit rows that still lack a valid UUID, without changing them.
     */
    private void migrateAuditEntriesForCellars(SQLiteDatabase db, String[] AUDIT_COLUMNS) {
        // Codes 100 to 104. The storage pass uses 200 to 203, so the two passes never update the
        // same rows.
        final int[] CELLAR_ACTIONS = {103, 104, 102, 101, 100};

        final String phase1 = "before update";
        final String phase2 = "after update";

        Timber.i("cellars " + phase1 + " of object_id");
        List<Cellar> allCellarsV15 = getAllCellarsV15(db);
        List<AuditEntry> cellarAuditEntriesBefore;
        for (Cellar cellar : allCellarsV15) {
            try {
                // Example: a cellar with _id 5 matches object_id '5', and after the inner loop
                // those rows hold that cellar's uuid.
                cellarAuditEntriesBefore = getAuditEntries(phase1, db, Long.toString(cellar.getId()), CELLAR_ACTIONS);
                Timber.i("update object_id in audit entry for cellar: %s", cellar);
                for (AuditEntry auditEntry : cellarAuditEntriesBefore) {
                    int result = linkCellarWithAuditEntry(db, cellar, auditEntry);
                    if (result >= 1) {
                        Timber.d("linked " + result + " cellar with audit entry " + auditEntry + ": " + cellar);
                    } else {
                        Timber.e("unable to link cellar with audit entry " + auditEntry + ": " + cellar);
                    }
                }
                List<AuditEntry> cellarAuditEntriesAfter = getAuditEntries(phase2, db, cellar.getUuid(), CELLAR_ACTIONS);
                if (cellarAuditEntriesBefore.size() != cellarAuditEntriesAfter.size()) {
                    Timber.e("number of audit entries for cellar " + cellar + " differ after update: " + cellarAuditEntriesBefore.size() + "!= " + cellarAuditEntriesAfter.size());
                }
            } catch (Exception e) {
                Timber.e("failed to update object_id for cellar: " + cellar + " (" + e.getMessage() + ")");
            }
        }

        Timber.i("cellars fix missing UUIDs for import actions");
        // Import (100) entries whose object_id equals -1 all receive the uuid of the first row
        // returned by the cellar query. That query has no ORDER BY, so with several cellars the
        // choice follows SQLite's row order.
        db.execSQL("UPDATE audit SET object_id='" + allCellarsV15.get(0).getUuid() + "' WHERE object_id=-1 AND action=100");
        Timber.i("cellars fix missing UUIDs for export actions");
        // Export (101) entries get the same treatment with the same first cellar.
        db.execSQL("UPDATE audit SET object_id='" + allCellarsV15.get(0).getUuid() + "' WHERE object_id=-1 AND action=101");

        // A fresh read that logs any cellar whose uuid does not parse; nothing is changed.
        for (Cellar cellar : getAllCellarsV15(db)) {
            try {
                UUID.fromString(cellar.getUuid());
            } catch (Exception e) {
                Timber.e("found invalid UUID in cellar %s", cellar);
            }
        }

        // Logs audit rows still without a UUID object_id; checkMigratedAuditEntries handles them
        // later.
        List<AuditEntry> allAuditEntries = getAllAuditEntriesV15(db, AUDIT_COLUMNS, null);
        for (AuditEntry auditEntry : allAuditEntries) {
            try {
                UUID.fromString(auditEntry.getObjectId());
            } catch (Exception e) {
                Timber.e("found invalid objectId:UUID in audit entry %s", auditEntry.toString());
            }
        }
    }

    /**
     * Rebuilds audit in the version 16 layout. The old table is renamed to tmp_audit, the new
     * table is created, the rows are copied, and each row then gets a random UUID that is checked
     * afterwards. The parameters shadow the fields of the same name.
     */
    private void transferAuditEntriesForNewColumns(SQLiteDatabase db, String[] AUDIT_COLUMNS_V14, String[] AUDIT_COLUMNS_V15) {
        List<AuditEntry> allAuditEntriesV14;
        // This first read uses the old column set and serves only the row count in the log.
        allAuditEntriesV14 = getAllAuditEntriesV15(db, AUDIT_COLUMNS_V14, null);

        Timber.i("auditEntries before update n=%s", allAuditEntriesV14.size());
        final String phase1 = "before update";

        String TABLE = "audit";
        Timber.i("auditEntries " + phase1 + " of table %s", TABLE);

        // The rename keeps the old rows readable as tmp_audit for the copy. If a tmp_audit table
        // already exists, the rename throws and onUpgrade stops.
        db.execSQL("alter table " + TABLE + " rename to tmp_" + TABLE + ";");
        // uuid is declared not null and unique, so the copy needs a distinct placeholder for each
        // row. The old _id values work because they are unique.
        db.execSQL("create table audit (_id integer primary key autoincrement, owner_id text not null default(''), uuid text not null unique, object_id text not null default(''), action integer not null, int_value integer default(0), float_value real default(0.0), text_value text default(''), stored datetime not null);");
        // The copy does not carry _id, so every audit row gets a new autoincrement _id. Everything
        // after this addresses rows by those new ids. uuid starts as the old _id for every row and
        // is replaced row by row below.
        db.execSQL("insert into " + TABLE + " (owner_id, uuid, object_id, action, int_value, float_value, text_value, stored) select '', _id, object_id, action, int_value, float_value, text_value, stored from tmp_" + TABLE + ";");

        List<AuditEntry> allAuditEntriesV15;
        // Re-reads from the new table so that each AuditEntry carries the new autoincrement _id
        // that the updates below target.
        allAuditEntriesV15 = getAllAuditEntriesV15(db, AUDIT_COLUMNS_V15, null);

        Timber.i("auditEntries " + phase1 + " of UUID n=%s", allAuditEntriesV15.size());
        for (AuditEntry auditEntry : allAuditEntriesV15) {
            try {
                // One fresh random UUID per row. A failed update is logged and the row keeps its old _id.
                db.execSQL("UPDATE " + TABLE + " SET uuid='" + UUID.randomUUID().toString() + "' WHERE _id=" + auditEntry.getId());
            } catch (SQLException e) {
                Timber.e("failed to update UUID for id=%s", auditEntry.getId());
            }
        }

        // Re-reads to confirm each stored uuid parses. A row whose update failed still holds its
        // old numeric _id as uuid and is logged here.
        allAuditEntriesV14 = getAllAuditEntriesV15(db, AUDIT_COLUMNS_V15, null);
        for (AuditEntry auditEntry : allAuditEntriesV14) {
            try {
                UUID.fromString(auditEntry.getUuid());
            } catch (Exception e) {
                Timber.e("found invalid UUID in audit entry %s", auditEntry);
            }
        }
    }

    /**
     * Returns null when tmp_storages cannot be read. getAllStoragesV15 turns a SQLiteException
     * into null, and any other exception thrown while reading rows is caught here. onUpgrade uses
     * null to choose its fallback branch.
     */
    private List<CellarStorage> safeGetAllStoragesTmpV15(SQLiteDatabase db) {
        List<CellarStorage> storagesTmpV15 = null;
        try {
            storagesTmpV15 = getAllStoragesTmpV15(db);
        } catch (Exception e) {
        }
        Timber.d("onUpgrade existsTableTmpStorages: %s", storagesTmpV15 != null);
        return storagesTmpV15;
    }

    /**
     * Same guard for the storages table; it only logs whether the read returned a list.
     */
    private void safeGetAllStoragesV15(SQLiteDatabase db) {
        List<CellarStorage> storagesV15 = null;
        try {
            storagesV15 = getAllStoragesV15(db);
        } catch (Exception e) {
        }
        Timber.d("onUpgrade existsTableStorages: %s", storagesV15 != null);
    }

    /**
     * Copies each tmp_storages row into storages with its original _id. When an insert returns -1,
     * every tmp row sharing its uuid is logged field by field, including the row itself. For each
     * twin that equals() reports as different, the row gets a new random uuid and is inserted
     * again. Example: rows 3 and 8 share uuid U and row 8's insert fails, so its twins are rows 3
     * and 8. setUuid changes the object inside the list, so later lookups by U no longer find row
     * 8.
     */
    private void transferStoragesWithNonUniqueUUIDsFromTmp(SQLiteDatabase db, List<CellarStorage> storagesTmpV15) {
        for (CellarStorage tmpStorageV15 : storagesTmpV15) {
            Timber.d("onUpgrade storagesTmpV15 cs: %s", tmpStorageV15);
            long result = insertStorage(db, tmpStorageV15);
            if (result == -1) {
                Timber.e("onUpgrade failed to insert cs: %s", tmpStorageV15);

                List<CellarStorage> twins = lookupByUuid(storagesTmpV15, tmpStorageV15.getUuid());

                for (CellarStorage twin : twins) {
                    // they are different -> find out how and fix it
                    Timber.d("onUpgrade cs.equals(twin): %s", tmpStorageV15.equals(twin));
                    compareTwin(tmpStorageV15, twin);
                    if (!tmpStorageV15.equals(twin)) {
                        tmpStorageV15.setUuid(UUID.randomUUID().toString());
                        result = insertStorage(db, tmpStorageV15);
                        if (result == -1) {
                            Timber.i("onUpgrade failed to repaired cs by setting new UUID: " + tmpStorageV15);
                            // continue only moves on to the next twin. The row stays out of
                            // storages unless a later retry succeeds.
                            continue;
                        } else {
                            Timber.i("onUpgrade repaired cs by setting new UUID: %s", tmpStorageV15);
                        }
                    }
                }
            } else if (result != tmpStorageV15.getId()) {
                Timber.e("rowId " + result + " differs from original rowId: " + tmpStorageV15.getId());
            } else {
                Timber.v("rowId %s equals original rowId: %s", result, tmpStorageV15.getId());
            }
        }
    }

    /**
     * Builds the WHERE clause by concatenation, quoting object_id as text. Example: objectId 7
     * with actions {200, 201, 203, 202} gives object_id='7' AND action IN (200, 201, 203, 202).
     */
    private List<AuditEntry> getAuditEntries(String phase, SQLiteDatabase db, String objectId, int[] STORAGE_ACTIONS) {
        return getAllAuditEntriesV15(db, new String[]{"_id", "uuid", "object_id", "action"}, "object_id='" + objectId + "' AND action IN (" + listFromActions(STORAGE_ACTIONS) + ")");
    }

    /**
     * Joins the codes with ", " and leaves no trailing separator: {103, 104} becomes "103, 104",
     * and an empty array gives an empty string.
     */
    private String listFromActions(int[] actions) {
        StringBuilder sbActions = new StringBuilder();
        for (int i = 0; i < actions.length; i++) {
            sbActions.append(actions[i]);
            if (i < actions.length - 1) {
                sbActions.append(", ");
            }
        }
        return sbActions.toString();
    }

    /**
     * tmp_storages has a version column where storages has modified. getStorageFromCursorV15
     * detects version and takes the modified date from it.
     */
    private List<CellarStorage> getAllStoragesTmpV15(SQLiteDatabase db) {
        return getAllStoragesV15(db, "tmp_storages", //
                new String[]{"_id", "uuid", "cellar_id", "name", "scancode", "scancode_format", //
                        "country", "vintage", "producer", "region", "type", "volume", "varietal", //
                        "label", "label_back", "stored", "version", "rack", "initialStorageCount", //
                        "currentStorageCount", "price", "currency", "alcohol_strength", "sugar", //
                        "acidity", "rating", "note", "maxAge", "favourite", "appellation", "deleted"});
    }

    /**
     * Writes every field, including the original _id, through replace, which is INSERT OR REPLACE:
     * an existing row clashing on _id or another unique constraint is removed first. Returns the
     * new row id, or -1 when SQLite reports an error, which the caller answers by searching for
     * uuid twins. The dates are stored as epoch milliseconds.
     */
    private long insertStorage(SQLiteDatabase db, CellarStorage cs) {
        ContentValues values = new ContentValues();
        values.put("_id", cs.getId());
        values.put("uuid", cs.getUuid());
        values.put("name", cs.getName());
        values.put("cellar_id", cs.getCellar().getId());
        values.put("scancode", cs.getScancode());
        values.put("scancode_format", cs.getScancodeFormat());
        values.put("country", cs.getCountry());
        values.put("vintage", cs.getVintage());
        values.put("producer", cs.getProducer());
        values.put("region", cs.getRegion());
        values.put("type", cs.getType());
        values.put("volume", cs.getVolume());
        values.put("varietal", cs.getVarietal());
        values.put("label", cs.getLabel());
        values.put("label_back", cs.getLabelBack());
        values.put("stored", cs.getStored().getTime());
        values.put("modified", cs.getModified().getTime());
        values.put("rack", cs.getLocation());
        values.put("initialStorageCount", cs.getInitialStorageCount());
        values.put("currentStorageCount", cs.getCurrentStorageCount());
        values.put("price", cs.getPrice());
        values.put("currency", cs.getCurrency());
        values.put("alcohol_strength", cs.getAlcoholStrength());
        values.put("sugar", cs.getSugar());
        values.put("acidity", cs.getAcidity());
        values.put("rating", cs.getRating());
        values.put("note", cs.getNote());
        values.put("maxAge", cs.getMaxAge());
        values.put("favourite", cs.getFavourite());
        values.put("appellation", cs.getAppellation());
        // Stored as 1 or 0, matching the non-zero test used when reading.
        values.put("deleted", cs.isDeleted() ? 1 : 0);
        return db.replace("storages", null, values);
    }

    /**
     * Exact string match over the given list. When that list contains the searched storage, the
     * storage appears among its own matches.
     */
    private List<CellarStorage> lookupByUuid(List<CellarStorage> storages, String uuid) {
        List<CellarStorage> matches = new ArrayList<>();
        for (CellarStorage storage : storages) {
            if (storage.getUuid().equals(uuid)) {
                matches.add(storage);
            }
        }
        return matches;
    }

    /**
     * Logs each field where the two storages differ and changes nothing. The caller's retry
     * decision rests on equals, not on this output. Primitive fields are compared with != and
     * object fields with equals.
     */
    private void compareTwin(CellarStorage cs, CellarStorage twin) {
        Timber.d("compareTwin twin: " + twin + " cs: " + cs);
        if (twin.getId() != cs.getId()) {
            Timber.d("compareTwin twin.id " + twin.getId() + " cs.id " + cs.getId());
        }
        if (!twin.getUuid().equals(cs.getUuid())) {
            Timber.d("compareTwin twin.uuid " + twin.getUuid() + " cs.uuid " + cs.getUuid());
        }
        if (!twin.getModified().equals(cs.getModified())) {
            Timber.d("compareTwin twin.getModified " + twin.getModified() + " cs.getModified " + cs.getModified());
        }
        if (!twin.getName().equals(cs.getName())) {
            Timber.d("compareTwin twin.getName " + twin.getName() + " cs.getName " + cs.getName());
        }
        if (!twin.getScancode().equals(cs.getScancode())) {
            Timber.d("compareTwin twin.getScancode " + twin.getScancode() + " cs.getScancode " + cs.getScancode());
        }
        if (!twin.getScancodeFormat().equals(cs.getScancodeFormat())) {
            Timber.d("compareTwin twin.getScancodeFormat " + twin.getScancodeFormat() + " cs.getScancodeFormat " + cs.getScancodeFormat());
        }
        if (!twin.getCountry().equals(cs.getCountry())) {
            Timber.d("compareTwin twin.getCountry " + twin.getCountry() + " cs.getCountry " + cs.getCountry());
        }
        if (twin.getVintage() != cs.getVintage()) {
            Timber.d("compareTwin twin.getVintage " + twin.getVintage() + " cs.getVintage " + cs.getVintage());
        }
        if (!twin.getProducer().equals(cs.getProducer())) {
            Timber.d("compareTwin twin.getProducer " + twin.getProducer() + " cs.getProducer " + cs.getProducer());
        }
        if (!twin.getRegion().equals(cs.getRegion())) {
            Timber.d("compareTwin twin.getRegion " + twin.getRegion() + " cs.getRegion " + cs.getRegion());
        }
        if (!twin.getType().equals(cs.getType())) {
            Timber.d("compareTwin twin.getType " + twin.getType() + " cs.getType " + cs.getType());
        }
        if (twin.getVolume() != cs.getVolume()) {
            Timber.d("compareTwin twin.getVolume " + twin.getVolume() + " cs.getVolume " + cs.getVolume());
        }
        if (!twin.getVarietal().equals(cs.getVarietal())) {
            Timber.d("compareTwin twin.getVarietal " + twin.getVarietal() + " cs.getVarietal " + cs.getVarietal());
        }
        if (!twin.getLabel().equals(cs.getLabel())) {
            Timber.d("compareTwin twin.getLabel " + twin.getLabel() + " cs.getLabel " + cs.getLabel());
        }
        if (!twin.getLabelBack().equals(cs.getLabelBack())) {
            Timber.d("compareTwin twin.getLabelBack " + twin.getLabelBack() + " cs.getLabelBack " + cs.getLabelBack());
        }
        if (!twin.getStored().equals(cs.getStored())) {
            Timber.d("compareTwin twin.getStored " + twin.getStored() + " cs.getStored " + cs.getStored());
        }
        if (!twin.getLocation().equals(cs.getLocation())) {
            Timber.d("compareTwin twin.getLocation " + twin.getLocation() + " cs.getLocation " + cs.getLocation());
        }
        if (twin.getInitialStorageCount() != cs.getInitialStorageCount()) {
            Timber.d("compareTwin twin.getInitialStorageCount " + twin.getInitialStorageCount() + " cs.getInitialStorageCount " + cs.getInitialStorageCount());
        }
        if (twin.getCurrentStorageCount() != cs.getCurrentStorageCount()) {
            Timber.d("compareTwin twin.getCurrentStorageCount " + twin.getCurrentStorageCount() + " cs.getCurrentStorageCount " + cs.getCurrentStorageCount());
        }
        if (twin.getPrice() != cs.getPrice()) {
            Timber.d("compareTwin twin.getPrice " + twin.getPrice() + " cs.getPrice " + cs.getPrice());
        }
        if (twin.getRating() != cs.getRating()) {
            Timber.d("compareTwin twin.getRating " + twin.getRating() + " cs.getRating " + cs.getRating());
        }
        if (!twin.getNote().equals(cs.getNote())) {
            Timber.d("compareTwin twin.getNote " + twin.getNote() + " cs.getNote " + cs.getNote());
        }
        if (twin.getMaxAge() != cs.getMaxAge()) {
            Timber.d("compareTwin twin.getMaxAge " + twin.getMaxAge() + " cs.getMaxAge " + cs.getMaxAge());
        }
        if (twin.getAlcoholStrength() != cs.getAlcoholStrength()) {
            Timber.d("compareTwin twin.getAlcoholStrength " + twin.getAlcoholStrength() + " cs.getAlcoholStrength " + cs.getAlcoholStrength());
        }
        if (twin.getSugar() != cs.getSugar()) {
            Timber.d("compareTwin twin.getSugar " + twin.getSugar() + " cs.getSugar " + cs.getSugar());
        }
        if (twin.getAcidity() != cs.getAcidity()) {
            Timber.d("compareTwin twin.getAcidity " + twin.getAcidity() + " cs.getAcidity " + cs.getAcidity());
        }
        if (twin.getFavourite() != cs.getFavourite()) {
            Timber.d("compareTwin twin.getFavourite " + twin.getFavourite() + " cs.getFavourite " + cs.getFavourite());
        }
        if (!twin.getCurrency().equals(cs.getCurrency())) {
            Timber.d("compareTwin twin.getCurrency " + twin.getCurrency() + " cs.getCurrency " + cs.getCurrency());
        }
        if (!twin.getAppellation().equals(cs.getAppellation())) {
            Timber.d("compareTwin twin.getAppellation " + twin.getAppellation() + " cs.getAppellation " + cs.getAppellation());
        }
        if (twin.isDeleted() != cs.isDeleted()) {
            Timber.d("compareTwin twin.isDeleted " + twin.isDeleted() + " cs.isDeleted " + cs.isDeleted());
        }
        if (!twin.getCellar().equals(cs.getCellar())) {
            Timber.d("compareTwin twin.getCellar " + twin.getCellar() + " cs.getCellar " + cs.getCellar());
        }
        if (!twin.getAuditEntryList().equals(cs.getAuditEntryList())) {
            Timber.d("compareTwin twin.getAuditEntryList " + twin.getAuditEntryList() + " cs.getAuditEntryList " + cs.getAuditEntryList());
        }
    }

    /**
     * Queries audit with the given columns and optional WHERE. A SQLiteException is logged and
     * yields an empty list rather than null, so callers iterate over the result directly. Rows
     * arrive in the order SQLite returns them.
     */
    private List<AuditEntry> getAllAuditEntriesV15(SQLiteDatabase db, String[] AUDIT_COLUMNS, String where) {
        Cursor cursor = null;
        List<AuditEntry> resultList = new ArrayList<>();

        try {
            cursor = db.query("audit", AUDIT_COLUMNS, where, null, null, null, null);
        } catch (SQLiteException e) {
            Timber.e("database access error: %s", e.getMessage());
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
            cursor.close();
        }

        return resultList;
    }

    /**
     * Always reads _id, and reads every other field only when its column is in the cursor, so one
     * mapper serves both column sets. Unset fields keep AuditEntry's defaults, and stored is read
     * as epoch milliseconds.
     */
    private AuditEntry getAuditEntryFromCursor(Cursor cursor) {
        AuditEntry auditEntry = new AuditEntry();
        auditEntry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        if (cursor.getColumnIndex("uuid") != -1) {
            auditEntry.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        }
        if (cursor.getColumnIndex("owner_id") != -1) {
            auditEntry.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
        }
        if (cursor.getColumnIndex("action") != -1) {
            auditEntry.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        }
        if (cursor.getColumnIndex("object_id") != -1) {
            auditEntry.setObjectId(cursor.getString(cursor.getColumnIndex("object_id")));
        }
        if (cursor.getColumnIndex("int_value") != -1) {
            auditEntry.setLongValue(cursor.getLong(cursor.getColumnIndex("int_value")));
        }
        if (cursor.getColumnIndex("float_value") != -1) {
            auditEntry.setDoubleValue(cursor.getDouble(cursor.getColumnIndex("float_value")));
        }
        if (cursor.getColumnIndex("text_value") != -1) {
            auditEntry.setTextValue(cursor.getString(cursor.getColumnIndex("text_value")));
        }
        if (cursor.getColumnIndex("stored") != -1) {
            auditEntry.setStored(new Date(cursor.getLong(cursor.getColumnIndex("stored"))));
        }
        return auditEntry;
    }

    /**
     * Reads only _id and uuid. Unlike the storage reader, a failed query gives an empty list here.
     */
    private List<Cellar> getAllCellarsV15(SQLiteDatabase db) {
        final String[] CELLAR_COLUMNS = {"_id", "uuid"};

        Cursor cursor = null;
        List<Cellar> resultList = new ArrayList<>();

        try {
            cursor = db.query("cellar", CELLAR_COLUMNS, null, null, null, null, null);
        } catch (SQLiteException e) {
            Timber.e("database access error: %s", e.getMessage());
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    resultList.add(getCellarFromCursorV15(cursor));
                    cursor.moveToNext();
                }
            } else {
                Timber.d("cannot move to first record in table CELLAR - empty table?");
            }
            cursor.close();
        }
        return resultList;
    }

    /**
     * Returns the cellar with this _id, or null when no row matches or the query fails.
     */
    private Cellar getCellarV15(SQLiteDatabase db, long id) {
        final String[] CELLAR_COLUMNS = {"_id", "uuid"};

        Cursor cursor = null;
        Cellar cellar = null;

        try {
            cursor = db.query("cellar", CELLAR_COLUMNS, "_id=" + id, null, null, null, null);
        } catch (SQLiteException e) {
            Timber.e("database access error: %s", e.getMessage());
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cellar = getCellarFromCursorV15(cursor);
            } else {
                Timber.d("cannot move to first record in table CELLAR - empty table?");
            }

            cursor.close();
        }

        return cellar;
    }

    /**
     * Reads only _id and uuid, so the returned Cellar carries just those two values.
     */
    private Cellar getCellarFromCursorV15(Cursor c) {
        Cellar cellar = new Cellar();
        cellar.setId(c.getLong(c.getColumnIndex("_id")));
        cellar.setUuid(c.getString(c.getColumnIndex("uuid")));
        return cellar;
    }

    /**
     * Looks up one storage by _id using the post-transfer column set, which includes modified.
     * Returns null on a failed query or when no row matches.
     */
    private CellarStorage getStorageV15(SQLiteDatabase db, long id) {
        final String[] STORAGE_COLUMNS = {"_id", "uuid", "cellar_id", "name", "scancode", "scancode_format", "country", "vintage", "producer", "region", "type", "volume", "varietal", "label", "label_back", "stored", "modified", "rack", "initialStorageCount", "currentStorageCount", "price", "currency", "alcohol_strength", "sugar", "acidity", "rating", "note", "maxAge", "favourite", "appellation", "deleted"};

        Cursor cursor = null;
        CellarStorage storage = null;

        try {
            cursor = db.query("storages", STORAGE_COLUMNS, "_id=" + id, null, null, null, null);
        } catch (SQLiteException e) {
            Timber.e("database access error: %s", e.getMessage());
            return null;
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                storage = getStorageFromCursorV15(cursor);
            } else {
                Timber.d("cannot move to first record in table STORAGES - empty table?");
            }

            cursor.close();
        } else {
            return null;
        }

        return storage;
    }

    /**
     * Reads the current storages table, whose date column is modified.
     */
    private List<CellarStorage> getAllStoragesV15(SQLiteDatabase db) {
        return getAllStoragesV15(db, "storages", //
                new String[]{"_id", "uuid", "cellar_id", "name", "scancode", "scancode_format", //
                        "country", "vintage", "producer", "region", "type", "volume", "varietal", //
                        "label", "label_back", "stored", "modified", "rack", "initialStorageCount", //
                        "currentStorageCount", "price", "currency", "alcohol_strength", "sugar", //
                        "acidity", "rating", "note", "maxAge", "favourite", "appellation", "deleted"});
    }

    /**
     * Shared reader for storages and tmp_storages. It returns null on SQLiteException and an empty
     * list for an empty table. A row that getStorageFromCursorV15 cannot map is added as a null
     * entry.
     */
    private List<CellarStorage> getAllStoragesV15(SQLiteDatabase db, String table, String[] STORAGE_COLUMNS) {
        Cursor cursor = null;
        List<CellarStorage> resultList = new ArrayList<>();

        try {
            cursor = db.query(table, STORAGE_COLUMNS, null, null, null, null, null);
        } catch (SQLiteException e) {
            Timber.e("database access error: %s", e.getMessage());
            return null;
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    resultList.add(getStorageFromCursorV15(cursor));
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
     * Maps one row. getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
     * which is not caught here. A CursorIndexOutOfBoundsException instead makes the method return
     * null.
     */
    private CellarStorage getStorageFromCursorV15(Cursor c) {
        CellarStorage storage = new CellarStorage();

        try {
            storage.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
            storage.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
            // The cellar is built from the cellar_id value alone, which is all insertStorage needs
            // to write cellar_id.
            storage.setCellar(getCellar(c.getLong(c.getColumnIndexOrThrow("cellar_id"))));
            storage.setName(c.getString(c.getColumnIndexOrThrow("name")));
            storage.setScancode(c.getString(c.getColumnIndexOrThrow("scancode")));
            storage.setScancodeFormat(c.getString(c.getColumnIndexOrThrow("scancode_format")));
            storage.setCountry(c.getString(c.getColumnIndexOrThrow("country")));
            storage.setVintage(c.getInt(c.getColumnIndexOrThrow("vintage")));
            storage.setProducer(c.getString(c.getColumnIndexOrThrow("producer")));
            storage.setRegion(c.getString(c.getColumnIndexOrThrow("region")));
            storage.setType(c.getString(c.getColumnIndexOrThrow("type")));
            storage.setVolume(c.getFloat(c.getColumnIndexOrThrow("volume")));
            storage.setVarietal(c.getString(c.getColumnIndexOrThrow("varietal")));
            storage.setLabel(c.getString(c.getColumnIndexOrThrow("label")));
            storage.setLabelBack(c.getString(c.getColumnIndexOrThrow("label_back")));
            storage.setLocation(c.getString(c.getColumnIndexOrThrow("rack")));
            storage.setStored(new Date(c.getLong(c.getColumnIndexOrThrow("stored"))));
            // The presence of a version column tells a tmp_storages row from a storages row.
            if (c.getColumnIndex("version") == -1) {
                // after upgrade version
                storage.setModified(new Date(c.getLong(c.getColumnIndexOrThrow("modified"))));
            } else {
                // before upgrade version
                storage.setModified(new Date(c.getLong(c.getColumnIndexOrThrow("version"))));
            }
            storage.setInitialStorageCount(c.getInt(c.getColumnIndexOrThrow("initialStorageCount")));
            storage.setCurrentStorageCount(c.getInt(c.getColumnIndexOrThrow("currentStorageCount")));
            storage.setPrice(c.getDouble(c.getColumnIndexOrThrow("price")));
            storage.setCurrency(c.getString(c.getColumnIndexOrThrow("currency")));
            storage.setAlcoholStrength(c.getDouble(c.getColumnIndexOrThrow("alcohol_strength")));
            storage.setSugar(c.getDouble(c.getColumnIndexOrThrow("sugar")));
            storage.setAcidity(c.getDouble(c.getColumnIndexOrThrow("acidity")));
            storage.setRating(c.getFloat(c.getColumnIndexOrThrow("rating")));
            storage.setNote(c.getString(c.getColumnIndexOrThrow("note")));
            storage.setMaxAge(c.getInt(c.getColumnIndexOrThrow("maxAge")));
            storage.setFavouriteAsBoolean(c.getInt(c.getColumnIndexOrThrow("favourite")));
            storage.setAppellation(c.getString(c.getColumnIndexOrThrow("appellation")));
            // Any non-zero value counts as deleted.
            storage.setDeleted(c.getInt(c.getColumnIndexOrThrow("deleted")) != 0);
        } catch (CursorIndexOutOfBoundsException e) {
            Timber.e("failed to read item from storage cursor: %s", e.getMessage());
            return null;
        }

        return storage;
    }

    /**
     * Builds a Cellar with only its id set, without querying the cellar table.
     */
    private Cellar getCellar(long id) {
        Cellar cellar = new Cellar();
        cellar.setId(id);
        return cellar;
    }

    /**
     * The target schema version, which onUpgrade also returns.
     */
    @Override
    public int getVersion() {
        return 16;
    }
}
