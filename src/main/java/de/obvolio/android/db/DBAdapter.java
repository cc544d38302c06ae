/*
 * Provides the app's single SQLite access layer for storages, cellars, owners, audit entries and a
 * metadata row. initializeInstance must run before getInstance, and callers pair open and close
 * around their work. Every read and write then goes through the one mDb handle that the first open
 * obtains from the nested DatabaseHelper. Reads map cursor rows to model objects, and storage
 * lists share a per-call cellar cache and a static column-index cache. Deletes are soft by
 * default, and the physical variants also remove label files. The helper creates the schema at
 * version 25, or first stashes a copy of an older file and then walks it up a chain of upgrade
 * steps.
 */
package de.obvolio.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import de.obvolio.android.R;
import de.obvolio.android.db.upgrade.Upgrade;
import de.obvolio.android.db.upgrade.Upgrade14to15;
import de.obvolio.android.db.upgrade.Upgrade15to16;
import de.obvolio.android.db.upgrade.Upgrade16to17;
import de.obvolio.android.db.upgrade.Upgrade17to18;
import de.obvolio.android.db.upgrade.Upgrade18to19;
import de.obvolio.android.db.upgrade.Upgrade19to20;
import de.obvolio.android.db.upgrade.Upgrade20to21;
import de.obvolio.android.db.upgrade.Upgrade21to22;
import de.obvolio.android.db.upgrade.Upgrade22to23;
import de.obvolio.android.db.upgrade.Upgrade23to24;
import de.obvolio.android.db.upgrade.Upgrade24to25;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;
import de.obvolio.android.util.CellarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

/**
 * A singleton whose mutable state is the open counter and the database handle, which the
 * synchronized open and close guard. The query and write methods are not synchronized. They
 * dereference mDb directly, so they assume open has already run at least once on this instance.
 */
public class DBAdapter {

    /**
     * One constant per schema version. DatabaseHelper opens at DATABASE_VERSION_25, and onUpgrade
     * compares the stored version with the lower constants to choose each inline step. The Upgrade
     * objects report their own target versions from 15 to 25.
     */
    public static final int DATABASE_VERSION_1 = 1;
    public static final int DATABASE_VERSION_2 = 2;
    public static final int DATABASE_VERSION_3 = 3;
    public static final int DATABASE_VERSION_4 = 4;
    public static final int DATABASE_VERSION_5 = 5;
    public static final int DATABASE_VERSION_6 = 6;
    public static final int DATABASE_VERSION_7 = 7;
    public static final int DATABASE_VERSION_8 = 8;
    public static final int DATABASE_VERSION_9 = 9;
    public static final int DATABASE_VERSION_10 = 10;
    public static final int DATABASE_VERSION_11 = 11;
    public static final int DATABASE_VERSION_12 = 12;
    public static final int DATABASE_VERSION_13 = 13;
    public static final int DATABASE_VERSION_14 = 14;
    public static final int DATABASE_VERSION_15 = 15;
    public static final int DATABASE_VERSION_16 = 16;
    public static final int DATABASE_VERSION_17 = 17;
    public static final int DATABASE_VERSION_18 = 18;
    public static final int DATABASE_VERSION_19 = 19;
    public static final int DATABASE_VERSION_20 = 20;
    public static final int DATABASE_VERSION_21 = 21;
    public static final int DATABASE_VERSION_22 = 22;
    public static final int DATABASE_VERSION_23 = 23;
    public static final int DATABASE_VERSION_24 = 24;
    public static final int DATABASE_VERSION_25 = 25;

    public static final String TAG = "DBAdapter";

    /**
     * Name of the default database file, which DatabaseHelper uses when no other name is given. It
     * happens to equal the cellar table name, but files and tables are separate namespaces.
     */
    public static final String DATABASE_NAME = "cellar";
    public static final String DATABASE_TABLE_STORAGES = "storages";
    public static final String DATABASE_TABLE_AUDIT = "audit";
    public static final String DATABASE_TABLE_CELLAR = "cellar";
    public static final String DATABASE_TABLE_OWNER = "owner";
    public static final String DATABASE_TABLE_METADATA = "metadata";

    /**
     * Each SELECTION_ string is a where clause whose ? placeholders the caller binds in order.
     * Most filters keep only live rows (deleted=0) that still hold at least one item
     * (currentStorageCount>0). Example: binding {"3", "France"} to the country filter returns the
     * non-empty, non-deleted storages of cellar 3 whose country is France.
     */
    public static final String SELECTION_STORAGES_BY_COUNTRY = "cellar_id=? AND country=? AND currentStorageCount>0 AND deleted=0";
    public static final String SELECTION_STORAGES_BY_TYPE = "cellar_id=? AND type=? AND currentStorageCount>0 AND deleted=0";
    public static final String SELECTION_STORAGES_BY_PRODUCER = "cellar_id=? AND producer=? AND currentStorageCount>0 AND deleted=0";
    public static final String SELECTION_STORAGES_BY_REGION = "cellar_id=? AND region=? AND currentStorageCount>0 AND deleted=0";
    public static final String SELECTION_STORAGES_BY_VINTAGE = "cellar_id=? AND vintage=? AND currentStorageCount>0 AND deleted=0";
    public static final String SELECTION_STORAGES_BY_LOCATION = "cellar_id=? AND rack=? AND currentStorageCount>0 AND deleted=0";
    public static final String SELECTION_STORAGES_BY_NAME_AND_VINTAGE = "cellar_id=? AND name=? AND vintage=? AND currentStorageCount>0 AND deleted=0";
    /**
     * The audit table has no deleted column, so audit lookups by uuid match on the uuid alone.
     */
    public static final String SELECTION_AUDIT_BY_UUID = "uuid=?";
    public static final String SELECTION_ALL_STORAGES_BY_CELLAR = "cellar_id=? AND deleted=0";
    public static final String SELECTION_NON_EMPTY_STORAGES = "cellar_id=? AND currentStorageCount>0 AND deleted=0";
    /**
     * Unlike the other per-cellar filters, the favourite filter keeps empty storages and checks
     * only the deleted flag besides the flag value itself.
     */
    public static final String SELECTION_STORAGES_BY_FAVOURITE = "cellar_id=? AND favourite=? AND deleted=0";
    public static final String SELECTION_EMPTY_STORAGES = "cellar_id=? AND currentStorageCount=0 AND deleted=0";
    /**
     * Same text as SELECTION_ALL_STORAGES_BY_CELLAR. The distinct-value pickers use it, so they
     * also list values taken from storages whose current count is zero.
     */
    public static final String SELECTION_ALL_BY_COLUMN_AND_CELLAR = "cellar_id=? AND deleted=0";
    /**
     * The deleted flag is a bound parameter here. A caller passes "0" or "1" and matches exactly
     * that flag value, not both.
     */
    public static final String SELECTION_STORAGE_BY_UUID = "uuid=? AND deleted=?";
    public static final String SELECTION_STORAGES_BY_PARENT_UUID = "parent_uuid=? AND deleted=?";
    /**
     * Matches by scancode across every cellar, because the clause has no cellar_id term.
     */
    public static final String SELECTION_STORAGES_BY_SCANCODE = "scancode=? AND currentStorageCount>0 AND deleted=0";

    /**
     * Owners and storages both use soft deletion, so these default "all" selections hide the rows
     * flagged as deleted.
     */
    public static final String SELECTION_ALL_OWNERS = "deleted=0";

    public static final String SELECTION_ALL_STORAGES = "deleted=0";

    /**
     * Column names of the storages table. _id is the SQLite rowid alias, and Android cursor-based
     * list adapters require a column with that name.
     */
    public static final String KEY_ST_ROWID = "_id";
    public static final String KEY_ST_UUID = "uuid";
    public static final String KEY_ST_PARENT_UUID = "parent_uuid";
    public static final String KEY_ST_CELLAR_ID = "cellar_id";
    public static final String KEY_ST_SUPPLIER_CELLAR_ID = "supplier_cellar_id";
    public static final String KEY_ST_NAME = "name";
    public static final String KEY_ST_SCANCODE = "scancode";
    public static final String KEY_ST_SCANCODE_FORMAT = "scancode_format";
    public static final String KEY_ST_COUNTRY = "country";
    public static final String KEY_ST_VINTAGE = "vintage";
    public static final String KEY_ST_PRODUCER = "producer";
    public static final String KEY_ST_REGION = "region";
    public static final String KEY_ST_TYPE = "type";
    public static final String KEY_ST_VOLUME = "volume";
    public static final String KEY_ST_VARIETAL = "varietal";
    public static final String KEY_ST_LABEL = "label";
    public static final String KEY_ST_LABEL_BACK = "label_back";
    public static final String KEY_ST_STORED = "stored";
    public static final String KEY_ST_MODIFIED = "modified";
    /**
     * The location value lives in a column named rack, so every filter or grouping built from this
     * key works on rack.
     */
    public static final String KEY_ST_LOCATION = "rack";
    public static final String KEY_ST_INITIALSTORAGECOUNT = "initialStorageCount";
    public static final String KEY_ST_CURRENTSTORAGECOUNT = "currentStorageCount";
    public static final String KEY_ST_PRICE = "price";
    public static final String KEY_ST_NOTE = "note";
    public static final String KEY_ST_BEST_AGE = "best_age";
    public static final String KEY_ST_MIN_AGE = "min_age";
    /**
     * Unlike its neighbours, this column is named maxAge in camel case, as created by the version
     * 4 to 5 step. Hand-written SQL must use that exact spelling.
     */
    public static final String KEY_ST_MAX_AGE = "maxAge";
    public static final String KEY_ST_FAVOURITE = "favourite";
    public static final String KEY_ST_APPELLATION = "appellation";
    public static final String KEY_ST_DELETED = "deleted";
    public static final String KEY_ST_CURRENCY = "currency";
    public static final String KEY_ST_RATING = "rating";
    public static final String KEY_ST_ALCOHOL_STRENGTH = "alcohol_strength";
    public static final String KEY_ST_SUGAR = "sugar";
    public static final String KEY_ST_ACIDITY = "acidity";

    /**
     * Projection for storage reads. getStorageFromCursor caches column indexes by name in a static
     * map, so any other projection passed to it must list the storage columns in this same order.
     * The join in getStoragesByCellarAndOwnerFor does.
     */
    public static final String[] ALL_STORAGES_COLUMNS = new String[] {
            KEY_ST_ROWID, KEY_ST_UUID, KEY_ST_PARENT_UUID, KEY_ST_CELLAR_ID, KEY_ST_SUPPLIER_CELLAR_ID, KEY_ST_NAME,
            KEY_ST_SCANCODE, KEY_ST_SCANCODE_FORMAT, KEY_ST_COUNTRY, KEY_ST_VINTAGE, KEY_ST_PRODUCER, KEY_ST_REGION,
            KEY_ST_TYPE, KEY_ST_VOLUME, KEY_ST_VARIETAL, KEY_ST_LABEL, KEY_ST_LABEL_BACK, KEY_ST_STORED, KEY_ST_MODIFIED,
            KEY_ST_LOCATION, KEY_ST_INITIALSTORAGECOUNT, KEY_ST_CURRENTSTORAGECOUNT,
            KEY_ST_PRICE, KEY_ST_CURRENCY, KEY_ST_ALCOHOL_STRENGTH, KEY_ST_SUGAR, KEY_ST_ACIDITY, KEY_ST_RATING,
            KEY_ST_NOTE, KEY_ST_BEST_AGE, KEY_ST_MIN_AGE, KEY_ST_MAX_AGE, KEY_ST_FAVOURITE, KEY_ST_APPELLATION, KEY_ST_DELETED };

    /**
     * Audit columns. int_value holds the entry's long value and float_value its double value.
     * stored and action_date hold epoch milliseconds.
     */
    public static final String KEY_AU_ROWID = "_id";
    public static final String KEY_AU_UUID = "uuid";
    public static final String KEY_AU_OWNER_ID = "owner_id";
    public static final String KEY_AU_ACTION = "action_code";
    public static final String KEY_AU_OBJECT_ID = "object_id";
    public static final String KEY_AU_INT_VALUE = "int_value";
    public static final String KEY_AU_FLOAT_VALUE = "float_value";
    public static final String KEY_AU_TEXT_VALUE = "text_value";
    public static final String KEY_AU_STORED = "stored";
    public static final String KEY_AU_ACTION_DATE = "action_date";

    /**
     * Cellar columns. geo_x and geo_y are declared as text, but the code writes them from floats
     * and reads them back with getFloat.
     */
    public static final String KEY_C_ROWID = "_id";
    public static final String KEY_C_UUID = "uuid";
    public static final String KEY_C_OWNER_ID = "owner_id";
    public static final String KEY_C_NAME = "name";
    public static final String KEY_C_TYPE = "type";
    public static final String KEY_C_GEO_X = "geo_x";
    public static final String KEY_C_GEO_Y = "geo_y";
    public static final String KEY_C_CREATED = "created";
    public static final String KEY_C_MODIFIED = "modified";

    /**
     * The order of these columns does not matter, because getAuditEntryFromCursor looks up each
     * index by name on every row.
     */
    public static final String[] ALL_AUDIT_COLUMNS = new String[] {
            KEY_AU_ROWID, KEY_AU_OWNER_ID, KEY_AU_UUID, KEY_AU_ACTION, KEY_AU_OBJECT_ID, KEY_AU_INT_VALUE, KEY_AU_FLOAT_VALUE, KEY_AU_TEXT_VALUE, KEY_AU_STORED, KEY_AU_ACTION_DATE };

    public static final String[] ALL_CELLAR_COLUMNS = new String[] {
            KEY_C_ROWID, KEY_C_UUID, KEY_C_OWNER_ID, KEY_C_NAME, KEY_C_TYPE, KEY_C_GEO_X, KEY_C_GEO_Y, KEY_C_CREATED, KEY_C_MODIFIED };

    /**
     * The owner table's owner_id is a text field of the owner record itself. It is separate from
     * the integer cellar.owner_id, which points at an owner's _id.
     */
    public static final String KEY_O_ROWID = "_id";
    public static final String KEY_O_UUID = "uuid";
    public static final String KEY_O_OWNER_ID = "owner_id";
    public static final String KEY_O_NAME = "name";
    public static final String KEY_O_EMAIL = "email";
    public static final String KEY_O_WEBSITE = "website";
    public static final String KEY_O_PHONE = "phone";
    public static final String KEY_O_COMMENT = "comment";
    public static final String KEY_O_STREET = "street";
    public static final String KEY_O_CITY = "city";
    public static final String KEY_O_ZIP = "zip";
    public static final String KEY_O_COUNTRY = "country";
    public static final String KEY_O_DELETED = "deleted";
    public static final String KEY_O_CREATED = "created";
    public static final String KEY_O_MODIFIED = "modified";

    public static final String[] ALL_OWNER_COLUMNS = new String[] {
            KEY_O_ROWID, KEY_O_UUID, KEY_O_OWNER_ID, KEY_O_NAME, KEY_O_EMAIL, KEY_O_WEBSITE, KEY_O_PHONE, KEY_O_COMMENT, KEY_O_STREET, KEY_O_CITY, KEY_O_ZIP, KEY_O_COUNTRY, KEY_O_DELETED, KEY_O_CREATED, KEY_O_MODIFIED};

    /**
     * The metadata table is used as a single logical row. getDatabaseOwnerId reads the first row,
     * and updateOwnerId rewrites every row.
     */
    public static final String KEY_M_ROWID = "_id";
    public static final String KEY_M_OWNER_ID = "owner_id";
    public static final String KEY_M_CREATED = "created";
    public static final String KEY_M_MODIFIED = "modified";

    public static final String[] ALL_METADATA_COLUMNS = new String[] {
            KEY_M_ROWID, KEY_M_OWNER_ID, KEY_M_CREATED, KEY_M_MODIFIED};

    /**
     * Left outer join from each storage to the cellar named by its supplier_cellar_id. Storages
     * with no matching supplier, for example id -1, still appear with null cellar columns. Used
     * for supplier grouping and for filtering by the supplier cellar's owner.
     */
    public static final String JOIN_STORAGES_OWNER_SUPPLIER_CELLAR = DATABASE_TABLE_STORAGES + " LEFT OUTER JOIN " + DATABASE_TABLE_CELLAR + " ON " + DATABASE_TABLE_STORAGES + "." + KEY_ST_SUPPLIER_CELLAR_ID + " = " + DATABASE_TABLE_CELLAR + "." + KEY_C_ROWID;
    /**
     * Left outer join from each cellar to its owner row. getCellarsByOwner(Owner) takes the table
     * name cellar from the first space-separated word of this string.
     */
    public static final String JOIN_CELLAR_OWNER = DATABASE_TABLE_CELLAR + " LEFT OUTER JOIN " + DATABASE_TABLE_OWNER + " ON " + DATABASE_TABLE_CELLAR + "." + KEY_C_OWNER_ID + " = " + DATABASE_TABLE_OWNER + "." + KEY_O_ROWID;

    /**
     * Context passed to initializeInstance. It also serves as the lock object in open and close,
     * and it resolves label files and string resources.
     */
    private final Context mContext;

    /**
     * Current storages layout, used by onCreate and by the rebuild in the version 2 to 3 step.
     * Optional measurements default to -1.0, price and rating to 0.0, and the age, favourite and
     * deleted integers to 0. uuid must be unique.
     */
    public static final String DATABASE_CREATE_STORAGES =
            "create table " + DATABASE_TABLE_STORAGES + " (_id integer primary key autoincrement, "
                    + KEY_ST_UUID + " text not null unique, "
                    + KEY_ST_PARENT_UUID + " text, "
                    + KEY_ST_CELLAR_ID + " integer not null, "
                    + KEY_ST_SUPPLIER_CELLAR_ID + " integer not null, "
                    + KEY_ST_NAME + " text not null, "
                    + KEY_ST_COUNTRY + " text not null, "
                    + KEY_ST_SCANCODE + " text, "
                    + KEY_ST_SCANCODE_FORMAT + " text, "
                    + KEY_ST_VINTAGE + " integer not null, "
                    + KEY_ST_PRODUCER + " text not null, "
                    + KEY_ST_REGION + " text not null, "
                    + KEY_ST_TYPE + " text not null, "
                    + KEY_ST_VOLUME + " real default(0.0), "
                    + KEY_ST_VARIETAL + " text, "
                    + KEY_ST_LABEL + " text, "
                    + KEY_ST_LABEL_BACK + " text, "
                    + KEY_ST_STORED + " datetime not null, "
                    + KEY_ST_MODIFIED + " datetime not null, "
                    + KEY_ST_LOCATION + " text not null, "
                    + KEY_ST_PRICE + " real default(0.0), "
                    + KEY_ST_ALCOHOL_STRENGTH + " real default(-1.0),"
                    + KEY_ST_SUGAR + " real default(-1.0), "
                    + KEY_ST_ACIDITY + " real default(-1.0),"
                    + KEY_ST_RATING + " real default (0.0), "
                    + KEY_ST_NOTE + " text, "
                    + KEY_ST_INITIALSTORAGECOUNT + " integer not null, "
                    + KEY_ST_CURRENTSTORAGECOUNT + " integer not null, "
                    + KEY_ST_BEST_AGE + " integer default(0), "
                    + KEY_ST_MIN_AGE + " integer default(0), "
                    + KEY_ST_MAX_AGE + " integer default(0), "
                    + KEY_ST_FAVOURITE + " integer default(0), "
                    + KEY_ST_CURRENCY + " text not null, "
                    + KEY_ST_APPELLATION + " text,"
                    + KEY_ST_DELETED + " integer default(0)"
                    + ");";

    /**
     * owner_id and object_id default to empty text, and both timestamps are not null. That is why
     * insertAuditEntry puts in the current time when an entry has no stored date.
     */
    public static final String DATABASE_CREATE_AUDIT =
            "create table " + DATABASE_TABLE_AUDIT + " (_id integer primary key autoincrement, "
                    + KEY_AU_OWNER_ID + " text not null default(''), "
                    + KEY_AU_UUID + " text not null unique, "
                    + KEY_AU_OBJECT_ID + " text not null default(''), "
                    + KEY_AU_ACTION + " integer not null, "
                    + KEY_AU_INT_VALUE + " integer default(0), "
                    + KEY_AU_FLOAT_VALUE + " real default(0.0), "
                    + KEY_AU_TEXT_VALUE + " text default(''), "
                    + KEY_AU_STORED + " datetime not null, "
                    + KEY_AU_ACTION_DATE + " datetime not null);";

    /**
     * The contact column exists only in the table. It is not in ALL_CELLAR_COLUMNS and nothing
     * here writes it. owner_id defaults to -1 when an insert leaves it out.
     */
    public static final String DATABASE_CREATE_CELLAR =
            "create table " + DATABASE_TABLE_CELLAR + " (_id integer primary key autoincrement, "
            + KEY_C_UUID + " text not null unique, "
            + KEY_C_OWNER_ID + " integer not null default(-1), "
            + KEY_C_NAME + " text not null, "
            + "contact text, "
            + KEY_C_GEO_X + " text, "
            + KEY_C_GEO_Y + " text, "
            + KEY_C_TYPE + " integer not null, "
            + KEY_C_CREATED + " datetime not null, "
            + KEY_C_MODIFIED + " datetime not null" + ");";

    /**
     * Every owner text field is not null. An insert with a null name, email or address part is
     * rejected, and SQLiteDatabase.insert then returns -1.
     */
    public static final String DATABASE_CREATE_OWNER =
            "create table " + DATABASE_TABLE_OWNER + "("
                    + KEY_O_ROWID + " integer primary key autoincrement, "
                    + KEY_O_UUID + " text not null unique, "
                    + KEY_O_OWNER_ID + " text not null default(''), "
                    + KEY_O_NAME + " text not null, "
                    + KEY_O_EMAIL + " text not null, "
                    + KEY_O_WEBSITE + " text not null, "
                    + KEY_O_PHONE + " text not null, "
                    + KEY_O_COMMENT + " text not null, "
                    + KEY_O_STREET + " text not null, "
                    + KEY_O_CITY + " text not null, "
                    + KEY_O_ZIP + " text not null, "
                    + KEY_O_COUNTRY + " text not null, "
                    + KEY_O_DELETED + " integer default(0), "
                    + KEY_O_CREATED + " datetime not null, "
                    + KEY_O_MODIFIED + " datetime not null"
                    + ");";

    /**
     * One timestamped text owner id. The created and modified columns are filled by insertOwnerId
     * and updateOwnerId.
     */
    public static final String DATABASE_CREATE_METADATA =
            "create table " + DATABASE_TABLE_METADATA + "("
            + KEY_M_ROWID + " integer primary key autoincrement, "
            + KEY_M_OWNER_ID + " text not null default(''), "
            + KEY_M_CREATED + " datetime not null, "
            + KEY_M_MODIFIED + " datetime not null "
            + ");";

    /**
     * Statements applied by the numbered upgrade steps in DatabaseHelper, each naming one schema
     * change so the steps read as a list of these constants.
     */
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_UUID = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_UUID + " text;";
    public static final String DB_ALTER_STORAGES_ADD_UNIQUE_INDEX_UUID = "create unique index storages_uuid on " + DATABASE_TABLE_STORAGES + " (" + KEY_ST_UUID + ");";

    public static final String DB_ALTER_STORAGES_ADD_COLUMN_VOLUME =  "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_VOLUME + " real default(0.0);";
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_VARIETAL = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_VARIETAL + " text;";

    /**
     * version and cellar_id are added by the 11 to 12 step. version is a millisecond timestamp
     * read only by the helper's reduced storage reader.
     */
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_VERSION = "alter table " + DATABASE_TABLE_STORAGES + " add column version integer;";
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_CELLAR_ID = "alter table " + DATABASE_TABLE_STORAGES + " add column cellar_id integer;";
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_SUPPLIER_CELLAR_ID = "alter table " + DATABASE_TABLE_STORAGES + " add column supplier_cellar_id integer not null default(-1);";
    public static final String DB_ALTER_CELLAR_ADD_COLUMN_OWNER_ID = "alter table " + DATABASE_TABLE_CELLAR + " add column owner_id integer not null default(-1);";

    public static final String DB_ALTER_STORAGES_ADD_COLUMN_FAVOURITE = "alter table " + DATABASE_TABLE_STORAGES + " add column favourite integer default(0);";

    /**
     * The column default gives existing rows EUR. The 10 to 11 step then overwrites every row with
     * the device locale's currency code.
     */
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_CURRENCY = "alter table " + DATABASE_TABLE_STORAGES + " add column currency text not null default('EUR');";

    public static final String DB_ALTER_STORAGES_ADD_COLUMN_APPELLATION = "alter table " + DATABASE_TABLE_STORAGES + " add column appellation text;";
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_SUGAR = "alter table "+ DATABASE_TABLE_STORAGES + " add column sugar real default(-1.0);";
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_ACIDITY = "alter table "+ DATABASE_TABLE_STORAGES + " add column acidity real default(-1.0);";
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_DELETED = "alter table "+ DATABASE_TABLE_STORAGES + " add column deleted integer default(0);";

    public static final String DB_ALTER_CELLAR_ADD_UNIQUE_INDEX_UUID = "create unique index cellar_uuid on " + DATABASE_TABLE_CELLAR + " (" + KEY_C_UUID + ");";

    public static final String DB_ALTER_OWNER_ADD_UNIQUE_INDEX_UUID = "create unique index owner_uuid on " + DATABASE_TABLE_OWNER + " (" + KEY_O_UUID + ");";

    public static final String DB_ALTER_AUDIT_ADD_COLUMN_TEXT_VALUE = "alter table " + DATABASE_TABLE_AUDIT + " add column " + KEY_AU_TEXT_VALUE + " text;";
    public static final String DB_ALTER_AUDIT_ADD_COLUMN_ACTION_DATE = "alter table " + DATABASE_TABLE_AUDIT + " add column " + KEY_AU_ACTION_DATE + " datetime;";
    /**
     * onCreate runs this statement and the next one, so fresh databases get indexes on the audit
     * action date and object id.
     */
    public static final String DB_ALTER_AUDIT_ADD_INDEX_ACTION_DATE = "create index audit_action_date on " + DATABASE_TABLE_AUDIT + " (" + KEY_AU_ACTION_DATE + ");";
    public static final String DB_ALTER_AUDIT_ADD_INDEX_OBJECT_ID = "create index audit_object_id on " + DATABASE_TABLE_AUDIT + " (" + KEY_AU_OBJECT_ID + ");";
    public static final String DB_ALTER_AUDIT_ADD_UNIQUE_INDEX_UUID = "create unique index audit_uuid on " + DATABASE_TABLE_AUDIT + " (" + KEY_AU_UUID + ");";

    public static final String DB_ALTER_STORAGES_ADD_COLUMN_MAXAGE = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_MAX_AGE + " integer default(0);";

    public static final String DB_ALTER_STORAGES_ADD_COLUMN_SCANCODE = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_SCANCODE + " text;";
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_SCANCODE_FORMAT = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_SCANCODE_FORMAT + " text;";

    public static final String DB_ALTER_STORAGES_ADD_COLUMN_LABEL_BACK = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_LABEL_BACK + " text;";

    public static final String DB_ALTER_STORAGES_ADD_COLUMN_ALCOHOL_STRENGTH = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_ALCOHOL_STRENGTH + " real default(-1.0);";

    public static final String DB_ALTER_STORAGES_ADD_COLUMN_NOTE = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_NOTE + " text;";
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_RATING = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_RATING + " real default (0.0);";

    public static final String DB_ALTER_STORAGES_ADD_COLUMN_PRICE = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_PRICE + " real default(0.0);";

    public static final String DB_ALTER_STORAGES_ADD_COLUMN_BEST_AGE = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_BEST_AGE + " integer default(0);";
    public static final String DB_ALTER_STORAGES_ADD_COLUMN_MIN_AGE = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_MIN_AGE + " integer default(0);";

    public static final String DB_ALTER_STORAGES_ADD_COLUMN_PARENT_UUID = "alter table " + DATABASE_TABLE_STORAGES + " add column " + KEY_ST_PARENT_UUID + " text;";

    /**
     * Static map from column name to cursor index, filled on first use by getColumnIndex and
     * shared by every call and every instance. It stays correct only while all storage projections
     * keep one column order.
     */
    private static final Map<String, Integer> columnCache = new HashMap<>();

    /**
     * Singleton instance and its helper. initializeInstance replaces them together and
     * destroyInstance clears them.
     */
    private static DBAdapter instance;
    private static DatabaseHelper dbHelper;

    /**
     * Handle fetched from the helper on the first open. The query methods use it directly, so
     * calling them before any open throws a NullPointerException.
     */
    private SQLiteDatabase mDb;

    /**
     * Counts open calls minus close calls. It only tracks references: close never closes mDb, and
     * open resets the count when it drifts below one.
     */
    private int mOpenCounter;

    /**
     * Private, so the only way to get an instance is initializeInstance. It stores the context and
     * does not touch the database.
     */
    private DBAdapter(Context context) {
        this.mContext = context;
        Timber.d("constructor called with ctx=%s", context);
    }

    /**
     * must be called before getInstance()
     */
    public synchronized static void initializeInstance(Context ctx) {
        // Builds the helper for the default database file and delegates. The database itself is
        // not opened until the first call to open.
        initializeInstance(ctx, new DatabaseHelper(ctx));
    }

    /**
     * must be called before getInstance()
     */
    public synchronized static void initializeInstance(Context ctx, DatabaseHelper dbHelper) {
        // destroyInstance first closes any previous helper and drains the old instance's open
        // count, so a second initialization replaces the singleton instead of leaving two helpers
        // alive.
        destroyInstance();
        if (null == DBAdapter.instance) {
            DBAdapter.instance = new DBAdapter(ctx);
            // The helper comes in as a parameter, so a helper built for another database name or
            // for tests can be injected.
            DBAdapter.dbHelper = dbHelper;
        } else {
            throw new RuntimeException("initializeInstance called while instance != null:" + DBAdapter.instance);
        }
    }

    /**
     * Throws IllegalStateException instead of returning null, so a missed initializeInstance fails
     * at the first caller.
     */
    public synchronized static DBAdapter getInstance() {
        if (null == DBAdapter.instance) {
            throw new IllegalStateException("DBAdapter is not initialized, call initializeInstance(ctx) method first.");
        }
        return DBAdapter.instance;
    }

    /**
     * Closes the helper before the instance, which closes the database it opened. closeAll then
     * only brings the counter down to zero.
     */
    private static void destroyInstance() {
        if (null != DBAdapter.dbHelper) {
            DBAdapter.dbHelper.close();
            DBAdapter.dbHelper = null;
        }
        if (null != DBAdapter.instance) {
            DBAdapter.instance.closeAll();
            DBAdapter.instance = null;
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Creates or opens a database file with the given name through a throwaway helper, which runs
     * onCreate or onUpgrade as needed. The helper is closed again when the try block ends. The
     * result only says whether a handle was obtained, and the singleton's own database is
     * untouched.
     */
    public Boolean createDatabase(String databaseName) {
        SQLiteDatabase sqLiteDatabase = null;
        try (DatabaseHelper dbh = new DatabaseHelper(getContext(), databaseName)) {
            sqLiteDatabase = dbh.getWritableDatabase();
        }
        if (sqLiteDatabase == null) {
            Timber.e("failed to create database %s", databaseName);
        }
        return (sqLiteDatabase != null);
    }

    /**
     * Counts one more reference and makes sure mDb refers to an open database. Example: the first
     * caller moves the counter from 0 to 1 and fetches the writable database. A second caller
     * moves it to 2 and reuses mDb. After two closes, the next open fetches again and gets the
     * helper's already open handle.
     */
    public synchronized DBAdapter open(String tag) throws SQLException {
        // Locking on the context as well as on the instance serializes counter updates in open and
        // close on one shared object.
        synchronized (mContext) {

            // increment the open counter (counts the times "open" was called):
            mOpenCounter++;

            // A tag of three question marks marks a caller that did not name itself. The whole
            // current stack trace is then logged at error level so the call site can be found.
            if ("???".equals(tag)) {
                StackTraceElement[] stackTraceElements = new RuntimeException().getStackTrace();
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    Timber.e("??? => %s", stackTraceElement.toString());
                } // for
            } // if

            Timber.v("[%s] open database %s called => counter: %d", tag, DATABASE_NAME, mOpenCounter);

            // the counter gets negative if close() was called more often than open()
            if (mOpenCounter < 1) {
                Timber.w("[%s] open counter was negative => correct your code", tag);
                // The increment above has already run, so reaching this line means the count was
                // negative before. Resetting it to 1 treats this call as the first reference, and
                // the block below opens the database.
                mOpenCounter = 1;
            }

            // references are counted but no database was opened for them
            if (null == mDb && mOpenCounter > 1) {
                Timber.e("[%s] mOpenCounter > 1 (%d) && mDb == null => INVESTIGATION required", tag, mOpenCounter);
                // A count above one with no handle means earlier opens were counted without
                // fetching the database. Forcing the count to 1 lets the next block fetch it.
                mOpenCounter = 1;
            }
        }

        // the first reference opens the database
        if (1 == mOpenCounter) {
            // Only the first reference fetches the handle. Later opens reuse the same mDb.
            mDb = dbHelper.getWritableDatabase();
        }

        // reopen a database that has been closed in the meantime
        if (mDb != null && !mDb.isOpen()) {
            // Handles a handle that was closed elsewhere, for example by destroyInstance closing
            // the helper, which leaves mDb set but unusable.
            mDb = dbHelper.getWritableDatabase();
        }

        return this;
    }

    /**
     * Releases one reference by decrementing the counter. The database handle stays open at any
     * count. Only the log level shows whether references remain or the count went negative.
     */
    public synchronized void close(String tag) {
        synchronized (mContext) {
            // decrement the open counter
            mOpenCounter--;

            // the database itself stays open, only the references are counted
            if (0 == mOpenCounter) {
                Timber.v("[%s] closing database %s (no more references exist)", tag, DATABASE_NAME);
            } else if (mOpenCounter > 0) {
                Timber.v("[%s] close() database %s called but references exist: counter: %d", tag, DATABASE_NAME, mOpenCounter);
            } else {
                Timber.w("[%s] open counter is negative => correct your code: %d", tag, mOpenCounter);
            } // else

            Timber.v("[%s] after close() database %s mDb: %s", tag, DATABASE_NAME, mDb);
        } // synchronized (mContext)
    }

    /**
     * Calls close until the counter reaches zero. A counter already at or below zero skips the
     * loop and is left unchanged.
     */
    private void closeAll() {
        while (mOpenCounter > 0) {
            close("DBAdapter destroy.close");
        }
    }

    /**
     * Writes one cellar row, with both dates as epoch milliseconds and the type as its numeric
     * code. Returns the new rowid, or -1 from SQLiteDatabase.insert when the row is rejected, for
     * example because of a duplicate uuid.
     */
    public long insertCellar(String id, long owner_id, String name, float geo_x, float geo_y, Cellar.CellarType type, Date created, Date modified) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_C_UUID, id);
        initialValues.put(KEY_C_OWNER_ID, owner_id);
        initialValues.put(KEY_C_NAME, name);
        initialValues.put(KEY_C_GEO_X, geo_x);
        initialValues.put(KEY_C_GEO_Y, geo_y);
        initialValues.put(KEY_C_TYPE, type.getCode());
        initialValues.put(KEY_C_CREATED, created.getTime());
        initialValues.put(KEY_C_MODIFIED, modified.getTime());

        return mDb.insert(DATABASE_TABLE_CELLAR, null, initialValues);
    }

    /**
     * Needs a non-null owner, unlike updateCellar, which maps a null owner to -1. The generated
     * rowid is copied into the cellar only when the insert succeeded.
     */
    public long insertCellar(Cellar cellar) {
        long id = insertCellar(cellar.getUuid(), cellar.getOwner().getId(), cellar.getName(), cellar.getGeo_x(), cellar.getGeo_y(), cellar.getType(), cellar.getCreated(), cellar.getModified());
        if (id > -1) {
            cellar.setId(id);
        }
        return id;
    }

    public boolean updateCellar(Cellar cellar) {
        return updateCellar(cellar.getId(), cellar.getUuid(), null == cellar.getOwner() ? -1 : cellar.getOwner().getId(), cellar.getName(), cellar.getGeo_x(), cellar.getGeo_y(), cellar.getType(), cellar.getCreated(), cellar.getModified());
    }

    /**
     * Rewrites every mapped column of the row with rowId. A negative id means the cellar was never
     * inserted, so it returns false without a query. Returns true only if at least one row
     * changed.
     */
    private boolean updateCellar(long rowId, String uuid, long owner_id, String name, float geo_x, float geo_y, Cellar.CellarType type, Date created, Date modified) {
        if (rowId < 0) {
            return false;
        }
        final ContentValues args = new ContentValues();
        args.put(KEY_C_NAME, name);
        args.put(KEY_C_UUID, uuid);
        args.put(KEY_C_OWNER_ID, owner_id);
        args.put(KEY_C_GEO_X, geo_x);
        args.put(KEY_C_GEO_Y, geo_y);
        args.put(KEY_C_TYPE, type.getCode());
        args.put(KEY_C_CREATED, created.getTime());
        args.put(KEY_C_MODIFIED, modified.getTime());
        return mDb.update(DATABASE_TABLE_CELLAR, args, KEY_C_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Deletes the cellar row physically, then every storage whose cellar_id matches, with its
     * label files. Soft-deleted storages are included because the selection has no deleted term.
     * Returns false when the cellar is missing or its row delete fails. The storage deletes run
     * only after the cellar row is gone, and their outcomes do not change the result.
     */
    public boolean deleteCellar(long rowId) {
        if (getCellar(rowId) == null) {
            return false;
        }
        boolean result = mDb.delete(DATABASE_TABLE_CELLAR, KEY_C_ROWID + "=" + rowId, null) > 0;
        if (result) {
            // also delete all storages for the cellar
            List<CellarStorage> storages = getAllStorages(KEY_ST_CELLAR_ID + "=?", new String[] { Long.toString(rowId) });
            for (CellarStorage cellarStorage : storages) {
                deleteStoragePhysically(cellarStorage.getId());
            }
            Timber.i("deleted cellar with id=%d", rowId);
        } else {
            Timber.w("could not delete cellar with id=%d", rowId);
        }
        return result;
    }

    /**
     * Maps each argument to its storages column. Dates become epoch milliseconds and isDeleted
     * becomes 1 or 0. nBottles fills initialStorageCount and nStored fills currentStorageCount.
     * Returns the new rowid, or -1 when a not-null or unique constraint rejects the row.
     */
    public long insertStorage(String uuid, String parentUuid, String name, long cellarId, long supplierCellarId, String scancode, String scancodeFormat, String country, int vintage, String producer, String region, String type, double volume, String varietal, String label, String labelBack, Date stored, Date modified, String location, int nBottles, int nStored, double price, String currency, double alcoholStrength, double sugar, double acidity, float rating, String note, int bestAge, int minAge, int maxAge, int favourite, String appellation, boolean isDeleted) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ST_UUID, uuid);
        initialValues.put(KEY_ST_PARENT_UUID, parentUuid);
        initialValues.put(KEY_ST_NAME, name);
        initialValues.put(KEY_ST_CELLAR_ID, cellarId);
        initialValues.put(KEY_ST_SUPPLIER_CELLAR_ID, supplierCellarId);
        initialValues.put(KEY_ST_SCANCODE, scancode);
        initialValues.put(KEY_ST_SCANCODE_FORMAT, scancodeFormat);
        initialValues.put(KEY_ST_COUNTRY, country);
        initialValues.put(KEY_ST_VINTAGE, vintage);
        initialValues.put(KEY_ST_PRODUCER, producer);
        initialValues.put(KEY_ST_REGION, region);
        initialValues.put(KEY_ST_TYPE, type);
        initialValues.put(KEY_ST_VOLUME, volume);
        initialValues.put(KEY_ST_VARIETAL, varietal);
        initialValues.put(KEY_ST_LABEL, label);
        initialValues.put(KEY_ST_LABEL_BACK, labelBack);
        initialValues.put(KEY_ST_STORED, stored.getTime());
        initialValues.put(KEY_ST_MODIFIED, modified.getTime());
        initialValues.put(KEY_ST_LOCATION, location);
        initialValues.put(KEY_ST_INITIALSTORAGECOUNT, nBottles);
        initialValues.put(KEY_ST_CURRENTSTORAGECOUNT, nStored);
        initialValues.put(KEY_ST_PRICE, price);
        initialValues.put(KEY_ST_CURRENCY, currency);
        initialValues.put(KEY_ST_ALCOHOL_STRENGTH, alcoholStrength);
        initialValues.put(KEY_ST_SUGAR, sugar);
        initialValues.put(KEY_ST_ACIDITY, acidity);
        initialValues.put(KEY_ST_RATING, rating);
        initialValues.put(KEY_ST_NOTE, note);
        initialValues.put(KEY_ST_BEST_AGE, bestAge);
        initialValues.put(KEY_ST_MIN_AGE, minAge);
        initialValues.put(KEY_ST_MAX_AGE, maxAge);
        initialValues.put(KEY_ST_FAVOURITE, favourite);
        initialValues.put(KEY_ST_APPELLATION, appellation);
        initialValues.put(KEY_ST_DELETED, isDeleted ? 1 : 0);

        return mDb.insert(DATABASE_TABLE_STORAGES, null, initialValues);
    }

    /**
     * Inserting refreshes the modified date unless the two-argument form is called with false,
     * which keeps the timestamp the storage already carries.
     */
    public long insertStorage(CellarStorage storage) {
        return insertStorage(storage, true);
    }

    public long insertStorage(CellarStorage storage, boolean updateModified) {
        if (updateModified) {
            storage.setModified(new Date());
        }
        // Both the cellar and the supplier cellar must be set, because their ids are read
        // directly. The supplier id is what the supplier joins and filters match on later.
        long id = insertStorage(storage.getUuid(), storage.getParentUuid(), storage.getName(), storage.getCellar().getId(), storage.getSupplierCellar().getId(), storage.getScancode(), storage.getScancodeFormat(), storage.getCountry(), storage.getVintage(), storage.getProducer(),
                storage.getRegion(), storage.getType(), storage.getVolume(), storage.getVarietal(), storage.getLabel(), storage.getLabelBack(), storage.getStored(), storage.getModified(), storage.getLocation(), storage.getInitialStorageCount(), storage.getCurrentStorageCount(), storage.getPrice(), storage.getCurrency(), storage.getAlcoholStrength(), storage.getSugar(), storage.getAcidity(),
                storage.getRating(), storage.getNote(), storage.getBestAge(), storage.getMinAge(), storage.getMaxAge(), storage.getFavourite(), storage.getAppellation(), storage.isDeleted());
        if (id > -1) {
            storage.setId(id);
        }
        return id;
    }

    /**
     * Copies one storage into another cellar as a new row, with a fresh uuid, the target cellar
     * id, duplicated label files and a stored date of now. insertStorage sets modified. Returns -1
     * when the source id is unknown, otherwise the insert result. The parent uuid and the counts
     * are carried over unchanged.
     */
    public long copyStorage(long id, long newCellarId) {
        CellarStorage storage = getStorage(id);
        if (null == storage) {
            return -1;
        }
        // generate new uuid for new cellar
        storage.setUuid(UUID.randomUUID().toString());

        // Only the id is set on this cellar object, and it is the only field insertStorage reads
        // from it.
        Cellar newCellar = new Cellar();
        newCellar.setId(newCellarId);
        storage.setCellar(newCellar);

        // The copy gets its own label file, so physically deleting one storage later removes only
        // its own pictures. If copying fails, the label is set to an empty string so the copy does
        // not share the source's file.
        if (storage.hasLabel()) {
            String newPathname = copyLabelFile(storage.getLabel());
            if (null == newPathname) {
                Timber.w("could not copy storage label for id=%s", storage.getId());
                storage.setLabel("");
            } else {
                storage.setLabel(newPathname);
            }
        } // label

        if (storage.hasLabelBack()) {
            String newPathname = copyLabelFile(storage.getLabelBack());
            if (null == newPathname) {
                Timber.w("could not copy storage back label for id=%d", storage.getId());
                storage.setLabelBack("");
            } else {
                storage.setLabelBack(newPathname);
            }
        } // back label

        // set new created date for the copied storage
        storage.setStored(new Date());

        return insertStorage(storage);
    }

    /**
     * Resolves the source either as an absolute path or under the app's files folder. It copies
     * the file to a unique name, derived from the original pathname, under the files folder, and
     * returns that relative name. Returns null when the copy fails. The result is always relative,
     * whatever form the source had.
     */
    private String copyLabelFile(String labelPathname) {
        File source;
        if (labelPathname.startsWith("/")) {
            // absolute path
            source = new File(labelPathname);
        } else {
            // path relative to the app's files folder
            source = new File(getContext().getFilesDir(), labelPathname);
        }
        String targetPathname = CellarUtil.getUniquePathname(getContext(), labelPathname);
        if (CellarUtil.copyFile(source, new File(getContext().getFilesDir(), targetPathname))) {
            return targetPathname;
        }
        return null;
    }

    /**
     * Soft delete: sets the deleted flag and saves through updateStorage, which also stamps the
     * modified date so getAllStoragesChangedSince reports the deletion. Returns false for an
     * unknown id.
     */
    public boolean deleteStorage(long rowId) {
        CellarStorage storage = getStorage(rowId);
        if (storage == null) {
            return false;
        }
        storage.setDeleted(true);
        return updateStorage(storage);
    }

    /**
     * Removes the row and, only if that succeeded, its label files. A row that does not exist
     * counts as success, so deleting an already removed id returns true.
     */
    public boolean deleteStoragePhysically(long rowId) {
        CellarStorage storage = getStorage(rowId);
        if (null == storage) {
            // because this record is not in the db, it is considered "successfully deleted"
            return true;
        }
        boolean deleted = mDb.delete(DATABASE_TABLE_STORAGES, KEY_ST_ROWID + "=?", new String[]{Long.toString(rowId)}) > 0;
        if (deleted) {
            // also delete all label files for the storage
            deleteLabels(storage);
        } else {
            Timber.w("could not delete storage for id=%d", rowId);
        }
        return deleted;
    }

    /**
     * Deletes the front and back label files that the storage reports having. A failed file delete
     * is only logged.
     */
    private void deleteLabels(CellarStorage storage) {
        if (storage.hasLabel()) {
            deleteLabelFile(storage.getLabel());
        }
        if (storage.hasLabelBack()) {
            deleteLabelFile(storage.getLabelBack());
        }
    }

    private void deleteLabelFile(String labelPathname) {
        // the pathname is resolved against the app's files folder
        File file = new File(getContext().getFilesDir(), labelPathname);
        // File.delete returns false for a missing file as well as for a failed delete. Either way
        // it is only logged, because the database row is already gone.
        if (file.delete()) {
            Timber.i("deleted label file %s", file.getAbsolutePath());
        } else {
            Timber.w("could not delete label file %s", file.getAbsolutePath());
        }
    }

    /**
     * Return the list of all cellars in the database
     */
    public List<Cellar> getAllCellars() {
        return getAllCellars(null, null);
    }

    /**
     * Returns every cellar except the one with this rowid, sorted by name.
     */
    public List<Cellar> getAllCellarsExcept(long exceptionId) {
        String selection = KEY_C_ROWID + "!=?";
        String[] selectionArgs = new String[] { Long.toString(exceptionId) };
        return getAllCellars(selection, selectionArgs);
    }

    /**
     * since is in epoch milliseconds. Only cellars modified strictly after it are returned, so a
     * cellar modified at exactly that instant is left out.
     */
    public List<Cellar> getAllCellarsChangedSince(long since) {
        return getAllCellars(KEY_C_MODIFIED + ">?", new String[] {Long.toString(since)});
    }

    /**
     * Runs a cellar query sorted by name and maps each row. A SQLiteException from the query is
     * logged and gives an empty list instead of an exception. Each mapped row also loads its owner
     * with a separate query.
     */
    private List<Cellar> getAllCellars(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        List<Cellar> cellars = new ArrayList<>();
        try {
            cursor = mDb.query(DATABASE_TABLE_CELLAR,
                    ALL_CELLAR_COLUMNS,
                    selection,
                    selectionArgs,
                    null, null,
                    KEY_C_NAME);
        } catch (SQLiteException sqe) {
            Timber.e("query error on table " + DATABASE_TABLE_CELLAR + ": " + sqe.getMessage());
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    cellars.add(getCellarFromCursor(cursor));
                    cursor.moveToNext();
                }
            } else {
                Timber.v("cannot move to first record in table CELLAR - empty table?");
            }
            cursor.close();
        }
        return cellars;
    }

    /**
     * Returns null, not an empty list, for a null owner. The table prefix is the first word of
     * JOIN_CELLAR_OWNER, so the clause becomes cellar.owner_id=?. It must be qualified because the
     * joined owner table also has an owner_id column.
     */
    public List<Cellar> getCellarsByOwner(Owner owner) {
        if (null == owner) {
            return null;
        }
        String selection = JOIN_CELLAR_OWNER.split(" ")[0] + "." + KEY_C_OWNER_ID + "=?";
        String[] selectionArgs = new String[] { Long.toString(owner.getId()) };
        return getCellarsByOwner(selection, selectionArgs);
    }

    /**
     * Reads columns by name, so projections with extra or reordered columns still map. A cursor
     * not positioned on a row throws CursorIndexOutOfBoundsException, which is logged and becomes
     * null. A missing column still throws IllegalArgumentException from getColumnIndexOrThrow.
     */
    private Cellar getCellarFromCursor(Cursor cursor) {
        Cellar cellar;
        try {
            cellar = new Cellar();
            cellar.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_C_ROWID)));
            cellar.setUuid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_C_UUID)));
            // Nested query per cellar: the owner is loaded straight away. An owner id of -1, or
            // any id without a row, leaves the owner null.
            cellar.setOwner(getOwner(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_C_OWNER_ID))));
            cellar.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_C_NAME)));
            cellar.setType(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_C_TYPE)));
            cellar.setGeo_x(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_C_GEO_X)));
            cellar.setGeo_y(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_C_GEO_Y)));
            cellar.setCreated(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_C_CREATED))));
            cellar.setModified(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_C_MODIFIED))));
        } catch (CursorIndexOutOfBoundsException ciooe) {
            Timber.e("failed to read item from cellar cursor: %s", ciooe.getMessage());
            cellar = null;
        }
        return cellar;
    }

    /**
     * The rowid is concatenated into the where clause instead of bound, which yields a plain
     * number because it is a long. Returns null when no row matches.
     */
    public Cellar getCellar(long rowId) {
        Cursor cursor =
                mDb.query(DATABASE_TABLE_CELLAR, ALL_CELLAR_COLUMNS, KEY_C_ROWID + "=" + rowId, null, null, null, null, null);
        Cellar cellar = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cellar = getCellarFromCursor(cursor);
            }
            cursor.close();
        }
        return cellar;
    }

    /**
     * An empty or null uuid returns null before any query runs.
     */
    public Cellar getCellarByUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        Cursor cursor =
                mDb.query(DATABASE_TABLE_CELLAR, ALL_CELLAR_COLUMNS, KEY_C_UUID + "=?", new String[] { uuid }, null, null, null, null);
        Cellar cellar = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cellar = getCellarFromCursor(cursor);
            }
            cursor.close();
        }
        return cellar;
    }

    /**
     * Cellar names are not unique in the schema, so this returns the first matching row in
     * SQLite's order, or null when none matches.
     */
    public Cellar getCellarByName(String name) {
        Cursor cursor =
                mDb.query(DATABASE_TABLE_CELLAR, ALL_CELLAR_COLUMNS, KEY_C_NAME + "=?", new String[] { name }, null, null, null, null);
        Cellar cellar = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cellar = getCellarFromCursor(cursor);
            }
            cursor.close();
        }
        return cellar;
    }

    /**
     * Counts the non-deleted storage rows of the cellar, empty ones included. It counts rows, not
     * the sum of currentStorageCount. Returns -1 when the query fails.
     */
    public int countStoragesByCellar(long cellarId) {
        String sql = "SELECT COUNT(*)"
                + " FROM " + DBAdapter.DATABASE_TABLE_STORAGES
                + " WHERE " + KEY_ST_CELLAR_ID + "=? AND " + KEY_ST_DELETED + "=0";
        int countInCellar = executeRawQueryWithOneArgAndOneColumn(sql, new String[]{cellarId + ""});
        return countInCellar;
    }

    /**
     * This can be used for executing report queries that return a single value from the first column of a result set.
     *
     * @param sql
     *            the query to execute
     * @param queryArguments
     *            respective arguments for the placeholders in the sql
     * @return the value of the first column of the first row or -1 if no result
     */
    public int executeRawQueryWithOneArgAndOneColumn(String sql, String[] queryArguments) {
        Cursor cursor = null;
        int result = -1;

        try {
            cursor = mDb.rawQuery(sql, queryArguments);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Reads the value as an int. A NULL first column, such as a SUM over no rows,
                    // reads as 0, not -1.
                    result = cursor.getInt(0);
                } else {
                    Timber.v("cannot move to count result for %s", sql);
                }
                cursor.close();
            }
        } catch (SQLiteException sqle) {
            Timber.e("cannot execute raw query error: %s with args: %s %s", sql, Arrays.toString(queryArguments), sqle.getMessage());
        }
        return result;
    }

    /**
     * Non-deleted storages of every cellar, including those whose current count is zero.
     */
    public List<CellarStorage> getAllStorages() {
        return getAllStorages(SELECTION_ALL_STORAGES, null);
    }

    /**
     * Uses the cellar returned by CellarUtil.getDefaultCellar for this context. The other
     * no-argument forms below do the same.
     */
    public List<CellarStorage> getAllStoragesForDefaultCellar() {
        return getAllStoragesByCellar(CellarUtil.getDefaultCellar(getContext()));
    }

    public List<CellarStorage> getAllStoragesByCellar(Cellar cellar) {
        return getAllStoragesByCellar(cellar.getId());
    }

    public List<CellarStorage> getAllStoragesByCellar(long cellarId) {
        return getAllStorages(DBAdapter.SELECTION_ALL_STORAGES_BY_CELLAR, new String[] { Long.toString(cellarId) });
    }

    public List<CellarStorage> getEmptyStorages() {
        return getEmptyStorages(CellarUtil.getDefaultCellar(getContext()));
    }

    public List<CellarStorage> getEmptyStorages(Cellar cellar) {
        return getAllStorages(DBAdapter.SELECTION_EMPTY_STORAGES, new String[] { Long.toString(cellar.getId()) });
    }

    public List<CellarStorage> getNonEmptyStorages() {
        return getNonEmptyStorages(CellarUtil.getDefaultCellar(getContext()));
    }

    public List<CellarStorage> getNonEmptyStorages(Cellar cellar) {
        return getAllStorages(DBAdapter.SELECTION_NON_EMPTY_STORAGES, new String[] { Long.toString(cellar.getId()) });
    }

    /**
     * A null cellar or name gives an empty list. The vintage is bound as text and compared with
     * the integer column through SQLite type affinity, so "2015" matches 2015.
     */
    public List<CellarStorage> getStoragesByNameAndVintage(Cellar cellar, String name, int vintage) {
        if (null == cellar || name == null) {
            return new ArrayList<>();
        }
        return getAllStorages(SELECTION_STORAGES_BY_NAME_AND_VINTAGE, new String[] { Long.toString(cellar.getId()), name, Integer.toString(vintage) });
    }

    /**
     * The cellar must not be null. A null country gives an empty list instead of a query.
     */
    public List<CellarStorage> getStoragesByCountry(Cellar cellar, String country) {
        if (null == country) {
            return new ArrayList<>();
        }
        return getAllStorages(SELECTION_STORAGES_BY_COUNTRY, new String[] { Long.toString(cellar.getId()), country });
    }

    public List<CellarStorage> getStoragesByRegion(Cellar cellar, String region) {
        if (null == region) {
            return new ArrayList<>();
        }
        return getAllStorages(SELECTION_STORAGES_BY_REGION, new String[] { Long.toString(cellar.getId()), region });
    }

    public List<CellarStorage> getStoragesByVintage(Cellar cellar, int vintage) {
        return getAllStorages(SELECTION_STORAGES_BY_VINTAGE, new String[] { Long.toString(cellar.getId()), Integer.toString(vintage)});
    }

    public List<CellarStorage> getStoragesByType(Cellar cellar, String type) {
        if (null == type) {
            return new ArrayList<>();
        }
        return getAllStorages(SELECTION_STORAGES_BY_TYPE, new String[] { Long.toString(cellar.getId()), type });
    }

    /**
     * Filters in memory, not in SQL: loads the cellar's non-empty storages and keeps those whose
     * varietal contains the given text. Example: Merlot matches "Cabernet Sauvignon, Merlot". An
     * empty string instead matches only storages whose varietal is exactly empty. A null cellar or
     * varietal gives an empty list.
     */
    public List<CellarStorage> getStoragesByVarietal(Cellar cellar, String varietal) {
        List<CellarStorage> storages = new ArrayList<>();
        if (null == cellar || varietal == null) {
            return storages;
        }
        for (CellarStorage storage : getNonEmptyStorages(cellar)) {
            if ("".equals(varietal)) {
                if ("".equals(storage.getVarietal())) {
                    storages.add(storage);
                }
            } else {
                // we also want those with more than one varietal as substring
                if (storage.getVarietal().contains(varietal)) {
                    storages.add(storage);
                }
            }
        }
        return storages;
    }

    public List<CellarStorage> getStoragesByLocation(Cellar cellar, String location) {
        if (null == cellar || location == null) {
            return new ArrayList<>();
        }
        return getAllStorages(SELECTION_STORAGES_BY_LOCATION, new String[] { Long.toString(cellar.getId()), location });
    }

    public List<CellarStorage> getStoragesByProducer(Cellar cellar, String producer) {
        if (null == producer) {
            return new ArrayList<>();
        }
        return getAllStorages(SELECTION_STORAGES_BY_PRODUCER, new String[] { Long.toString(cellar.getId()), producer });
    }

    /**
     * Delegates to the String[] form. An owner id of -1 there triggers the wider selection that
     * also matches storages without a supplier.
     */
    public List<CellarStorage> getStoragesByCellarAndOwner(Cellar cellar, Owner owner) {
        if (null == cellar || null == owner) {
            return new ArrayList<>();
        }
        return getStoragesByCellarAndOwner(new String[] { Long.toString(cellar.getId()), Long.toString(owner.getId()) });
    }

    public List<CellarStorage> getStoragesByCellarAndSupplierCellar(Cellar cellar, Cellar supplierCellar) {
        if (null == cellar || null == supplierCellar) {
            return new ArrayList<>();
        }
        return getStoragesByCellarAndSupplierCellar(new String[] { Long.toString(cellar.getId()), Long.toString(supplierCellar.getId())});
    }

    /**
     * Matches non-empty, non-deleted storages in any cellar. A null scancode returns an empty
     * list.
     */
    public List<CellarStorage> getStoragesByScancode(String scancode) {
        if (null == scancode) {
            return new ArrayList<>();
        }
        return getAllStorages(SELECTION_STORAGES_BY_SCANCODE, new String[] { scancode });
    }

    /**
     * Only 0 and 1 are valid flag values. Any other number returns an empty list without a query.
     */
    public List<CellarStorage> getStoragesByFavourite(Cellar cellar, int favourite) {
        if (favourite != 0 && favourite != 1) {
            return new ArrayList<>();
        }
        return getAllStorages(SELECTION_STORAGES_BY_FAVOURITE, new String[] { Long.toString(cellar.getId()), Integer.toString(favourite)});
    }

    /**
     * Includes soft-deleted storages and the storages of every cellar, so deletions made through
     * deleteStorage are reported too.
     */
    public List<CellarStorage> getAllStoragesChangedSince(long since) {
        return getAllStorages(KEY_ST_MODIFIED + ">?", new String[] {Long.toString(since)});
    }

    /**
     * Shared read path for storage lists. It builds one CellarCache per call, so each distinct
     * cellar or supplier id is queried once however many rows refer to it. A query error is logged
     * and gives an empty list. The rows come back in no particular order.
     */
    public List<CellarStorage> getAllStorages(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        List<CellarStorage> storages = new ArrayList<>();

        try {
            cursor = mDb.query(DATABASE_TABLE_STORAGES,
                    ALL_STORAGES_COLUMNS,
                    selection,
                    selectionArgs, null, null, null);
        } catch (SQLiteException sqe) {
            Timber.e("database access error: %s", sqe.getMessage());
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                CellarCache cellarCache = new CellarCache(this);
                OwnerCache ownerCache = new OwnerCache(this);
                while (!cursor.isAfterLast()) {
                    storages.add(getStorageFromCursor(cursor, cellarCache, ownerCache));
                    cursor.moveToNext();
                }
            } else {
                Timber.v("cannot move to first record in table STORAGES - empty table?");
            }
            cursor.close();
        }
        return storages;
    }

    /**
     * The moveToFirst result is not checked. When no row matches, the first read in
     * getStorageFromCursor throws CursorIndexOutOfBoundsException, which is caught there, so an
     * unknown id gives null. No cache is passed, so the cellar and supplier are fetched with
     * direct queries.
     */
    public CellarStorage getStorage(long rowId) {
        Cursor cursor = mDb.query(true, DATABASE_TABLE_STORAGES,
                ALL_STORAGES_COLUMNS,
                KEY_ST_ROWID + "=?",
                new String[] { Long.toString(rowId) }, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            CellarStorage cellarStorage = getStorageFromCursor(cursor);
            cursor.close();
            return cellarStorage;
        }
        return null;
    }

    /**
     * includingDeleted is bound as the deleted value itself: true selects the row only if its flag
     * is 1, and false only if it is 0. Returns null when nothing matches.
     */
    public CellarStorage getStorageByUuid(String uuid, boolean includingDeleted) {
        Cursor cursor = mDb.query(true, DATABASE_TABLE_STORAGES,
                ALL_STORAGES_COLUMNS,
                SELECTION_STORAGE_BY_UUID,
                new String[] { uuid, includingDeleted ? "1" : "0" }, null, null, null, null);
        CellarStorage storage = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                storage = getStorageFromCursor(cursor);
            }
            cursor.close();
        }
        return storage;
    }

    /**
     * Uses the same flag binding as getStorageByUuid. Rows are not filtered on counts and are not
     * ordered.
     */
    public List<CellarStorage> getStoragesByParentUuid(String parentUuid, boolean includingDeleted) {
        if (null == parentUuid) {
            return new ArrayList<CellarStorage>();
        }
        return getAllStorages(SELECTION_STORAGES_BY_PARENT_UUID, new String[] { parentUuid, includingDeleted ? "1" : "0" });
    }

    /**
     * Each group method returns a map from every distinct value of one column to the summed
     * current count within the cellar, built by groupStoragesByTableAndColumn.
     */
    public Map<String, Integer> groupStoragesByCountry(Cellar cellar) {
        return groupStoragesByColumn(cellar, KEY_ST_COUNTRY);
    }

    public Map<String, Integer> groupStoragesByType(Cellar cellar) {
        return groupStoragesByColumn(cellar, KEY_ST_TYPE);
    }

    public Map<String, Integer> groupStoragesByRack(Cellar cellar) {
        return groupStoragesByColumn(cellar, KEY_ST_LOCATION);
    }

    public Map<String, Integer> groupStoragesByVintage(Cellar cellar) {
        return groupStoragesByColumn(cellar, KEY_ST_VINTAGE);
    }

    public Map<String, Integer> groupStoragesByVarietal(Cellar cellar) {
        return groupStoragesByColumn(cellar, KEY_ST_VARIETAL);
    }

    public Map<String, Integer> groupStoragesByProducer(Cellar cellar) {
        return groupStoragesByColumn(cellar, KEY_ST_PRODUCER);
    }

    public Map<String, Integer> groupStoragesByRegion(Cellar cellar) {
        return groupStoragesByColumn(cellar, KEY_ST_REGION);
    }

    public Map<String, Integer> groupStoragesByRating(Cellar cellar) {
        return groupStoragesByColumn(cellar, KEY_ST_RATING);
    }

    /**
     * Groups by the supplier cellar's name through the join. Storages without a matching supplier
     * fall into a null group, which getColumnFromCursor turns into the report_empty_value string.
     */
    public Map<String, Integer> groupStoragesBySupplier(Cellar cellar) {
        return groupStoragesByTableAndColumn(cellar, JOIN_STORAGES_OWNER_SUPPLIER_CELLAR, DATABASE_TABLE_CELLAR + "." + KEY_C_NAME);
    }

    /**
     * Same join, grouped by supplier cellar rowid and keyed by Cellar objects instead of names, so
     * two suppliers with the same name stay apart.
     */
    public Map<Cellar, Integer> groupStoragesBySupplierCellar(Cellar cellar) {
        return groupStoragesByTableAndColumnAsObject(cellar, JOIN_STORAGES_OWNER_SUPPLIER_CELLAR, DATABASE_TABLE_CELLAR + "." + KEY_C_ROWID);
    }

    private Map<String, Integer> groupStoragesByColumn(Cellar cellar, String column) {
        return groupStoragesByTableAndColumn(cellar, DATABASE_TABLE_STORAGES, column);
    }

    /**
     * Runs one grouped query that selects the column aliased as name and sum(currentStorageCount)
     * for each distinct value, over the cellar's non-empty, non-deleted rows. The unqualified
     * names in SELECTION_NON_EMPTY_STORAGES still work with the join, because only storages has
     * cellar_id, currentStorageCount and deleted. Example: France rows with counts 3 and 2 and one
     * Italy row with 4 give {France=5, Italy=4}.
     */
    private Map<String, Integer> groupStoragesByTableAndColumn(Cellar cellar, String table, String column) {
        Map<String, Integer> groupBy = new HashMap<>();
        Cursor cursor =
                mDb.query(table,
                        new String[] { column + " as name", "count(*)", "sum(" + KEY_ST_CURRENTSTORAGECOUNT + ")" }, SELECTION_NON_EMPTY_STORAGES, new String[] { Long.toString(cellar.getId()) }, column, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Keys come back as text, so the NULL group becomes the report_empty_value
                    // string. The sum is read as text and parsed back into an int.
                    groupBy.put(getColumnFromCursor(cursor, "name"),
                            Integer.parseInt(getColumnFromCursor(cursor, "sum(" + KEY_ST_CURRENTSTORAGECOUNT + ")")));
                    cursor.moveToNext();
                }
            } else {
                Timber.v("cannot move to first record in table %s - empty table?", table);
            }
            cursor.close();
        }
        return groupBy;
    }

    /**
     * Groups the join by supplier cellar rowid, ordered by that id, and resolves each id with
     * getCellar. The group of storages with no matching supplier has a NULL id, which reads as 0.
     * Autoincrement ids start at 1, so that finds no cellar, and the group is stored under
     * Cellar.NONE.
     */
    private Map<Cellar, Integer> groupStoragesByTableAndColumnAsObject(Cellar cellar, String table, String column) {
        Map<Cellar, Integer> groupBy = new HashMap<>();
        Cursor cursor =
                mDb.query(table,
                        new String[] { column + " as id", "count(*)", "sum(" + KEY_ST_CURRENTSTORAGECOUNT + ")" }, SELECTION_NON_EMPTY_STORAGES, new String[] { Long.toString(cellar.getId()) }, column, null, column);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Cellar supplierCellar = getCellar(getColumnFromCursorAsInt(cursor, "id"));
                    if (null != supplierCellar) {
                        groupBy.put(supplierCellar, Integer.parseInt(getColumnFromCursor(cursor, "sum(" + KEY_ST_CURRENTSTORAGECOUNT + ")")));
                    } else {
                        groupBy.put(Cellar.NONE, Integer.parseInt(getColumnFromCursor(cursor, "sum(" + KEY_ST_CURRENTSTORAGECOUNT + ")")));
                    }
                    cursor.moveToNext();
                }
            } else {
                Timber.v("cannot move to first record in table %s - empty table?", table);
            }
            cursor.close();
        }
        return groupBy;
    }

    /**
     * Rewrites every storage column of the row, with both dates in epoch milliseconds. A negative
     * id returns false without a query. Returns true when at least one row changed and false for
     * an unknown id.
     */
    private boolean updateStorage(long rowId, String uuid, String parentUuid, long cellarId, long supplierCellarId, Date stored, Date modified, String name, String scancode, String scancodeFormat, String country, int vintage, String producer, String region,
                                  String type, double volume, String varietal, String label, String labelBack, String location, int nBottles, int nStored, double price, String currency, double alcoholStrength, double sugar, double acidity, float rating, String note, int bestAge, int minAge, int maxAge, int favourite, String appellation, boolean isDeleted) {
        if (rowId < 0) {
            return false;
        }
        final ContentValues args = new ContentValues();
        args.put(KEY_ST_UUID, uuid);
        args.put(KEY_ST_PARENT_UUID, parentUuid);
        args.put(KEY_ST_CELLAR_ID, cellarId);
        args.put(KEY_ST_SUPPLIER_CELLAR_ID, supplierCellarId);
        args.put(KEY_ST_NAME, name);
        args.put(KEY_ST_SCANCODE, scancode);
        args.put(KEY_ST_SCANCODE_FORMAT, scancodeFormat);
        args.put(KEY_ST_STORED, stored.getTime());
        args.put(KEY_ST_MODIFIED, modified.getTime());
        args.put(KEY_ST_COUNTRY, country);
        args.put(KEY_ST_VINTAGE, vintage);
        args.put(KEY_ST_PRODUCER, producer);
        args.put(KEY_ST_REGION, region);
        args.put(KEY_ST_TYPE, type);
        args.put(KEY_ST_VOLUME, volume);
        args.put(KEY_ST_VARIETAL, varietal);
        args.put(KEY_ST_LABEL, label);
        args.put(KEY_ST_LABEL_BACK, labelBack);
        args.put(KEY_ST_LOCATION, location);
        args.put(KEY_ST_INITIALSTORAGECOUNT, nBottles);
        args.put(KEY_ST_CURRENTSTORAGECOUNT, nStored);
        args.put(KEY_ST_PRICE, price);
        args.put(KEY_ST_CURRENCY, currency);
        args.put(KEY_ST_ALCOHOL_STRENGTH, alcoholStrength);
        args.put(KEY_ST_SUGAR, sugar);
        args.put(KEY_ST_ACIDITY, acidity);
        args.put(KEY_ST_RATING, rating);
        args.put(KEY_ST_NOTE, note);
        args.put(KEY_ST_BEST_AGE, bestAge);
        args.put(KEY_ST_MIN_AGE, minAge);
        args.put(KEY_ST_MAX_AGE, maxAge);
        args.put(KEY_ST_FAVOURITE, favourite);
        args.put(KEY_ST_APPELLATION, appellation);
        // The flag goes in as a Boolean here, whereas insertStorage writes 1 or 0. Reads compare
        // the stored integer with 0.
        args.put(KEY_ST_DELETED, isDeleted);
        return mDb.update(DATABASE_TABLE_STORAGES, args, KEY_ST_ROWID + "=?", new String[] { Long.toString(rowId) }) > 0;
    }

    /**
     * Bulk update with caller-supplied values and where clause. Unlike updateStorage it does not
     * stamp the modified date, so change-since queries see only rows whose args set it.
     */
    public boolean updateStorages(ContentValues args, String where, String[] whereArgs) {
        return mDb.update(DATABASE_TABLE_STORAGES, args, where, whereArgs) > 0;
    }

    public boolean updateStorage(CellarStorage storage) {
        return updateStorage(storage, true);
    }

    /**
     * A null storage returns false. With updateModified true, the modified date is set to now
     * before saving, so the object and the row carry the same timestamp.
     */
    public boolean updateStorage(CellarStorage storage, boolean updateModified) {
        if (null == storage) {
            return false;
        }
        if (updateModified) {
            storage.setModified(new Date());
        }
        return updateStorage(storage.getId(), storage.getUuid(), storage.getParentUuid(), storage.getCellar().getId(), storage.getSupplierCellar().getId(), storage.getStored(), storage.getModified(), storage.getName(), storage.getScancode(), storage.getScancodeFormat(), storage.getCountry(), storage.getVintage(), storage.getProducer(),
                storage.getRegion(), storage.getType(), storage.getVolume(), storage.getVarietal(), storage.getLabel(), storage.getLabelBack(), storage.getLocation(), storage.getInitialStorageCount(), storage.getCurrentStorageCount(), storage.getPrice(), storage.getCurrency(), storage.getAlcoholStrength(), storage.getSugar(), storage.getAcidity(),
                storage.getRating(), storage.getNote(), storage.getBestAge(), storage.getMinAge(), storage.getMaxAge(), storage.getFavourite(), storage.getAppellation(), storage.isDeleted());
    }

    /**
     * The first lookup for a name stores the index from whichever cursor is at hand, and later
     * calls return that index without asking the cursor. Example: _id found at index 0 in the
     * first storages query is used as index 0 for every later cursor.
     */
    private int getColumnIndex(Cursor cursor, String key) {
        if (!columnCache.containsKey(key)) {
            columnCache.put(key, cursor.getColumnIndexOrThrow(key));
        }
        return columnCache.get(key);
    }

    /**
     * No caches are passed, so every row runs fresh queries for its cellar and its supplier.
     */
    private CellarStorage getStorageFromCursor(Cursor cursor) {
        return getStorageFromCursor(cursor, null, null);
    }

    /**
     * Builds a storage from the current row using cached column indexes. The cellar and supplier
     * come from the cache when one is given, otherwise from direct getCellar calls, and an unknown
     * id leaves them null. If the cursor is not on a row, the first read throws
     * CursorIndexOutOfBoundsException, which is logged and gives null.
     */
    private CellarStorage getStorageFromCursor(Cursor cursor, CellarCache cellarCache, OwnerCache ownerCache) {
        CellarStorage storage;
        try {
            storage = new CellarStorage();
            storage.setId(cursor.getLong(getColumnIndex(cursor, KEY_ST_ROWID)));
            storage.setUuid(cursor.getString(getColumnIndex(cursor, KEY_ST_UUID)));
            storage.setParentUuid(cursor.getString(getColumnIndex(cursor, KEY_ST_PARENT_UUID)));
            // cellar_id and supplier_cellar_id go through the same cache, so a storage whose
            // supplier is its own cellar costs a single lookup.
            storage.setCellar(null == cellarCache ? getCellar(cursor.getLong(getColumnIndex(cursor, KEY_ST_CELLAR_ID))) : cellarCache.getCellar(cursor.getLong(getColumnIndex(cursor, KEY_ST_CELLAR_ID))));
            storage.setSupplierCellar(null == cellarCache ? getCellar(cursor.getLong(getColumnIndex(cursor, KEY_ST_SUPPLIER_CELLAR_ID))) : cellarCache.getCellar(cursor.getLong(getColumnIndex(cursor, KEY_ST_SUPPLIER_CELLAR_ID))));
            storage.setName(cursor.getString(getColumnIndex(cursor, KEY_ST_NAME)));
            storage.setScancode(cursor.getString(getColumnIndex(cursor, KEY_ST_SCANCODE)));
            storage.setScancodeFormat(cursor.getString(getColumnIndex(cursor, KEY_ST_SCANCODE_FORMAT)));
            storage.setCountry(cursor.getString(getColumnIndex(cursor, KEY_ST_COUNTRY)));
            storage.setVintage(cursor.getInt(getColumnIndex(cursor, KEY_ST_VINTAGE)));
            storage.setProducer(cursor.getString(getColumnIndex(cursor, KEY_ST_PRODUCER)));
            storage.setRegion(cursor.getString(getColumnIndex(cursor, KEY_ST_REGION)));
            storage.setType(cursor.getString(getColumnIndex(cursor, KEY_ST_TYPE)));
            storage.setVolume(cursor.getFloat(getColumnIndex(cursor, KEY_ST_VOLUME)));
            storage.setVarietal(cursor.getString(getColumnIndex(cursor, KEY_ST_VARIETAL)));
            storage.setLabel(cursor.getString(getColumnIndex(cursor, KEY_ST_LABEL)));
            storage.setLabelBack(cursor.getString(getColumnIndex(cursor, KEY_ST_LABEL_BACK)));
            storage.setLocation(cursor.getString(getColumnIndex(cursor, KEY_ST_LOCATION)));
            storage.setStored(new Date(cursor.getLong(getColumnIndex(cursor, KEY_ST_STORED))));
            storage.setModified(new Date(cursor.getLong(getColumnIndex(cursor, KEY_ST_MODIFIED))));
            storage.setInitialStorageCount(cursor.getInt(getColumnIndex(cursor, KEY_ST_INITIALSTORAGECOUNT)));
            storage.setCurrentStorageCount(cursor.getInt(getColumnIndex(cursor, KEY_ST_CURRENTSTORAGECOUNT)));
            storage.setPrice(cursor.getDouble(getColumnIndex(cursor, KEY_ST_PRICE)));
            storage.setCurrency(cursor.getString(getColumnIndex(cursor, KEY_ST_CURRENCY)));
            storage.setAlcoholStrength(cursor.getDouble(getColumnIndex(cursor, KEY_ST_ALCOHOL_STRENGTH)));
            storage.setSugar(cursor.getDouble(getColumnIndex(cursor, KEY_ST_SUGAR)));
            storage.setAcidity(cursor.getDouble(getColumnIndex(cursor, KEY_ST_ACIDITY)));
            storage.setRating(cursor.getFloat(getColumnIndex(cursor, KEY_ST_RATING)));
            storage.setNote(cursor.getString(getColumnIndex(cursor, KEY_ST_NOTE)));
            storage.setBestAge(cursor.getInt(getColumnIndex(cursor, KEY_ST_BEST_AGE)));
            storage.setMinAge(cursor.getInt(getColumnIndex(cursor, KEY_ST_MIN_AGE)));
            storage.setMaxAge(cursor.getInt(getColumnIndex(cursor, KEY_ST_MAX_AGE)));
            storage.setFavouriteAsBoolean(cursor.getInt(getColumnIndex(cursor, KEY_ST_FAVOURITE)));
            storage.setAppellation(cursor.getString(getColumnIndex(cursor, KEY_ST_APPELLATION)));
            storage.setDeleted(cursor.getInt(getColumnIndex(cursor, KEY_ST_DELETED)) == 0 ? false : true); // DO NOT! simplify
        } catch (CursorIndexOutOfBoundsException ciooe) {
            Timber.e("failed to read item from storage cursor: %s", ciooe.getMessage());
            storage = null;
        }
        return storage;
    }

    /**
     * Returns the column as text, with NULL replaced by the localized report_empty_value string so
     * grouped reports always get a printable key. Returns null only when the cursor is not on a
     * row.
     */
    private String getColumnFromCursor(Cursor cursor, String column) {
        String columnValue = null;
        try {
            columnValue = cursor.getString(cursor.getColumnIndex(column));
            if (null == columnValue) {
                columnValue = (String) mContext.getText(R.string.report_empty_value);
            }
        } catch (CursorIndexOutOfBoundsException ciooe) {
            Timber.e("failed to read column" + column + " from cursor: " + ciooe.getMessage());
        }
        return columnValue;
    }

    /**
     * Reads the column as an int. Returns -1 when the cursor is not on a row, and a NULL value
     * reads as 0.
     */
    private int getColumnFromCursorAsInt(Cursor cursor, String column) {
        int columnValue = -1;
        try {
            columnValue = cursor.getInt(cursor.getColumnIndex(column));
        } catch (CursorIndexOutOfBoundsException ciooe) {
            Timber.e("failed to read column" + column + " from cursor: " + ciooe.getMessage());
        }
        return columnValue;
    }

    /**
     * Value lists for pickers: the known values first, then every distinct value stored in the
     * cellar, merged by getAllByColumnAndCellar.
     */
    public String[] getAllCountries(Cellar cellar, String[] knownCountries) {
        List<String> countries = getAllByColumnAndCellar(cellar, KEY_ST_COUNTRY, knownCountries);
        return countries.toArray(new String[countries.size()]);
    }

    public String[] getAllProducers(Cellar cellar) {
        List<String> producers = getAllByColumnAndCellar(cellar, KEY_ST_PRODUCER);
        return producers.toArray(new String[producers.size()]);
    }

    /**
     * Distinct producers across the whole table, with no cellar or deleted filter, so soft-deleted
     * storages contribute too.
     */
    public List<String> getAllProducers() {
        return getAllByColumn(KEY_ST_PRODUCER);
    }

    public String[] getAllRegions(Cellar cellar) {
        List<String> regions = getAllByColumnAndCellar(cellar, KEY_ST_REGION);
        return regions.toArray(new String[regions.size()]);
    }

    public String[] getAllRegions(Cellar cellar, String[] knownRegions) {
        List<String> regions = getAllByColumnAndCellar(cellar, KEY_ST_REGION, knownRegions);
        return regions.toArray(new String[regions.size()]);
    }

    public String[] getAllAppellations(Cellar cellar, String[] knownAppellations) {
        List<String> appellations = getAllByColumnAndCellar(cellar, KEY_ST_APPELLATION, knownAppellations);
        return appellations.toArray(new String[appellations.size()]);
    }

    public String[] getAllLocations(Cellar cellar) {
        List<String> locations = getAllByColumnAndCellar(cellar, KEY_ST_LOCATION);
        return locations.toArray(new String[locations.size()]);
    }

    public String[] getAllTypes(Cellar cellar, String[] knownTypes) {
        List<String> types = getAllByColumnAndCellar(cellar, KEY_ST_TYPE, knownTypes);
        return types.toArray(new String[types.size()]);
    }

    public String[] getAllVarietals(Cellar cellar, String[] knownVarietals) {
        List<String> varietals = getAllByColumnAndCellar(cellar, KEY_ST_VARIETAL, knownVarietals);
        return varietals.toArray(new String[varietals.size()]);
    }

    private List<String> getAllByColumnAndCellar(Cellar cellar, String columnName) {
        return getAllByColumnAndCellar(cellar, columnName, null);
    }

    /**
     * Starts the list with the non-empty known values in their given order. It then appends each
     * distinct non-null value of the column from the cellar's non-deleted storages that is not
     * already present. Example: known {France, Italy} and stored {Spain, France} give [France,
     * Italy, Spain]. Matching is exact and case-sensitive, so france would be added as a separate
     * entry.
     */
    private List<String> getAllByColumnAndCellar(Cellar cellar, String columnName, String[] knownColumns) {
        List<String> columns = new ArrayList<>();
        if (knownColumns != null) {
            for (String known : knownColumns) {
                if (!TextUtils.isEmpty(known)) {
                    columns.add(known);
                }
            }
        }

        // distinct=true lets SQLite drop repeated values. fillListFromCursorForColumn still
        // removes overlaps with the known values.
        Cursor cursor = mDb.query(true, DATABASE_TABLE_STORAGES,
                new String[] { columnName },
                SELECTION_ALL_BY_COLUMN_AND_CELLAR,
                new String[]{cellar.getId() + ""}, null, null, null, null);
        fillListFromCursorForColumn(cursor, columnName, columns);
        return columns;
    }

    private List<String> getAllByColumn(String columnName) {
        ArrayList<String> columns = new ArrayList<>();
        Cursor cursor = mDb.query(true, DATABASE_TABLE_STORAGES,
                new String[] { columnName },
                null,
                null, null, null, null, null);
        fillListFromCursorForColumn(cursor, columnName, columns);
        return columns;
    }

    /**
     * Appends each non-null value that is not yet in items, checking membership with
     * List.contains, which scans the list. Closes the cursor when done. A null cursor leaves items
     * unchanged.
     */
    private void fillListFromCursorForColumn(Cursor cursor, String columnName, List<String> items) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String column = null;
                    try {
                        column = cursor.getString(cursor.getColumnIndex(columnName));
                    } catch (CursorIndexOutOfBoundsException ciooe) {
                        Timber.e("failed to read " + columnName + " from cursor: " + ciooe.getMessage());
                    }
                    if (column != null) {
                        if (!items.contains(column)) {
                            items.add(column);
                        }
                    }
                    cursor.moveToNext();
                }
            } else {
                Timber.d("cannot move to first record in table STORAGES - empty table?");
            }
            cursor.close();
        }
    }

    /**
     * Convenience forms that build an AuditEntry from an action code and a uuid string. Any int or
     * long value ends up in int_value.
     */
    public long insertAuditEntry(int action, String uuid) {
        return insertAuditEntry(new AuditEntry(action, uuid));
    }

    public long insertAuditEntry(int action, String uuid, int value) {
        AuditEntry auditEntry = new AuditEntry(action, uuid);
        auditEntry.setLongValue(value);
        return insertAuditEntry(auditEntry);
    }

    public long insertAuditEntry(int action, String uuid, String text, long value) {
        AuditEntry auditEntry = new AuditEntry(action, uuid);
        auditEntry.setTextValue(text);
        auditEntry.setLongValue(value);
        return insertAuditEntry(auditEntry);
    }

    /**
     * Copies every field into an audit row. A missing stored date becomes now, while the action
     * date must be set or getTime throws. On success the rowid is written back into the entry. A
     * duplicate uuid breaks the unique constraint and returns -1.
     */
    public long insertAuditEntry(AuditEntry auditEntry) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_AU_UUID, auditEntry.getUuid());
        initialValues.put(KEY_AU_OWNER_ID, auditEntry.getOwnerId());
        initialValues.put(KEY_AU_ACTION, auditEntry.getAction());
        initialValues.put(KEY_AU_OBJECT_ID, auditEntry.getObjectId());
        initialValues.put(KEY_AU_INT_VALUE, auditEntry.getLongValue());
        initialValues.put(KEY_AU_FLOAT_VALUE, auditEntry.getDoubleValue());
        initialValues.put(KEY_AU_TEXT_VALUE, auditEntry.getTextValue());
        if (null != auditEntry.getStored()) {
            initialValues.put(KEY_AU_STORED, auditEntry.getStored().getTime());
        } else {
            initialValues.put(KEY_AU_STORED, new Date().getTime());
        }
        initialValues.put(KEY_AU_ACTION_DATE, auditEntry.getActionDate().getTime());
        long id = mDb.insert(DATABASE_TABLE_AUDIT, null, initialValues);
        if (id > -1) {
            auditEntry.setId(id);
        }
        return id;
    }

    /**
     * Rewrites the row matched by the entry's rowid. Unlike insert, it needs a non-null stored
     * date.
     */
    public boolean updateAuditEntry(AuditEntry auditEntry) {
        final ContentValues args = new ContentValues();
        args.put(KEY_AU_UUID, auditEntry.getUuid());
        args.put(KEY_AU_OWNER_ID, auditEntry.getOwnerId());
        args.put(KEY_AU_ACTION, auditEntry.getAction());
        args.put(KEY_AU_OBJECT_ID, auditEntry.getObjectId());
        args.put(KEY_AU_INT_VALUE, auditEntry.getLongValue());
        args.put(KEY_AU_FLOAT_VALUE, auditEntry.getDoubleValue());
        args.put(KEY_AU_TEXT_VALUE, auditEntry.getTextValue());
        args.put(KEY_AU_STORED, auditEntry.getStored().getTime());
        args.put(KEY_AU_ACTION_DATE, auditEntry.getActionDate().getTime());
        return mDb.update(DATABASE_TABLE_AUDIT, args, KEY_AU_ROWID + "=?", new String[]{Long.toString(auditEntry.getId())}) > 0;
    }

    /**
     * Returns null when no row has that id.
     */
    public AuditEntry getAuditEntry(long rowId) {
        Cursor cursor = mDb.query(true, DATABASE_TABLE_AUDIT, ALL_AUDIT_COLUMNS, KEY_AU_ROWID + "=?", new String[]{Long.toString(rowId)}, null, null, null, null);
        if (cursor != null) {
            AuditEntry auditEntry = cursor.moveToFirst() ? getAuditEntryFromCursor(cursor) : null;
            cursor.close();
            return auditEntry;
        }
        return null;
    }

    public AuditEntry getAuditEntryByUuid(String uuid) {
        Cursor cursor = mDb.query(true, DATABASE_TABLE_AUDIT, ALL_AUDIT_COLUMNS, SELECTION_AUDIT_BY_UUID, new String[]{uuid}, null, null, null, null);
        AuditEntry auditEntry = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                auditEntry = getAuditEntryFromCursor(cursor);
            }
            cursor.close();
        }
        return auditEntry;
    }

    /**
     * Every audit entry, ordered by action date with the oldest first, since ascending is SQLite's
     * default order.
     */
    public List<AuditEntry> getAllAuditEntries() {
        List<AuditEntry> auditEntries = new ArrayList<>();
        String orderBy = KEY_AU_ACTION_DATE;
        Cursor cursor = mDb.query(DATABASE_TABLE_AUDIT, ALL_AUDIT_COLUMNS, null, null, null, null, orderBy);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    auditEntries.add(getAuditEntryFromCursor(cursor));
                    cursor.moveToNext();
                }
                Timber.d("%d audit entries found", auditEntries.size());
            } else {
                Timber.d("no audit entries found");
            }
            cursor.close();
        }
        return auditEntries;
    }

    /**
     * Returns null for a null cellar. Otherwise it returns the entries whose object_id equals the
     * cellar's uuid.
     */
    public List<AuditEntry> getAllAuditEntriesByCellar(Cellar cellar) {
        if (null == cellar) {
            return null;
        }
        return getAllAuditEntriesByObject(cellar.getUuid());
    }

    public List<AuditEntry> getAllAuditEntriesByObject(String objectId) {
        List<AuditEntry> auditEntries = new ArrayList<>();
        String where = DBAdapter.KEY_AU_OBJECT_ID + "=?";
        String orderBy = DBAdapter.KEY_AU_ACTION_DATE;
        // String.valueOf turns a null objectId into the text "null", which then matches only rows
        // storing that literal.
        Cursor cursor = mDb.query(DBAdapter.DATABASE_TABLE_AUDIT, ALL_AUDIT_COLUMNS, where, new String[] { String.valueOf(objectId) }, null, null, orderBy);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    auditEntries.add(getAuditEntryFromCursor(cursor));
                    cursor.moveToNext();
                }
                Timber.d("%d audit entries found for object with id=%s", auditEntries.size(), objectId);
            } else {
                Timber.d("no audit entries found for object with id=%s", objectId);
            }
            cursor.close();
        }
        return auditEntries;
    }

    /**
     * Returns entries stored at or after since, ordered by action date. An "offset, limit" clause
     * is added only when offset >= 0 and limit >= 1, and SQLite reads it as skip-then-count.
     * Example: offset 100 and limit 50 return entries 101 to 150. Any other values return all
     * matches.
     */
    public List<AuditEntry> getAllAuditEntriesStoredSince(long since, int offset, int limit) {
        List<AuditEntry> auditEntries = new ArrayList<>();
        String where = KEY_AU_STORED + ">=?";
        String orderBy = KEY_AU_ACTION_DATE;
        String limitStr = null;
        if (offset >= 0 && limit >= 1) {
            limitStr = offset + ", " + limit;
        }
        Cursor cursor = mDb.query(DATABASE_TABLE_AUDIT, ALL_AUDIT_COLUMNS, where, new String[] { "" + since }, null, null, orderBy, limitStr);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    auditEntries.add(getAuditEntryFromCursor(cursor));
                    cursor.moveToNext();
                }
                Timber.d("%d audit entries (offset %d) stored since %s", auditEntries.size(), offset, new Date(since));
            } else {
                Timber.d("no audit entries stored since %s", new Date(since));
            }
            cursor.close();
        }
        return auditEntries;
    }

    /**
     * Filters on stored date, inclusive, and on one action code. The public wrappers below choose
     * the code for created or deleted cellars, storages and owners.
     */
    private List<AuditEntry> getAllAuditEntriesForActionSince(int action, long since) {
        List<AuditEntry> auditEntries = new ArrayList<>();
        String where = KEY_AU_STORED + ">=? AND " + KEY_AU_ACTION + "=?";
        String orderBy = KEY_AU_ACTION_DATE;
        Cursor cursor =
                mDb.query(DATABASE_TABLE_AUDIT, ALL_AUDIT_COLUMNS, where, new String[] { "" + since, "" + action }, null, null, orderBy );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    auditEntries.add(getAuditEntryFromCursor(cursor));
                    cursor.moveToNext();
                }
            } else {
                Timber.d("no audit entries for action " + action + " since " + new Date(since));
            }
            cursor.close();
        }
        return auditEntries;
    }

    public List<AuditEntry> getAllAuditEntriesForCreatedCellarsSince(long since) {
        return getAllAuditEntriesForActionSince(AuditEntry.ACTION_CELLAR_CREATED, since);
    }

    public List<AuditEntry> getAllAuditEntriesForDeletedCellarsSince(long since) {
        return getAllAuditEntriesForActionSince(AuditEntry.ACTION_CELLAR_DELETED, since);
    }

    public List<AuditEntry> getAllAuditEntriesForCreatedStoragesSince(long since) {
        return getAllAuditEntriesForActionSince(AuditEntry.ACTION_STORAGE_CREATED, since);
    }

    public List<AuditEntry> getAllAuditEntriesForDeletedStoragesSince(long since) {
        return getAllAuditEntriesForActionSince(AuditEntry.ACTION_STORAGE_DELETED, since);
    }

    public List<AuditEntry> getAllAuditEntriesForCreatedOwnersSince(long since) {
        return getAllAuditEntriesForActionSince(AuditEntry.ACTION_OWNER_CREATE, since);
    }

    public List<AuditEntry> getAllAuditEntriesForDeletedOwnersSince(long since) {
        return getAllAuditEntriesForActionSince(AuditEntry.ACTION_OWNER_DELETE, since);
    }

    /**
     * Looks up indexes with getColumnIndex and has no try block, so the caller must put the cursor
     * on a row first.
     */
    private AuditEntry getAuditEntryFromCursor(Cursor cursor) {
        AuditEntry auditEntry = new AuditEntry();
        auditEntry.setId(cursor.getLong(cursor.getColumnIndex(KEY_AU_ROWID)));
        auditEntry.setUuid(cursor.getString(cursor.getColumnIndex(KEY_AU_UUID)));
        auditEntry.setOwnerId(cursor.getString(cursor.getColumnIndex(KEY_AU_OWNER_ID)));
        auditEntry.setAction(cursor.getInt(cursor.getColumnIndex(KEY_AU_ACTION)));
        auditEntry.setObjectId(cursor.getString(cursor.getColumnIndex(KEY_AU_OBJECT_ID)));
        auditEntry.setLongValue(cursor.getLong(cursor.getColumnIndex(KEY_AU_INT_VALUE)));
        auditEntry.setDoubleValue(cursor.getDouble(cursor.getColumnIndex(KEY_AU_FLOAT_VALUE)));
        auditEntry.setTextValue(cursor.getString(cursor.getColumnIndex(KEY_AU_TEXT_VALUE)));
        auditEntry.setStored(new Date(cursor.getLong(cursor.getColumnIndex(KEY_AU_STORED))));
        auditEntry.setActionDate(new Date(cursor.getLong(cursor.getColumnIndex(KEY_AU_ACTION_DATE))));
        return auditEntry;
    }

    /**
     * Physically removes every audit entry whose object_id is the cellar's uuid. Returns true when
     * at least one entry was deleted.
     */
    public boolean deleteAuditEntriesByCellar(Cellar cellar) {
        if (null == cellar) {
            return false;
        }
        String where = KEY_AU_OBJECT_ID + "=?";
        int n = mDb.delete(DATABASE_TABLE_AUDIT, where, new String[] { String.valueOf(cellar.getUuid()) });
        Timber.i("deleted " + n + " audit entries for cellar " + cellar);
        return n > 0;
    }

    /**
     * Every text argument must be non-null because of the owner table's not-null columns;
     * otherwise insert returns -1. deleted is stored through ContentValues as a Boolean, and both
     * dates as epoch milliseconds.
     */
    public long insertOwner(String uuid, String ownerId, String name, String email, String website, String phone, String comment,  String street, String city, String zip, String country, boolean deleted, Date created, Date modified) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_O_UUID, uuid);
        initialValues.put(KEY_O_OWNER_ID, ownerId);
        initialValues.put(KEY_O_NAME, name);
        initialValues.put(KEY_O_EMAIL, email);
        initialValues.put(KEY_O_WEBSITE, website);
        initialValues.put(KEY_O_PHONE, phone);
        initialValues.put(KEY_O_COMMENT, comment);
        initialValues.put(KEY_O_STREET, street);
        initialValues.put(KEY_O_CITY, city);
        initialValues.put(KEY_O_ZIP, zip);
        initialValues.put(KEY_O_COUNTRY, country);
        initialValues.put(KEY_O_DELETED, deleted);
        initialValues.put(KEY_O_CREATED, created.getTime());
        initialValues.put(KEY_O_MODIFIED, modified.getTime());

        return mDb.insert(DATABASE_TABLE_OWNER, null, initialValues);
    }

    public long insertOwner(Owner owner) {
        long id = insertOwner(owner.getUuid(), owner.getOwnerId(), owner.getName(), owner.getEmail(), owner.getWebsite(), owner.getPhone(), owner.getComment(), owner.getStreet(), owner.getCity(), owner.getZip(), owner.getCountry(), owner.isDeleted(), owner.getCreated(), owner.getModified());
        if (id > -1) {
            owner.setId(id);
        }
        return id;
    }

    /**
     * Returns null for an unknown rowid, including the -1 that cellars without an owner carry.
     */
    public Owner getOwner(long rowId) {
        Cursor cursor = mDb.query(DATABASE_TABLE_OWNER, ALL_OWNER_COLUMNS, KEY_O_ROWID + "=" + rowId, null, null, null, null, null);
        Owner owner = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                owner = getOwnerFromCursor(cursor);
            }
            cursor.close();
        }
        return owner;
    }

    /**
     * Works like getCellarFromCursor: columns are read by name, and
     * CursorIndexOutOfBoundsException becomes null. The deleted flag uses getColumnIndex instead
     * of the throwing lookup.
     */
    private Owner getOwnerFromCursor(Cursor cursor) {
        Owner owner;
        try {
            owner = new Owner();
            owner.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_O_ROWID)));
            owner.setUuid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_O_UUID)));
            owner.setOwnerId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_O_OWNER_ID)));
            owner.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_O_NAME)));
            owner.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_O_EMAIL)));
            owner.setWebsite(cursor.getString(cursor.getColumnIndexOrThrow(KEY_O_WEBSITE)));
            owner.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(KEY_O_PHONE)));
            owner.setComment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_O_COMMENT)));
            owner.setStreet(cursor.getString(cursor.getColumnIndexOrThrow(KEY_O_STREET)));
            owner.setCity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_O_CITY)));
            owner.setZip(cursor.getString(cursor.getColumnIndexOrThrow(KEY_O_ZIP)));
            owner.setCountry(cursor.getString(cursor.getColumnIndexOrThrow(KEY_O_COUNTRY)));
            owner.setDeleted(cursor.getInt(cursor.getColumnIndex(KEY_O_DELETED)) == 0 ? false : true); // DO NOT! simplify
            owner.setCreated(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_O_CREATED))));
            owner.setModified(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_O_MODIFIED))));

        } catch (CursorIndexOutOfBoundsException ciooe) {
            Timber.e("failed to read item from owner cursor: %s", ciooe.getMessage());
            owner = null;
        }
        return owner;
    }

    public List<Owner> getAllOwners() {
        return getAllOwners(SELECTION_ALL_OWNERS, null);
    }

    /**
     * Owner query sorted by name. A SQLiteException is logged and gives an empty list. Callers
     * supply the selection, so soft-deleted owners appear unless it filters on deleted.
     */
    public List<Owner> getAllOwners(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        List<Owner> owners = new ArrayList<>();
        try {
            cursor = mDb.query(DATABASE_TABLE_OWNER,
                    ALL_OWNER_COLUMNS,
                    selection,
                    selectionArgs,
                    null, null,
                    KEY_O_NAME);
        } catch (SQLiteException sqe) {
            Timber.e("database access error: %s", sqe.getMessage());
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    owners.add(getOwnerFromCursor(cursor));
                    cursor.moveToNext();
                }
            } else {
                Timber.v("cannot move to first record in table OWNERS - empty table?");
            }
            cursor.close();
        }
        return owners;
    }

    /**
     * Includes soft-deleted owners, because deleteOwner stamps modified when it sets the flag.
     */
    public List<Owner> getAllOwnersChangedSince(long since) {
        return getAllOwners(KEY_O_MODIFIED + ">?", new String[] {Long.toString(since)});
    }

    /**
     * Does not change the modified date. Callers such as deleteOwner set it themselves before
     * calling.
     */
    public boolean updateOwner(Owner owner) {
        return updateOwner(owner.getId(), owner.getUuid(), owner.getOwnerId(), owner.getName(), owner.getEmail(), owner.getWebsite(), owner.getPhone(), owner.getComment(), owner.getStreet(), owner.getCity(), owner.getZip(), owner.getCountry(), owner.isDeleted(), owner.getCreated(), owner.getModified());
    }

    private boolean updateOwner(long rowId, String uuid, String ownerId, String name, String email, String website, String phone, String comment, String street, String city, String zip, String country, boolean deleted, Date created, Date modified) {
        if (rowId < 0) {
            return false;
        }
        final ContentValues args = new ContentValues();
        args.put(KEY_O_UUID, uuid);
        args.put(KEY_O_OWNER_ID, ownerId);
        args.put(KEY_O_NAME, name);
        args.put(KEY_O_EMAIL, email);
        args.put(KEY_O_WEBSITE, website);
        args.put(KEY_O_PHONE, phone);
        args.put(KEY_O_COMMENT, comment);
        args.put(KEY_O_STREET, street);
        args.put(KEY_O_CITY, city);
        args.put(KEY_O_ZIP, zip);
        args.put(KEY_O_COUNTRY, country);
        args.put(KEY_O_DELETED, deleted);
        args.put(KEY_O_CREATED, created.getTime());
        args.put(KEY_O_MODIFIED, modified.getTime());
        return mDb.update(DATABASE_TABLE_OWNER, args, KEY_O_ROWID + "=?", new String[] { Long.toString(rowId) }) > 0;
    }

    /**
     * Soft delete: flags the owner and stamps modified so change-since queries report it. Cellars
     * keep their owner_id pointing at the row.
     */
    public boolean deleteOwner(long rowId) {
        Owner owner = getOwner(rowId);
        if (owner == null) {
            return false;
        }
        owner.setDeleted(true);
        owner.setModified(new Date());
        return updateOwner(owner);
    }

    /**
     * Removes the owner row. Cellars that referenced it then find no owner and load with a null
     * owner. Returns false when the owner does not exist.
     */
    public boolean deleteOwnerPhysically(long rowId) {
        Owner owner = getOwner(rowId);
        if (owner == null) {
            return false;
        }
        boolean result = mDb.delete(DATABASE_TABLE_OWNER, KEY_O_ROWID + "=" + rowId, null) > 0;
        if (result) {
            Timber.i("deleted owner with id=%d", rowId);
        } else {
            Timber.w("could not delete owner with id=%d", rowId);
        }
        return result;
    }

    /**
     * An empty or null uuid returns null before any query runs.
     */
    public Owner getOwnerByUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        Cursor cursor =
                mDb.query(DATABASE_TABLE_OWNER, ALL_OWNER_COLUMNS, KEY_O_UUID + "=?", new String[] { uuid }, null, null, null, null);
        Owner owner;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                owner = getOwnerFromCursor(cursor);
            } else {
                owner = null;
            }
            cursor.close();
        } else {
            owner = null;
        }
        return owner;
    }

    /**
     * Returns the first owner with exactly this name, or null. Owner names are not unique.
     */
    public Owner getOwnerByName(String name) {
        Cursor cursor =
                mDb.query(DATABASE_TABLE_OWNER, ALL_OWNER_COLUMNS, KEY_O_NAME + "=?", new String[] { name }, null, null, null, null);
        Owner owner;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                owner = getOwnerFromCursor(cursor);
            } else {
                owner = null;
            }
            cursor.close();
        } else {
            owner = null;
        }
        return owner;
    }

    /**
     * Supplier cellars are those whose type code equals the code of the COMMERCIAL type.
     */
    public List<Cellar> getAllSupplierCellars() {
        return getAllCellars(KEY_C_TYPE + "=?", new String[] { Integer.toString(Cellar.CellarType.COMMERCIAL.getCode()) });
    }

    /**
     * values holds a cellar id and an owner id as text, and the owner test applies to the supplier
     * cellar through the join. For owner -1 the selection widens to storages without a supplier
     * (supplier_cellar_id -1) or whose supplier has owner -1. Example: {"3", "-1"} becomes args
     * {"3", "-1", "-1"}. Both branches keep only non-deleted rows with a positive current count.
     */
    public List<CellarStorage> getStoragesByCellarAndOwner(String[] values) {
        String table = JOIN_STORAGES_OWNER_SUPPLIER_CELLAR;
        String selection;
        String[] selectionArgs = values;
        if ("-1".equals(values[1])) {
            selectionArgs = new String[] { values[0], Long.toString(-1L), Long.toString(-1L) };
            selection = DATABASE_TABLE_STORAGES + "." + KEY_ST_CELLAR_ID + "=? AND ("
                    + DATABASE_TABLE_STORAGES + "." + KEY_ST_SUPPLIER_CELLAR_ID + "=? OR " + DATABASE_TABLE_CELLAR + "." + KEY_C_OWNER_ID + "=? )"
                    + " AND " + DATABASE_TABLE_STORAGES + "." + KEY_ST_DELETED + "=0"
                    + " AND " + DATABASE_TABLE_STORAGES + "." + KEY_ST_CURRENTSTORAGECOUNT + ">0";
        } else {
            selection = DATABASE_TABLE_STORAGES + "." + KEY_ST_CELLAR_ID + "=? AND " + DATABASE_TABLE_CELLAR + "." + KEY_C_OWNER_ID + "=?"
                    + " AND " + DATABASE_TABLE_STORAGES + "." + KEY_ST_DELETED + "=0"
                    + " AND " + DATABASE_TABLE_STORAGES + "." + KEY_ST_CURRENTSTORAGECOUNT + ">0";
        }
        return getStoragesByCellarAndOwnerFor(table, selectionArgs, selection);
    }

    /**
     * Qualifies every column with the storages table, because the joined cellar table also has
     * _id, uuid, name, type and modified. The column order matches ALL_STORAGES_COLUMNS, which the
     * shared index cache in getStorageFromCursor depends on. Rows are mapped without a cache, so
     * each row queries its cellars.
     */
    private List<CellarStorage> getStoragesByCellarAndOwnerFor(String table, String[] values, String selection) {
        Cursor cursor = null;
        List<CellarStorage> storages = new ArrayList<>();

        try {
            cursor = mDb.query(table,
                    new String[] {
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_ROWID,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_UUID,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_PARENT_UUID,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_CELLAR_ID,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_SUPPLIER_CELLAR_ID,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_NAME,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_SCANCODE,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_SCANCODE_FORMAT,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_COUNTRY,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_VINTAGE,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_PRODUCER,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_REGION,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_TYPE,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_VOLUME,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_VARIETAL,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_LABEL,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_LABEL_BACK,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_STORED,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_MODIFIED,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_LOCATION,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_INITIALSTORAGECOUNT,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_CURRENTSTORAGECOUNT,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_PRICE,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_CURRENCY,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_ALCOHOL_STRENGTH,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_SUGAR,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_ACIDITY,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_RATING,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_NOTE,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_BEST_AGE,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_MIN_AGE,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_MAX_AGE,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_FAVOURITE,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_APPELLATION,
                            DATABASE_TABLE_STORAGES + "." + KEY_ST_DELETED,
                    },
                    /* where */ selection,
                    /* where-args */ values,
                    null, null, null);
        } catch (SQLiteException sqe) {
            Timber.e("database access error: %s", sqe.getMessage());
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    storages.add(getStorageFromCursor(cursor));
                    cursor.moveToNext();
                }
            } else {
                Timber.v("cannot move to first record in table OWNERS - empty table?");
            }
            cursor.close();
        }
        return storages;
    }

    /**
     * Runs through getAllStorages on the plain storages table, where the storages prefix on each
     * column just names that table. The args are the cellar id and the supplier cellar id as text.
     */
    public List<CellarStorage> getStoragesByCellarAndSupplierCellar(String[] selectionArgs) {
        String selection = DATABASE_TABLE_STORAGES + "." + KEY_ST_CELLAR_ID + "=? AND "
                + DATABASE_TABLE_STORAGES + "." + KEY_ST_SUPPLIER_CELLAR_ID + "=?"
                + " AND " + DATABASE_TABLE_STORAGES + "." + KEY_ST_DELETED + "=0"
                + " AND " + DATABASE_TABLE_STORAGES + "." + KEY_ST_CURRENTSTORAGECOUNT + ">0";
        return getAllStorages(selection, selectionArgs);
    }

    /**
     * Queries the cellar-owner join with the cellar columns qualified, sorted by cellar name. The
     * caller's selection must qualify shared names the same way, as in cellar.owner_id. Query
     * errors give an empty list.
     */
    public List<Cellar> getCellarsByOwner(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        List<Cellar> cellars = new ArrayList<>();
        try {
            cursor = mDb.query(JOIN_CELLAR_OWNER,
                    new String[] {
                            DATABASE_TABLE_CELLAR + "." + KEY_C_ROWID,
                            DATABASE_TABLE_CELLAR + "." + KEY_C_UUID,
                            DATABASE_TABLE_CELLAR + "." + KEY_C_OWNER_ID,
                            DATABASE_TABLE_CELLAR + "." + KEY_C_NAME,
                            DATABASE_TABLE_CELLAR + "." + KEY_C_TYPE,
                            DATABASE_TABLE_CELLAR + "." + KEY_C_GEO_X,
                            DATABASE_TABLE_CELLAR + "." + KEY_C_GEO_Y,
                            DATABASE_TABLE_CELLAR + "." + KEY_C_CREATED,
                            DATABASE_TABLE_CELLAR + "." + KEY_C_MODIFIED,
                            },
                    selection,
                    selectionArgs,
                    null, null,
                    DATABASE_TABLE_CELLAR + "." + KEY_C_NAME);
        } catch (SQLiteException sqe) {
            Timber.e("database access error: %s", sqe.getMessage());
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    cellars.add(getCellarFromCursor(cursor));
                    cursor.moveToNext();
                }
            } else {
                Timber.v("cannot move to first record in table CELLAR - empty table?");
            }
            cursor.close();
        }
        return cellars;
    }

    /**
     * Wipes cellars, storages, audit entries and owners. Storages are deleted one by one first so
     * their label files go too, soft-deleted ones included because the selection is null. The
     * table-wide deletes then clear whatever remains. The metadata table is left as it is.
     */
    public void deleteAllEntitiesPhysically() {
        List<CellarStorage> storages = getAllStorages(null, null);
        for (CellarStorage cellarStorage : storages) {
            deleteStoragePhysically(cellarStorage.getId());
        }
        deleteAllEntitiesPhysicallyFrom(DATABASE_TABLE_CELLAR);
        deleteAllEntitiesPhysicallyFrom(DATABASE_TABLE_STORAGES);
        deleteAllEntitiesPhysicallyFrom(DATABASE_TABLE_AUDIT);
        deleteAllEntitiesPhysicallyFrom(DATABASE_TABLE_OWNER);
    }

    private void deleteAllEntitiesPhysicallyFrom(String table) {
        String sql = "delete from " + table + ";";
        mDb.execSQL(sql);
    }

    /**
     * Upserts the database owner id. It updates when a metadata row exists, even one holding an
     * empty string, and otherwise inserts the first row.
     */
    public boolean setDatabaseOwnerId(String ownerId) {
        if (getDatabaseOwnerId() != null) {
            return updateOwnerId(ownerId);
        } else {
            return insertOwnerId(ownerId);
        }
    }

    private boolean insertOwnerId(String ownerId) {
        final ContentValues initialValues = new ContentValues();
        // Null or empty becomes an empty string, because the column is not null.
        if (TextUtils.isEmpty(ownerId)) {
            ownerId = "";
        }
        initialValues.put(KEY_M_OWNER_ID, ownerId);
        Date now = new Date();
        initialValues.put(KEY_M_CREATED, now.getTime());
        initialValues.put(KEY_M_MODIFIED, now.getTime());
        long result = mDb.insert(DATABASE_TABLE_METADATA, null, initialValues);
        return result != -1;
    }

    private boolean updateOwnerId(String ownerId) {
        final ContentValues args = new ContentValues();
        args.put(KEY_M_OWNER_ID, ownerId);
        args.put(KEY_M_MODIFIED, new Date().getTime());
        // A null where clause updates every metadata row. Returns false when the table is empty.
        return mDb.update(DATABASE_TABLE_METADATA, args, null, null) > 0;
    }

    /**
     * Returns the owner id of the first metadata row in SQLite's order, or null when the table has
     * no rows.
     */
    public String getDatabaseOwnerId() {
        Cursor cursor = mDb.query(DATABASE_TABLE_METADATA, ALL_METADATA_COLUMNS, null, null, null, null, null, null);
        String ownerId = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ownerId = getOwnerIdFromCursor(cursor);
            }
            cursor.close();
        }
        return ownerId;
    }

    private String getOwnerIdFromCursor(Cursor cursor) {
        String ownerId = null;
        try {
            ownerId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_M_OWNER_ID));
        } catch (CursorIndexOutOfBoundsException ciooe) {
            Timber.e("failed to read item from metadata cursor: %s", ciooe.getMessage());
        }
        return ownerId;
    }

    /**
     * Creates and migrates the schema for a named database file at version 25. It keeps the
     * context to read the default cellar name and to save the default cellar preference during the
     * 11 to 12 step.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private Context context;

        public DatabaseHelper(Context context) {
            this(context, DBAdapter.DATABASE_NAME);
        }

        public DatabaseHelper(Context context, String databaseName) {
            super(context, databaseName, null, DBAdapter.DATABASE_VERSION_25);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates all five tables in their current layout, plus the two audit indexes. A fresh
            // database starts at version 25 and never runs onUpgrade.
            db.execSQL(DBAdapter.DATABASE_CREATE_STORAGES);
            db.execSQL(DBAdapter.DATABASE_CREATE_AUDIT);
            db.execSQL(DBAdapter.DATABASE_CREATE_CELLAR);
            db.execSQL(DBAdapter.DATABASE_CREATE_OWNER);
            db.execSQL(DBAdapter.DATABASE_CREATE_METADATA);

            db.execSQL(DBAdapter.DB_ALTER_AUDIT_ADD_INDEX_ACTION_DATE);
            db.execSQL(DBAdapter.DB_ALTER_AUDIT_ADD_INDEX_OBJECT_ID);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Timber.i("Can't downgrade database from version " + oldVersion + " to " + newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Timber.i("Upgrading database from version " + oldVersion + " to " + newVersion);
            // Copies the file to its own path plus a dot and the old version, such as cellar.12,
            // before anything changes.
            stashCurrentDatabase(db, oldVersion);
            int currentVersion = oldVersion;

            // Each guard needs an exact match with the step's source version and a target above
            // it. After 1 to 2 returns 2, the next guard therefore matches at once, so several
            // steps run within one call.
            if (currentVersion == DBAdapter.DATABASE_VERSION_1 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade1to2(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 1 to 2: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_2 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade2to3(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 2 to 3: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_3 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade3to4(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 3 to 4: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_4 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade4to5(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 4 to 5: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_5 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade5to6(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 5 to 6: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_6 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade6to7(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 6 to 7: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_7 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade7to8(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 7 to 8: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_8 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade8to9(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 8 to 9: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_9 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade9to10(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 9 to 10: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_10 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade10to11(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 10 to 11: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_11 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade11to12(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 11 to 12: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_12 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade12to13(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 12 to 13: " + sqle.getMessage());
                }
            }

            if (currentVersion == DBAdapter.DATABASE_VERSION_13 && currentVersion < newVersion) {
                try {
                    currentVersion = onUpgrade13to14(db);
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version 13 to 14: " + sqle.getMessage());
                }
            }

            /*
             * add further upgrades here
             */
            List<Upgrade> upgrades = List.of(
                    new Upgrade14to15(),
                    new Upgrade15to16(),
                    new Upgrade16to17(),
                    new Upgrade17to18(),
                    new Upgrade18to19(),
                    new Upgrade19to20(),
                    new Upgrade20to21(),
                    new Upgrade21to22(),
                    new Upgrade22to23(),
                    new Upgrade23to24(),
                    new Upgrade24to25()
            );
            // The list order must follow the version sequence, because each entry checks only the
            // version reached by the entries before it.
            for (Upgrade upgrade : upgrades) {
                try {
                    // Each Upgrade declares its target version and runs only when currentVersion
                    // is exactly one below it.
                    if (currentVersion == upgrade.getVersion() - 1 && currentVersion < newVersion) {
                        int previousVersion = currentVersion;
                        currentVersion = upgrade.onUpgrade(db);
                        Timber.i("Upgraded database from version %d to %d", previousVersion, currentVersion);
                    }
                } catch (SQLException sqle) {
                    Timber.e("Failed to upgrade database from version %d to %d: %s", currentVersion, upgrade.getVersion(), sqle.getMessage());
                    // Stops at the first failing step. currentVersion keeps the last version
                    // reached, and the check below logs it.
                    break;
                }
            }

            // A currentVersion below newVersion here only logs an error. SQLiteOpenHelper still
            // records newVersion once onUpgrade returns, so later opens do not retry the missing
            // steps.
            if (currentVersion == newVersion) {
                Timber.i("Upgraded database to version %d", newVersion);
            } else {
                Timber.e("Failed to upgrade database from version " + oldVersion + " to " + newVersion + ". Last successful version upgraded is: " + currentVersion);
            }
        }

        /**
         * Copies the database file aside as path.oldVersion when the file exists. The upgrade goes
         * ahead whether or not the copy succeeds.
         */
        private void stashCurrentDatabase(SQLiteDatabase db, int oldVersion) {
            if (db != null) {
                File dbFile = new File(db.getPath());
                if (dbFile.exists()) {
                    CellarUtil.copyFile(dbFile, new File(db.getPath() + "." + oldVersion));
                }
            }
        }

        /**
         * Version 2 adds the audit table, using the current audit definition.
         */
        private int onUpgrade1to2(SQLiteDatabase db) {
            db.execSQL(DBAdapter.DATABASE_CREATE_AUDIT);
            Timber.i("Upgraded database from version 1 to 2");
            return 2;
        }

        /**
         * Adds price, rating and note, then rebuilds storages. The old table is renamed to
         * tmp_storages, a new one is created from the current definition, and the listed columns
         * are copied across, with the old year column feeding vintage. The temporary table is
         * dropped at the end.
         */
        private int onUpgrade2to3(SQLiteDatabase db) {
            // add 'price' column to table STORAGES
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_PRICE);
            // add 'rating' column to table STORAGES
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_RATING);
            // add 'note' column to table STORAGES
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_NOTE);
            // rename DATABASE_TABLE_STORAGES to TMP
            db.execSQL("alter table " + DATABASE_TABLE_STORAGES + " rename to tmp_" + DATABASE_TABLE_STORAGES + ";");
            // create new DATABASE_TABLE_STORAGES table
            db.execSQL(DBAdapter.DATABASE_CREATE_STORAGES);
            // copy the data from TMP to the new DATABASE_TABLE_STORAGES
            db.execSQL("insert into " + DATABASE_TABLE_STORAGES + "(name, country, vintage, producer, region, type, label, stored, rack, initialStorageCount, currentStorageCount) select name, country, year, producer, region, type, label, stored, rack, initialStorageCount, currentStorageCount from tmp_" + DATABASE_TABLE_STORAGES + ";");
            // delete TMP
            db.execSQL("drop table tmp_" + DATABASE_TABLE_STORAGES + ";");
            Timber.i("Upgraded database from version 2 to 3");
            return 3;
        }

        private int onUpgrade3to4(SQLiteDatabase db) {
            // add column
            db.execSQL(DBAdapter.DB_ALTER_AUDIT_ADD_COLUMN_TEXT_VALUE);
            Timber.i("Upgraded database from version 3 to 4");
            return 4;
        }

        private int onUpgrade4to5(SQLiteDatabase db) {
            // add 'maxAge' column to table STORAGES
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_MAXAGE);
            Timber.i("Upgraded database from version 4 to 5");
            return 5;
        }

        private int onUpgrade5to6(SQLiteDatabase db) {
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_SCANCODE);
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_SCANCODE_FORMAT);
            Timber.i("Upgraded database from version 5 to 6");
            return 6;
        }

        private int onUpgrade6to7(SQLiteDatabase db) {
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_LABEL_BACK);
            Timber.i("Upgraded database from version 6 to 7");
            return 7;
        }

        private int onUpgrade7to8(SQLiteDatabase db) {
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_ALCOHOL_STRENGTH);
            Timber.i("Upgraded database from version 7 to 8");
            return 8;
        }

        private int onUpgrade8to9(SQLiteDatabase db) {
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_VOLUME);
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_VARIETAL);
            Timber.i("Upgraded database from version 8 to 9");
            return 9;
        }

        private int onUpgrade9to10(SQLiteDatabase db) {
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_FAVOURITE);
            Timber.i("Upgraded database from version 9 to 10");
            return 10;
        }

        /**
         * Adds the currency column with its default, then sets every existing row to the currency
         * code of the device's default locale at upgrade time.
         */
        private int onUpgrade10to11(SQLiteDatabase db) {
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_CURRENCY);
            db.execSQL("UPDATE " + DBAdapter.DATABASE_TABLE_STORAGES + " SET " + DBAdapter.KEY_ST_CURRENCY + "='" + Currency.getInstance(Locale.getDefault()).getCurrencyCode() + "';");
            Timber.i("Upgraded database from version 10 to 11");
            return 11;
        }

        /**
         * Creates the cellar table in its version 12 layout and inserts a default cellar, then
         * assigns every existing storage to it. Each row gets a version timestamp, and each
         * storage then gets its own random uuid. A failing uuid update is only logged and the loop
         * goes on.
         */
        private int onUpgrade11to12(SQLiteDatabase db) {
            // the cellar table in the layout of version 12
            db.execSQL("create table " + DBAdapter.DATABASE_TABLE_CELLAR + " (_id integer primary key autoincrement, uuid text not null unique, name text not null, contact text, geo_x text, geo_y text, type integer not null, stored datetime not null);");
            long cellarId = createInitialDefaultCellar(db);
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_CELLAR_ID);
            // Every existing storage joins the single default cellar.
            db.execSQL("UPDATE " + DBAdapter.DATABASE_TABLE_STORAGES + " SET " + DBAdapter.KEY_ST_CELLAR_ID + "=" + cellarId);
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_VERSION);
            // All rows get the same timestamp. It later orders duplicates in
            // checkAndRepairBrokenRecord, where equal values leave the order to SQLite.
            db.execSQL("UPDATE " + DBAdapter.DATABASE_TABLE_STORAGES + " SET version=" + System.currentTimeMillis());
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_UUID);

            // Uses the helper's own minimal reader, because the adapter's full mapping expects
            // columns this schema does not have yet.
            List<CellarStorage> storages = getAllStorages(db);
            for (CellarStorage storage : storages) {
                try {
                    db.execSQL("UPDATE " + DBAdapter.DATABASE_TABLE_STORAGES + " SET " + DBAdapter.KEY_ST_UUID + "='" + UUID.randomUUID().toString() + "' WHERE _id=" + storage.getId());
                } catch (SQLException se) {
                    Timber.e("failed to set initial UUID for id=%d", storage.getId());
                }
            }

            Timber.i("Upgraded database from version 11 to 12");
            return 12;
        }

        /**
         * Create an initial cellar with the name provided in the res/strings.xml.
         * If a cellar with the default name already exists, it is returned.
         *
         * @param db writable SQLiteDatabase
         * @return the initial {@link Cellar} rowid or -1
         */
        private long createInitialCellar(SQLiteDatabase db) {
            String name = context.getString(R.string.default_cellar_name);
            Cursor cursor = db.query(DATABASE_TABLE_CELLAR, new String[]{KEY_C_ROWID}, KEY_C_NAME + "=?", new String[]{name}, null, null, null, null);
            long defaultCellarId = -1;
            if (cursor != null) {
                if (cursor.moveToFirst()) { // should be 1 row
                    // The lookup by localized default name lets repeated runs reuse an existing
                    // cellar instead of inserting a second one with that name.
                    defaultCellarId = cursor.getLong(cursor.getColumnIndex(KEY_C_ROWID));
                }
                cursor.close();
            }

            if (defaultCellarId != -1) {
                // already exists - return it
                return defaultCellarId;
            }

            // new Cellar(name) supplies the uuid, type and created date that the insert writes.
            // The insert returns the rowid or -1.
            Cellar cellar = new Cellar(name);
            ContentValues initialValues = new ContentValues();
            initialValues.put(DBAdapter.KEY_C_UUID, cellar.getUuid());
            initialValues.put(DBAdapter.KEY_C_NAME, cellar.getName());
            initialValues.put(DBAdapter.KEY_C_TYPE, cellar.getType().getCode());
            // the cellar table of version 12 has a "stored" column
            initialValues.put("stored", cellar.getCreated().getTime());

            return db.insert(DATABASE_TABLE_CELLAR, null, initialValues);
        }

        /**
         * Create an initial cellar (by calling {@link DatabaseHelper#createInitialCellar(SQLiteDatabase)}) and store it in the preferences as the default cellar.
         *
         * @param db writable SQLiteDatabase
         * @return the initial {@link Cellar} rowid or -1
         */
        private long createInitialDefaultCellar(SQLiteDatabase db) {
            long cellarId = createInitialCellar(db);
            CellarUtil.saveDefaultCellar(context, cellarId);
            return cellarId;
        }

        /**
         * Reads only _id, uuid, version, cellar_id and name, the columns that exist once the 11 to
         * 12 step has run. That lets it work during these upgrades without the full projection.
         */
        private List<CellarStorage> getAllStorages(SQLiteDatabase database) {
            Cursor cursor = null;
            String[] columns = new String[] {
                    "_id",
                    "uuid",
                    "version",
                    "cellar_id",
                    "name"
            };

            List<CellarStorage> storages = new ArrayList<>();

            try {
                cursor = database.query(DATABASE_TABLE_STORAGES, columns, null, null, null, null, null);
            } catch (SQLiteException sqe) {
                Timber.e("database access error: %s", sqe.getMessage());
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        storages.add(getStorageFromCursor(cursor));
                        cursor.moveToNext();
                    }
                } else {
                    Timber.d("cannot move to first record in table STORAGES - empty table?");
                }
                cursor.close();
            }
            return storages;
        }

        /**
         * Maps only the id, the uuid and the version timestamp, stored as the modified date. That
         * is enough for the uuid repair.
         */
        private CellarStorage getStorageFromCursor(Cursor cursor) {
            CellarStorage storage;
            storage = new CellarStorage();
            storage.setId(cursor.getLong(cursor.getColumnIndex(KEY_ST_ROWID)));
            storage.setUuid(cursor.getString(cursor.getColumnIndex(KEY_ST_UUID)));
            storage.setModified(new Date(cursor.getLong(cursor.getColumnIndex("version"))));
            return storage;
        }

        /**
         * Adds appellation, sugar and acidity, and sets sugar and acidity to -1.0 on every
         * existing row. It then repairs storages that share a uuid.
         */
        private int onUpgrade12to13(SQLiteDatabase db) {
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_APPELLATION);
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_SUGAR);
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_ACIDITY);
            db.execSQL("UPDATE " + DBAdapter.DATABASE_TABLE_STORAGES + " SET " + DBAdapter.KEY_ST_SUGAR + "=-1.0;");
            db.execSQL("UPDATE " + DBAdapter.DATABASE_TABLE_STORAGES + " SET " + DBAdapter.KEY_ST_ACIDITY + "=-1.0;");
            checkAndRepairBrokenRecords(db);
            Timber.i("Upgraded database from version 12 to 13");
            return 13;
        }

        /**
         * Collects every uuid that occurs more than once, listing each only once. Example: the
         * uuids a, b, a, a give the repair list [a].
         */
        private void checkAndRepairBrokenRecords(SQLiteDatabase db) {
            List<String> uuids = new ArrayList<>();
            List<String> uuidsToUpdate = new ArrayList<>();

            List<CellarStorage> storages = getAllStorages(db);
            for (CellarStorage storage : storages) {
                if (!uuids.contains(storage.getUuid())) {
                    uuids.add(storage.getUuid());
                } else {
                    if (!uuidsToUpdate.contains(storage.getUuid())) {
                        uuidsToUpdate.add(storage.getUuid());
                    }
                }
            }

            Timber.d("found non-unique storages " + uuidsToUpdate.size() + " in " + storages.size() + " storages");
            for (String uuid : uuidsToUpdate) {
                Timber.d("*** checking uuid: %s", uuid);
                checkAndRepairBrokenRecord(db, uuid);
            }
        }

        /**
         * Loads all rows with the uuid, ordered by version timestamp with the oldest first. The
         * first row keeps the uuid and each later row gets a fresh random one. Example: three rows
         * with uuid a end up as a, x and y.
         */
        private void checkAndRepairBrokenRecord(SQLiteDatabase db, String uuid) {
            Cursor cursor =
                    db.query(false, DATABASE_TABLE_STORAGES, new String[] {
                                    "_id",
                                    "uuid",
                                    "version",
                                    "cellar_id",
                                    "name"
                            }, KEY_ST_UUID + "=?", new String[] { uuid }, null, null, "version", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // the first record keeps its uuid, all following get a new one
                    boolean dontUpdateCauseIsFirstRecord = false;
                    while (!cursor.isAfterLast()) {
                        CellarStorage storage = getStorageFromCursor(cursor);
                        Timber.d("checkAndRepairBrokenRecord: storage: %s", storage);
                        // The storage is already mapped, so moving the cursor on before the update
                        // does not change which row gets the new uuid.
                        cursor.moveToNext();
                        if (dontUpdateCauseIsFirstRecord) {
                            updateWithNewUUID(db, storage);
                        }
                        dontUpdateCauseIsFirstRecord = true;
                    }
                }
                cursor.close();
            }
        }

        /**
         * Updates by rowid. Exactly one changed row is expected, and any other count is logged as
         * a warning.
         */
        private void updateWithNewUUID(SQLiteDatabase db, CellarStorage storage) {
            storage.setUuid(UUID.randomUUID().toString());
            ContentValues args = new ContentValues();
            args.put(KEY_ST_UUID, storage.getUuid());
            int updated = db.update(DATABASE_TABLE_STORAGES, args, KEY_ST_ROWID + "=?", new String[] {Long.toString(storage.getId())});
            if (updated == 1) {
                Timber.i("Updated record for %s", storage.toString());
            } else {
                Timber.w("Expected to update one record for %s but instead updated %d", storage.toString(), updated);
            }
        }

        /**
         * Adds the soft-delete flag with a default of 0, so existing storages stay visible to the
         * deleted=0 filters.
         */
        private int onUpgrade13to14(SQLiteDatabase db) {
            db.execSQL(DBAdapter.DB_ALTER_STORAGES_ADD_COLUMN_DELETED);
            Timber.i("Upgraded database from version %d to %d", 13, 14);
            return 14;
        }

    }

    /**
     * Per-call memo of getCellar results keyed by rowid. Misses are stored as null too, so an id
     * without a cellar, such as supplier id -1, is queried once per list. Example: 200 storages in
     * 2 cellars, none with a supplier, cost 3 cellar queries instead of 400.
     */
    class CellarCache {
        DBAdapter adapter;
        Map<Long, Cellar> cache;

        CellarCache(DBAdapter adapter) {
            this.adapter = adapter;
            cache = new HashMap<>();
        }

        Cellar getCellar(long id) {
            if (!cache.containsKey(id)) {
                cache.put(id, adapter.getCellar(id));
            }
            return cache.get(id);
        }
    }

    /**
     * Same memo pattern for owners, keyed by rowid and storing null results too. It lives only as
     * long as the list read that creates it.
     */
    class OwnerCache {
        DBAdapter adapter;
        Map<Long, Owner> cache;

        OwnerCache(DBAdapter adapter) {
            this.adapter = adapter;
            cache = new HashMap<>();
        }

        Owner getOwner(long id) {
            if (!cache.containsKey(id)) {
                cache.put(id, adapter.getOwner(id));
            }
            return cache.get(id);
        }
    }

    class GroupByStats {
    }
}
