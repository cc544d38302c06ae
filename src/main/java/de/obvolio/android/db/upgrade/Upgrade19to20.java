package de.obvolio.android.db.upgrade;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import de.obvolio.android.CellarApplication;
import de.obvolio.android.util.CellarUtil;

import java.io.File;

import timber.log.Timber;

/**
 * backs up the database, recreates the AUDIT table with an auto-incremented row id<br/>
 * (renaming column 'action' to 'action_code')<br/>
 * and adds a new table METADATA to store meta data.
 *
 */
public class Upgrade19to20 implements Upgrade {

    @Override
    public int onUpgrade(SQLiteDatabase db) throws SQLException {

        // The file is copied before the tables change, so the version 19 state survives if a later
        // statement fails.
        Context context = CellarApplication.getInstance().getApplicationContext();
        File oldDatabase = context.getDatabasePath("cellar");
        File dbPortable = context.getDatabasePath("cellar.backup.v19");

        CellarUtil.copyFile(oldDatabase, dbPortable);


        Timber.i("before update of table %s", "audit");

        // changing an autoincrement in sqlite is not easy:
        // need to create a new table with the proper properties and copy data to it
        db.execSQL("alter table audit rename to tmp_audit;");

        // action becomes action_code, and _id values are copied explicitly so ids stay the same.
        // action_date is NOT NULL, so the copy relies on the backfill from version 18.
        db.execSQL("create table audit ("
                + "_id integer primary key autoincrement, "
                + "owner_id text not null default(''), "
                + "uuid text not null unique, "
                + "object_id text not null default(''), "
                + "action_code integer not null, "
                + "int_value integer default(0), "
                + "float_value real default(0.0), "
                + "text_value text default(''), "
                + "stored datetime not null, "
                + "action_date datetime not null);");

        // copy data to new table
        db.execSQL("insert into audit ("
                + "_id, owner_id, uuid, "
                + "object_id, action_code, "
                + "int_value, float_value, "
                + "text_value, stored, action_date) "
                + "select "
                + "_id, owner_id, uuid, "
                + "object_id, action, "
                + "int_value, float_value, "
                + "text_value, stored, action_date "
                + "from tmp_audit;");
        // Reached only after the copy succeeded. Indexes renamed along with tmp_audit, such as
        // audit_action_date, are dropped with it.
        db.execSQL("drop table tmp_audit;");

        db.execSQL("create table metadata("
                + "_id integer primary key autoincrement, "
                + "owner_id text not null default(''), "
                + "created datetime not null, "
                + "modified datetime not null );");

        return getVersion();
    }

    @Override
    public int getVersion() {
        return 20;
    }
}
