/*
 * Adds best_age and min_age to storages again, each in its own try block. If one alter fails, for
 * instance because the column already exists, the error is logged and the other alter still runs.
 * It returns 23 either way.
 */
package de.obvolio.android.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import timber.log.Timber;

public class Upgrade22to23 implements Upgrade {
    @Override
    public int onUpgrade(SQLiteDatabase db) throws SQLException {
        try {
            db.execSQL("alter table storages add column best_age integer default(0);");
        } catch (SQLException e) {
            Timber.e(e, "failed to add column storages.best_age");
        }

        try {
            db.execSQL("alter table storages add column min_age integer default(0);");
        } catch (SQLException e) {
            Timber.e(e, "failed to add column storages.min_age");
        }

        return getVersion();
    }

    @Override
    public int getVersion() {
        return 23;
    }
}
