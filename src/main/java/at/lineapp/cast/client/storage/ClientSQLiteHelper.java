/*
 * Defines the SQLite schema of lineapp.db: a clients table keyed by UUID text, a groups table, and
 * a link table joining groups to clients. SQLiteOpenHelper calls onCreate on a new database and
 * onUpgrade when the stored version is older than DATABASE_VERSION.
 */
package at.lineapp.cast.client.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClientSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Table names
     */
    public static final String TABLE_CLIENTS = "t_clients";
    public static final String TABLE_GROUPS = "t_groups";
    public static final String TABLE_GROUP_CLIENTS = "t_group_clients";

    /**
     * _rowid_ is SQLite's built-in row id, so groups have no declared key column and the link
     * table refers to that id.
     */
    public static final String COLUMN_GROUP_ID = "_rowid_";
    public static final String COLUMN_GROUP_NAME = "groupname";

    public static final String COLUMN_VOLUME = "volume";

    public static final String COLUMN_UUID = "uuid";
    /**
     * COLUMN_UUID and COLUMN_CLIENT_ID name the same column, uuid.
     */
    public static final String COLUMN_CLIENT_ID = "uuid";
    public static final String COLUMN_NETWORK_STATE = "networkstate";
    public static final String COLUMN_TIME_LAST_UPDATED = "timestamp";
    public static final String COLUMN_NETWORK_METADATA = "networkmetadata";

    private static final String DATABASE_NAME = "lineapp.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which empties every table.
     */
    private static final int DATABASE_VERSION = 6;

    private static final String TABLE_CLIENTS_CREATE =
            "create table " + TABLE_CLIENTS + "(" + COLUMN_CLIENT_ID + " text primary key, "
                    + COLUMN_NETWORK_STATE + " text not null, "
                    + COLUMN_NETWORK_METADATA + " text not null, "
                    + COLUMN_TIME_LAST_UPDATED + " text not null, "
                    + COLUMN_VOLUME + " real);";

    /**
     * Group names are unique, and each group carries its own volume.
     */
    private static final String TABLE_GROUPS_CREATE =
            "create table " + TABLE_GROUPS + "(" + COLUMN_GROUP_NAME + " text unique, " +
                    COLUMN_VOLUME + " real);";

    private static final String TABLE_GROUP_CLIENTS_CREATE =
            "create table " + TABLE_GROUP_CLIENTS + "(" +
                    COLUMN_GROUP_ID + " int, " +
                    COLUMN_CLIENT_ID + " text, " +
                    "FOREIGN KEY(" + COLUMN_GROUP_ID + ") REFERENCES " + TABLE_GROUPS + "(" + COLUMN_GROUP_ID + "));";

    public ClientSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CLIENTS_CREATE);
        database.execSQL(TABLE_GROUPS_CREATE);
        database.execSQL(TABLE_GROUP_CLIENTS_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops all three tables and recreates them empty, so saved clients and groups
        // do not survive a version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_CLIENTS);
        onCreate(db);
    }
}
