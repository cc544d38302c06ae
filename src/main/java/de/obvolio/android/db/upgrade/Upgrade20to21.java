/*
 * Adds best_age and min_age integer columns with default 0 to storages, so existing rows read 0
 * for both. It returns 21.
 */
package de.obvolio.android.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * extended data model of cellar items
 *
 */
public class Upgrade20to21 implements Upgrade {

    @Override
    public int onUpgrade(SQLiteDatabase db) throws SQLException {
        db.execSQL("alter table storages add column best_age integer default(0);");
        db.execSQL("alter table storages add column min_age integer default(0);");

        return getVersion();
    }

    @Override
    public int getVersion() {
        return 21;
    }
}
