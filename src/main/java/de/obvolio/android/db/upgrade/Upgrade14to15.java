/*
 * Migrates the database from version 14 to 15. It rebuilds the cellar, storages and audit tables
 * by renaming each, creating it anew and copying the rows back. It then gives every audit row a
 * random UUID and rewrites audit object_id values from numeric row ids to the UUID of the cellar
 * or storage they point to. Finally it logs rows still left empty and adds unique uuid indexes.
 * The helper readers query the SQLiteDatabase directly and return light model objects that only
 * these loops use.
 */
package de.obvolio.android.db.upgrade;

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
 * Upgrade from database version 14 to 15.
 */
public class Upgrade14to15 implements Upgrade {

	/**
	 * uuid is not null with no default, so the copy below must supply a value; there is no unique
	 * constraint here, so every row can briefly hold the same placeholder.
	 */
	private static final String DATABASE_CREATE_AUDIT_V14 = "create table audit (_id integer primary key autoincrement, "
			+ "owner_id text not null default(''), " + "uuid text not null, " + "object_id text not null default(''), "
			+ "action integer not null, "
			+ "int_value integer default(0), "
			+ "float_value real default(0.0), " + "text_value text default(''), "
			+ "stored datetime not null);";

	/**
	 * created and modified are not null; the copy fills both from the old stored column.
	 */
	public static final String DATABASE_CREATE_CELLAR_V14 = "create table cellar (_id integer primary key autoincrement, "
			+ "uuid text not null unique, "
			+ "name text not null, " + "contact text, " + "geo_x text, "
			+ "geo_y text, " + "type integer not null, "
			+ "created datetime not null, " + "modified datetime not null);";

	/**
	 * modified is not null; the copy fills it from the old table's version column.
	 */
	private static final String DATABASE_CREATE_STORAGES_V14 = "create table storages (_id integer primary key autoincrement, "
			+ "uuid text not null unique, "
			+ "cellar_id integer not null, "
			+ "name text not null, "
			+ "country text not null, "
			+ "scancode text, "
			+ "scancode_format text, "
			+ "vintage integer not null, "
			+ "producer text not null, "
			+ "region text not null, "
			+ "type text not null, "
			+ "volume real default(0.0), "
			+ "varietal text, "
			+ "label text, "
			+ "label_back text, "
			+ "stored datetime not null, "
			+ "modified datetime not null, "
			+ "rack text not null, "
			+ "price real default(0.0), "
			+ "alcohol_strength real default(-1.0),"
			+ "sugar real default(-1.0), "
			+ "acidity real default(-1.0),"
			+ "rating real default (0.0), "
			+ "note text, "
			+ "initialStorageCount integer not null, "
			+ "currentStorageCount integer not null, "
			+ "maxAge integer default(0), "
			+ "favourite integer default(0), "
			+ "currency text not null, "
			+ "appellation text,"
			+ "deleted integer default(0));";

	@Override
	public int onUpgrade(SQLiteDatabase database) {
		// cellar table
		Timber.i("before update of table %s", "cellar");
		// Renaming first frees the name for the new definition; copying _id unchanged keeps
		// storages.cellar_id and audit.object_id pointing at the same rows.
		database.execSQL("alter table cellar rename to tmp_cellar;");
		database.execSQL(DATABASE_CREATE_CELLAR_V14);
		database.execSQL(
				"insert into cellar (_id, uuid, name, contact, geo_x, geo_y, type, created, modified) "
						+ "select _id, uuid, name, contact, geo_x, geo_y, type, stored, stored from tmp_cellar;");
		database.execSQL("drop table tmp_cellar;");

		// storages table
		Timber.i("before update of table %s", "storages");
		database.execSQL("alter table storages rename to tmp_storages;");
		database.execSQL(DATABASE_CREATE_STORAGES_V14);
		// The insert and select lists pair by position, so a column added to one list must be
		// added to the other at the same place.
		database.execSQL(
				"insert into storages (_id, uuid, cellar_id, name, country, scancode, "
						+ "scancode_format, vintage, producer, region, type , volume, varietal, label, label_back, stored, "
						+ "modified, rack, price, alcohol_strength,sugar, acidity, rating, note, initialStorageCount, "
						+ "currentStorageCount, maxAge, favourite, currency, appellation,deleted) "
						+ "select _id, uuid, cellar_id, name, country, scancode, scancode_format, vintage, producer, region, type , "
						+ "volume, varietal, label, label_back, stored, version, rack, price, alcohol_strength,sugar, acidity,"
						+ " rating, note, initialStorageCount, currentStorageCount, maxAge, favourite, currency, appellation, " +
						"deleted from tmp_storages;");

		database.execSQL("drop table tmp_storages;");

		// audit table
		String[] auditColumns = new String[] { "_id", "uuid", "object_id", "action" };
		Timber.i("auditEntries before update of table %s", "audit");
		database.execSQL("alter table audit rename to tmp_audit;");
		database.execSQL(DATABASE_CREATE_AUDIT_V14);
		// uuid and owner_id get '' for every row; the uuid placeholder is replaced in the next
		// loop, which is why the unique audit index is only created at the end.
		database.execSQL("insert into audit"

				+ " (_id, "
						+ "owner_id, "
						+ "uuid, "
						+ "object_id, "
						+ "action, "
						+ "int_value, "
						+ "float_value, "
						+ "text_value, "
						+ "stored) "

						+ "select _id, '', '', object_id, "
						+ "action, "
						+ "int_value, "
						+ "float_value, "
						+ "text_value, "
						+ "stored "

						+ "from tmp_audit;");

		database.execSQL("drop table tmp_audit;");

		Timber.i("auditEntries before update of UUID");
		// Each row gets its own random UUID, written by its _id. A failing row is logged and keeps
		// '', and the loop goes on.
		for (AuditEntry entry : getAllAuditEntriesV15(database, auditColumns)) {
			try {
				Timber.i("update UUID in %s", entry);
				database.execSQL("UPDATE audit SET uuid='"
						+ UUID.randomUUID().toString() + "' WHERE _id=" + entry.getId());
			} catch (SQLException ex) {
				Timber.e("failed to update UUID for id=%s", entry.getId());
			}
		}

		Timber.i("cellars before update of object_id");
		// Cellar and storage ids overlap, so an object_id of 3 could mean cellar 3 or storage 3;
		// filtering by action keeps them apart. Example: cellar id 3 with uuid U turns a row with
		// action 101 and object_id 3 into object_id U and leaves a row with action 200 for the
		// storage pass.
		for (Cellar cellar : getAllCellarsV15(database)) {
			try {
				// audit actions referring to a cellar
				int[] actions = new int[] {103, 104, 102, 101, 100};
				// The try wraps the whole action loop, so an error skips the remaining actions for
				// this cellar only.
				for(int action : actions){
					Timber.i("update object_id in audit entry for cellar: %s", cellar);
					database.execSQL("UPDATE audit SET object_id='"
							+ cellar.getUuid() + "' WHERE object_id=" + cellar.getId()
							+ " AND action=" + action);
				}
			} catch (SQLException ex) {
				Timber.e("failed to update object_id for cellar: %s", cellar);
			}
		}

		Timber.i("storages before update of object_id");
		// Storages read here carry only a stub cellar, but this loop needs nothing beyond each
		// storage's id and uuid.
		for (CellarStorage storage : getAllStoragesV15(database)) {
			try {
				// audit actions referring to a storage
				int[] actions = new int[] {200, 201, 203, 202};
				for(int action : actions){
					Timber.i("update object_id in audit entry for storage: %s", storage);
					database.execSQL("UPDATE audit SET object_id='"
							+ storage.getUuid() + "' WHERE object_id=" + storage.getId()
							+ " AND action=" + action);
				}
			} catch (SQLException ex) {
				Timber.e("failed to update object_id for storage: %s", storage);
			}
		}

		// This pass only logs: it re-reads the audit table and never changes data or stops the
		// upgrade.
		Timber.i("check migrated audit entries eventually");
		for (AuditEntry entry : getAllAuditEntriesV15(database, auditColumns)) {
			if("".equals(entry.getUuid())){
				Timber.w("unexpected empty UUID in audit entry: %s", entry);
			}
			if("".equals(entry.getObjectId())){
				Timber.w("unexpected empty objectId in audit entry: %s", entry);
			}
			else{
				Timber.d("found objectId in audit entry: %s", entry);
			}
		}

		// Created last, after every audit row has had its UUID set; if two rows still share a uuid
		// value, creating that index fails.
		database.execSQL("create unique index cellar_uuid on cellar (uuid);");
		database.execSQL("create unique index storages_uuid on storages (uuid);");
		database.execSQL("create unique index audit_uuid on audit (uuid);");
		// The caller receives 15, the same value getVersion reports.
		return getVersion();
	}

	/**
	 * A failed query is logged and leaves the cursor null, so the caller gets an empty list rather
	 * than an exception.
	 */
	private List<AuditEntry> getAllAuditEntriesV15(SQLiteDatabase database, String[] columns) {
		List<AuditEntry> result = new ArrayList<AuditEntry>();

		Cursor cursor = null;
		try{
			cursor = database.query("audit", columns, null, null, null, null, null);
		}
		catch(SQLiteException ex){
			Timber.e("database access error: %s", ex.getMessage());
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The cursor is walked from the first row until past the last; an empty table
				// skips straight to close.
				while (!cursor.isAfterLast()) {
					AuditEntry entry = getAuditEntryFromCursor(cursor);
					result.add(entry);
					cursor.moveToNext();
					Timber.d("fetched audit entry: %s", entry);
				}
			} else {
				// no 1st element: means no items
				Timber.d("cannot move to first record in table AUDIT - empty table?");
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * getColumnIndex returns -1 for columns not in the query's projection, so each field is read
	 * only when present and otherwise keeps its default.
	 */
	private AuditEntry getAuditEntryFromCursor(Cursor cursor) {
		AuditEntry entry = new AuditEntry();
		entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));

		if(cursor.getColumnIndex("uuid") != -1){
			entry.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		}
		if(cursor.getColumnIndex("owner_id") != -1){
			entry.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
		}

		if(cursor.getColumnIndex("action") != -1){
			entry.setAction(cursor.getInt(cursor.getColumnIndex("action")));
		}

		if(cursor.getColumnIndex("object_id") != -1){
			entry.setObjectId(cursor.getString(cursor.getColumnIndex("object_id")));
		}
		if(cursor.getColumnIndex("int_value") != -1){
			entry.setLongValue(cursor.getLong(cursor.getColumnIndex("int_value")));
		}
		if(cursor.getColumnIndex("float_value") != -1){
			entry.setDoubleValue(cursor.getDouble(cursor.getColumnIndex("float_value")));
		}
		if(cursor.getColumnIndex("text_value") != -1){
			entry.setTextValue(cursor.getString(cursor.getColumnIndex("text_value")));
		}
		if(cursor.getColumnIndex("stored") != -1){
			// stored is read as a long and taken as epoch milliseconds for the Date.
			entry.setStored(new Date(cursor.getLong(cursor.getColumnIndex("stored"))));
		}
		return entry;
	}


	/**
	 * Requests the new storages columns, with modified in place of version, so
	 * getStorageFromCursorV15 takes its modified branch.
	 */
	private List<CellarStorage> getAllStoragesV15(SQLiteDatabase database) {
		return this.getAllStoragesV15(database, "storages", new String[] { "_id",
				"uuid", "cellar_id", "name", "scancode",
				"scancode_format", "country", "vintage", "producer",
				"region", "type", "volume", "varietal",
				"label", "label_back", "stored", "modified",
				"rack", "initialStorageCount", "currentStorageCount",
				"price", "currency", "alcohol_strength", "sugar",
				"acidity", "rating", "note", "maxAge",
				"favourite", "appellation", "deleted" });
	}

	private List<CellarStorage> getAllStoragesV15(SQLiteDatabase database, String table, String[] columns) {
		List<CellarStorage> result = new ArrayList<CellarStorage>();

		Cursor cursor = null;
		try{
			// Unlike the audit and cellar readers, a failed query here returns null instead of an
			// empty list.
			cursor = database.query(table, columns, null, null, null, null, null);
		}
		catch(SQLiteException ex){
			Timber.e("database access error: %s", ex.getMessage());
			return null;
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					result.add(getStorageFromCursorV15(cursor));
					cursor.moveToNext();
				}
			} else {
				// no 1st element: means no items
				Timber.d("cannot move to first record in table STORAGES - empty table?");
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * The catch handles only cursor position errors; it returns null and that null is added to the
	 * caller's list. A missing column makes getColumnIndexOrThrow throw out of this method.
	 */
	private CellarStorage getStorageFromCursorV15(Cursor cursor) {
		CellarStorage storage = new CellarStorage();
		try {
			storage.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
			storage.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
			// Only the cellar id is known here, so the storage gets a stub cellar built by
			// getCellar.
			storage.setCellar(this.getCellar(cursor.getLong(cursor.getColumnIndexOrThrow("cellar_id"))));
			storage.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			storage.setScancode(cursor.getString(cursor.getColumnIndexOrThrow("scancode")));
			storage.setScancodeFormat(cursor.getString(cursor.getColumnIndexOrThrow("scancode_format")));
			storage.setCountry(cursor.getString(cursor.getColumnIndexOrThrow("country")));
			storage.setVintage(cursor.getInt(cursor.getColumnIndexOrThrow("vintage")));
			storage.setProducer(cursor.getString(cursor.getColumnIndexOrThrow("producer")));
			storage.setRegion(cursor.getString(cursor.getColumnIndexOrThrow("region")));
			storage.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
			storage.setVolume(cursor.getFloat(cursor.getColumnIndexOrThrow("volume")));
			storage.setVarietal(cursor.getString(cursor.getColumnIndexOrThrow("varietal")));
			storage.setLabel(cursor.getString(cursor.getColumnIndexOrThrow("label")));
			storage.setLabelBack(cursor.getString(cursor.getColumnIndexOrThrow("label_back")));
			storage.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("rack")));
			storage.setStored(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("stored"))));
			// Uses modified when the cursor has no version column and falls back to version when
			// it does, so either projection can be read.
			if(cursor.getColumnIndex("version") == -1){
				storage.setModified(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("modified"))));
			}
			else{
				storage.setModified(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("version"))));
			}
			storage.setInitialStorageCount(cursor.getInt(cursor.getColumnIndexOrThrow("initialStorageCount")));
			storage.setCurrentStorageCount(cursor.getInt(cursor.getColumnIndexOrThrow("currentStorageCount")));
			storage.setPrice(cursor.getDouble(cursor.getColumnIndexOrThrow("price")));
			storage.setCurrency(cursor.getString(cursor.getColumnIndexOrThrow("currency")));
			storage.setAlcoholStrength(cursor.getDouble(cursor.getColumnIndexOrThrow("alcohol_strength")));
			storage.setSugar(cursor.getDouble(cursor.getColumnIndexOrThrow("sugar")));
			storage.setAcidity(cursor.getDouble(cursor.getColumnIndexOrThrow("acidity")));
			storage.setRating(cursor.getFloat(cursor.getColumnIndexOrThrow("rating")));
			storage.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
			storage.setMaxAge(cursor.getInt(cursor.getColumnIndexOrThrow("maxAge")));
			storage.setFavouriteAsBoolean(cursor.getInt(cursor.getColumnIndexOrThrow("favourite")));
			storage.setAppellation(cursor.getString(cursor.getColumnIndexOrThrow("appellation")));
			int deleted = cursor.getInt(cursor.getColumnIndexOrThrow("deleted"));
			// Any nonzero value in deleted counts as deleted.
			storage.setDeleted(deleted != 0);
			return storage;
		} catch (CursorIndexOutOfBoundsException ex) {
			Timber.e("failed to read item from storage cursor: %s" , ex.getMessage());
			return null;
		}
	}

	/**
	 * Holds just the id from cellar_id; no other cellar field is read or needed by the migration.
	 */
	private Cellar getCellar(long cellarId) {
		// only the identifier of the cellar is set
		Cellar cellar = new Cellar();
		cellar.setId(cellarId);
		return cellar;
	}


	/**
	 * Gets all cellars from the database.
	 * 
	 * @return all cellars
	 */
	private List<Cellar> getAllCellarsV15(SQLiteDatabase database) {
		// The object_id rewrite needs only each cellar's row id and uuid.
		String[] columns = new String[] { "_id", "uuid" };

		List<Cellar> result = new ArrayList<Cellar>();

		Cursor cursor = null;
		try{
			cursor = database.query("cellar", columns, null, null, null, null, null);
		}
		catch(SQLiteException ex){
			Timber.e("data\u201abase access error: %s", ex.getMessage());
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Cellar cellar = getCellarFromCursorV15(cursor);
					result.add(cellar);
					cursor.moveToNext();
				}
			} else {
				// no 1st element: means no items
				Timber.d("cannot move to first record in table CELLAR - empty table?");
			}
			cursor.close();
		}

		return result;
	}

	private Cellar getCellarFromCursorV15(Cursor cursor) {
		Cellar result = new Cellar();
		// Both columns are in the projection, so getColumnIndex never returns -1 here.
		result.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		result.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		return result;
	}	

	/**
	 * Target schema version of this step.
	 */
	@Override
	public int getVersion() {
		return 15;
	}
}
