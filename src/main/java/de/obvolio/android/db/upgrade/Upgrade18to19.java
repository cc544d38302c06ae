/*
 * Creates the owner table with a unique uuid index, then adds owner_id to cellar and
 * supplier_cellar_id to storages. Both new columns are NOT NULL with default -1, and the version
 * returned is 19.
 */
package de.obvolio.android.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * prepare cellar to supplier mapping:<br/>
 * <ul>
 * <li>add table OWNER</li>
 * <li>add column owner_id in table CELLAR as NOT NULL DEFAULT(-1)</li>
 * <li>add column supplier_cellar_id in table STORAGES as NOT NULL DEFAULT(-1)</li>
 * </ul>
 *
 */
public class Upgrade18to19 implements Upgrade {
    @Override
    public int onUpgrade(SQLiteDatabase database) throws SQLException {
        // Every text column except owner_id is NOT NULL without a default, so inserts into owner
        // must give a value for each of them.
        database.execSQL("create table owner("
                + "_id"                + " integer primary key autoincrement, "
                + "uuid"               + " text not null unique, "
                + "owner_id"           + " text not null default(''), "
                + "name"               + " text not null, "
                + "email"              + " text not null, "
                + "website"            + " text not null, "
                + "phone"              + " text not null, "
                + "comment"            + " text not null, "
                + "street"             + " text not null, "
                + "city"               + " text not null, "
                + "zip"                + " text not null, "
                + "country"            + " text not null, "
                + "deleted" + " integer default(0), "
                + "created" + " datetime not null, "
                + "modified" + " datetime not null"
                + ");");
        database.execSQL("create unique index owner_uuid on owner (uuid);");

        // SQLite rejects adding a NOT NULL column without a non-null default. The default(-1) is
        // therefore required here, and it also fills in every existing row.
        database.execSQL("alter table storages add column supplier_cellar_id integer not null default(-1);");
        database.execSQL("alter table cellar add column owner_id integer not null default(-1);");

        return getVersion();
    }

    @Override
    public int getVersion() {
        return 19;
    }
}
