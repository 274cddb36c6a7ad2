/*
 * Stores the signed-in user's profile as a row of strings in a local SQLite table. insertUser
 * writes a row, getUser reads the first row back as a map keyed by column name, and clearUsers
 * deletes every row. All three go through COLUMNS, so its order ties the insert parameters to the
 * cursor positions. Inserts add rows and reads see only one, so code that replaces the user
 * deletes first, as the tests do.
 */
package in.elmeno.pointo.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The logged-in user, kept in a local SQLite table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "pointo.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_USERS = "users";
    /**
     * The order matters: insertUser pairs COLUMNS[i] with its i-th parameter, and getUser reads
     * cursor column i under COLUMNS[i].
     */
    private static final String[] COLUMNS = {"name", "email", "points", "money", "request", "status"};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the only column that is not text; points and money are kept as strings such as "0"
        // and "0.0".
        db.execSQL("CREATE TABLE " + TABLE_USERS + " (id INTEGER PRIMARY KEY, name TEXT, email TEXT,"
                + " points TEXT, money TEXT, request TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change to DATABASE_VERSION drops the table, and the stored user with it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        onCreate(db);
    }

    public void insertUser(String name, String email, String points, String money, String request, String status) {
        // Must list the parameters in COLUMNS order, or values would land under the wrong names.
        String[] values = {name, email, points, money, request, status};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        // Always adds a new row and never replaces one, so a second insert without clearUsers
        // leaves two users.
        getWritableDatabase().insert(TABLE_USERS, null, row);
    }

    /** The stored user under the six column names; empty when nobody is stored. */
    public HashMap<String, String> getUser() {
        HashMap<String, String> user = new HashMap<>();
        // No ordering is requested and only the first row is read, so any further rows are
        // ignored.
        try (Cursor cursor = getReadableDatabase().query(TABLE_USERS, COLUMNS, null, null, null, null, null)) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < COLUMNS.length; i++) {
                    user.put(COLUMNS[i], cursor.getString(i));
                }
            }
        }
        return user;
    }

    public void clearUsers() {
        // Null selection deletes every row, which leaves getUser returning an empty map.
        getWritableDatabase().delete(TABLE_USERS, null, null);
    }
}
