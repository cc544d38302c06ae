/*
 * Adds a nullable action_date column to audit, indexes it and fills it from stored for existing
 * rows. The order matters: the column must exist before the index and the update can use it.
 */
package de.obvolio.android.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * add column 'action_date' to audit table
 *
 */
public class Upgrade17to18 implements Upgrade {
    @Override
    public int onUpgrade(SQLiteDatabase database) throws SQLException {
        database.execSQL("alter table audit add column action_date datetime;");
        database.execSQL("create index audit_action_date on audit (action_date);");
        database.execSQL("update AUDIT set action_date = stored");
        return getVersion();
    }

    @Override
    public int getVersion() {
        return 18;
    }
}
