/*
 * Restores the cellar table from tmp_cellar when tmp_cellar has rows but cellar is empty or
 * missing. The cellar table is dropped if it exists, and tmp_cellar takes its name. In every other
 * case, both tables stay as they are and the version returned is 22.
 */
package de.obvolio.android.db.upgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.Cellar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class Upgrade21to22 implements Upgrade {
    @Override
    public int onUpgrade(SQLiteDatabase db) throws SQLException {
        // A missing tmp_cellar makes the query throw SQLiteException. getAllCellars logs it and
        // returns an empty list, so nothing is changed.
        List<Cellar> tmpCellars = getAllCellars(db, "tmp_cellar");
        if(!tmpCellars.isEmpty()) {
            // the table tmp_cellar may exist with all data but the cellar table may be empty or gone
            if(getAllCellars(db, "cellar").isEmpty()) {
                db.execSQL("drop table if exists cellar");
                db.execSQL("alter table tmp_cellar rename to cellar;");
            } // else - do nothing, leave the tmp table lying around
        }

        return getVersion();
    }

    @Override
    public int getVersion() {
        return 22;
    }

    /**
     * Reads _id and uuid from the named table. A failed query or an empty table both give an empty
     * list, never null.
     */
    private List<Cellar> getAllCellars(SQLiteDatabase db, String tablename) {
        String[] columns = new String[] { "_id", "uuid" };

        List<Cellar> resultList = new ArrayList<Cellar>();

        Cursor cursor = null;
        try {
            cursor = db.query(tablename, columns, null, null, null, null, null);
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
     * Queries with all cellar columns but fills in only _id and uuid. Returns null when no row has
     * that id.
     */
    public Cellar getCellar(SQLiteDatabase db, final long id) {
        Cellar cellar = null;

        final Cursor cursor = db.query("cellar", DBAdapter.ALL_CELLAR_COLUMNS,
                "_id=" + id, null, null, null, null, null);

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                cellar = getCellarFromCursor(cursor);
            }
            cursor.close();
        }

        return cellar;
    }


    /**
     * Dates are stored as epoch milliseconds and the type as its code. db.insert returns the new
     * row id, or -1 when the insert fails.
     */
    public long insertCellar(SQLiteDatabase db, long id, String uuid, long ownerId, String name, float geo_x, float geo_y, Cellar.CellarType type, Date created, Date modified) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", id);
        initialValues.put("uuid", uuid);
        initialValues.put("owner_id", ownerId);
        initialValues.put("name", name);
        initialValues.put("geo_x", geo_x);
        initialValues.put("geo_y", geo_y);
        initialValues.put("type", type.getCode());
        initialValues.put("created", created.getTime());
        initialValues.put("modified", modified.getTime());

        return db.insert("cellar", null, initialValues);
    }

    /**
     * The cellar's owner must be set, because its id is read for owner_id. The returned row id is
     * written back to the cellar only when the insert succeeded (greater than -1).
     */
    public long insertCellar(SQLiteDatabase db, Cellar cellar) {
        long cellarId = insertCellar(db, cellar.getId(), cellar.getUuid(), cellar.getOwner().getId(), cellar.getName(),
                cellar.getGeo_x(), cellar.getGeo_y(), cellar.getType(), cellar.getCreated(), cellar.getModified());

        if(cellarId > -1) {
            cellar.setId(cellarId);
        }

        return cellarId;
    }
}
