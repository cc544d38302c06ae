/*
 * Adds a nullable text column parent_uuid to storages. A failing alter is logged rather than
 * thrown, so the upgrade still returns 24.
 */
package de.obvolio.android.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import timber.log.Timber;

public class Upgrade23to24 implements Upgrade {
    @Override
    public int onUpgrade(SQLiteDatabase db) throws SQLException {
        try {
            db.execSQL("alter table storages add column parent_uuid text;");
        } catch (SQLException e) {
            Timber.e(e, "failed to add column storages.parent_uuid");
        }
        return getVersion();
    }

    @Override
    public int getVersion() {
        return 24;
    }
}
