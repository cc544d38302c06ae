package de.obvolio.android.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade steps on the database schema definition.
 */
public interface Upgrade {

	/**
	 * The database structure version this upgrade will bring the database to.
	 * 
	 * @return version after upgrade
	 */
	int getVersion();

	/**
	 * Update the database schema of the application.
	 * 
	 * @return the new database version after update was performed
	 */
	int onUpgrade(SQLiteDatabase database);
}
