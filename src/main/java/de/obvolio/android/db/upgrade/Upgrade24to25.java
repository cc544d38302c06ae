/*
 * Creates indexes on audit.action_date and audit.object_id, each in its own try block.
 * audit_action_date is also created by Upgrade17to18, so a create that fails because the index
 * exists is logged, and the second index is still attempted.
 */
package de.obvolio.android.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import timber.log.Timber;

public class Upgrade24to25 implements Upgrade {
    @Override
    public int onUpgrade(SQLiteDatabase db) throws SQLException {
        try {
            db.execSQL("create index audit_action_date on audit (action_date);");
        } catch (SQLException e) {
            Timber.e(e, "failed to add index audit_action_date");
        }
        try {
            db.execSQL("create index audit_object_id on audit (object_id);");
        } catch (SQLException e) {
            Timber.e(e, "failed to add index audit_object_id");
        }
        return getVersion();
    }

    @Override
    public int getVersion() {
        return 25;
    }
}
