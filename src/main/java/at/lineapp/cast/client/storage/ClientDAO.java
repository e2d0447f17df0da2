/*
 * Stores client snapshots in the SQLite clients table through ClientSQLiteHelper and reads them
 * back as RessurectionClient objects. open must be called before any save, query or delete, since
 * they all use the database it sets, and close releases it. saveClient writes a row keyed by the
 * client's UUID, replacing any earlier row, then reads that row back. Every read goes through
 * cursorToClient, which maps the five columns in the order given by allColumns.
 */
package at.lineapp.cast.client.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import at.lineapp.cast.utils.LogUtils;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.RessurectionClient;
import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.client.storage.IClientDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.slf4j.Logger;

public class ClientDAO implements IClientDAO {

    private static Logger Log = LogUtils.create(ClientDAO.class);

    private SQLiteDatabase database;
    private ClientSQLiteHelper dbHelper;
    /**
     * This order fixes the indexes cursorToClient reads: 0 id, 1 state, 2 metadata, 3 timestamp, 4
     * volume.
     */
    private String[] allColumns = {ClientSQLiteHelper.COLUMN_CLIENT_ID,
            ClientSQLiteHelper.COLUMN_NETWORK_STATE, ClientSQLiteHelper.COLUMN_NETWORK_METADATA,
            ClientSQLiteHelper.COLUMN_TIME_LAST_UPDATED, ClientSQLiteHelper.COLUMN_VOLUME};

    public ClientDAO(Context context) {
        dbHelper = new ClientSQLiteHelper(context);
    }

    /**
     * Sets the database that every other method uses, so it must run first.
     */
    @Override
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    @Override
    public void close() {
        // The guard makes close before open do nothing.
        if (database != null) {
            database.close();
        }
    }

    @Override
    public RessurectionClient saveClient(Client client, Calendar timestamp) {
        // Null in gives null out; failures inside the try are logged rather than thrown, and res
        // stays null if the read-back did not finish.
        if (client == null) {
            return null;
        }

        RessurectionClient res = null;
        try {
            // Stored as decimal text of epoch milliseconds, which cursorToClient reads back with
            // getLong.
            String ts = timestamp.getTimeInMillis() + "";
            // Without an audio line the stored volume defaults to 0.4.
            float volume = client.getAudioLine() == null ? 0.4F : client.getAudioLine().getVolume();

            ContentValues values = new ContentValues();
            values.put(ClientSQLiteHelper.COLUMN_CLIENT_ID, client.getUUID().toString());
            values.put(ClientSQLiteHelper.COLUMN_NETWORK_STATE, client.getNetworkState().getState().toString());
            values.put(ClientSQLiteHelper.COLUMN_NETWORK_METADATA, client.getNetworkState().getMessage().getMetaData());
            values.put(ClientSQLiteHelper.COLUMN_TIME_LAST_UPDATED, ts);
            values.put(ClientSQLiteHelper.COLUMN_VOLUME, volume);

            // replace inserts the row or overwrites the one with the same UUID primary key; -1
            // means failure, which is only logged, and the read-back still runs.
            if (-1 == database.replace(ClientSQLiteHelper.TABLE_CLIENTS, null, values)) {
                Log.warn("SQL-ERROR");
            } else {
                Log.debug("client saved");
            }

            // Reading the row back gives the caller what the table now holds rather than the input
            // object.
            Cursor cursor = database.query(ClientSQLiteHelper.TABLE_CLIENTS, allColumns,
                    ClientSQLiteHelper.COLUMN_CLIENT_ID + " = '" + client.getUUID() + "'", null, null, null, null);
            cursor.moveToFirst();
            res = cursorToClient(cursor);
            cursor.close();
        } catch (Exception e) {
            Log.error("somthing went wrong", e);
        }
        Log.debug("returning res client = {}", res);
        return res;
    }

    @Override
    public void deleteClient(UUID clientId) {
        Log.debug("deleteClient");
        // Deletes by UUID passed as a bound argument; an id with no row changes nothing, and
        // clientId must not be null.
        database.delete(ClientSQLiteHelper.TABLE_CLIENTS, ClientSQLiteHelper.COLUMN_CLIENT_ID + " = ?",
                new String[]{clientId.toString()});
    }

    @Override
    public ArrayList<RessurectionClient> getAllClients() {
        ArrayList<RessurectionClient> clients = new ArrayList<RessurectionClient>();

        Cursor cursor = database.query(ClientSQLiteHelper.TABLE_CLIENTS, allColumns, null, null, null, null, null);
        // On an empty table the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RessurectionClient client = cursorToClient(cursor);
            clients.add(client);
            cursor.moveToNext();
        }
        cursor.close();
        return clients;
    }

    @Override
    public RessurectionClient getClient(UUID clientId) {
        RessurectionClient res = null;
        Log.debug("getClient " + clientId);
        // A null id returns null without querying, and a missing row also gives null because
        // moveToFirst returns false.
        if (clientId != null) {
            Cursor cursor = database.query(ClientSQLiteHelper.TABLE_CLIENTS, allColumns, ClientSQLiteHelper.COLUMN_CLIENT_ID + " = '" + clientId + "'", null, null, null,
                    null);

            if (cursor.moveToFirst()) {
                res = cursorToClient(cursor);
            }
            cursor.close();
        }

        return res;
    }

    @SuppressLint("SimpleDateFormat")
    private RessurectionClient cursorToClient(Cursor cursor) {
        RessurectionClient client = new RessurectionClient();
        client.setUuid(UUID.fromString(cursor.getString(0)));
        // valueOf needs the stored text to be the name of a NetworkState.State constant.
        NetworkState.State state = NetworkState.State.valueOf(cursor.getString(1));
        NetworkState ns = new NetworkState(state);
        // The metadata column is declared text but is read back as an int.
        ns.setMetadata(cursor.getInt(2));
        client.setNetworkState(ns);

        Calendar timeStamp = Calendar.getInstance();
        // The millisecond text written by saveClient is restored into a fresh Calendar in the
        // default time zone.
        timeStamp.setTimeInMillis(cursor.getLong(3));

        client.setTimeStamp(timeStamp);
        client.setVolume(cursor.getFloat(4));

        return client;
    }
}
