/*
 * Keeps user records in a local SQLite table and answers who the current user is. Each method
 * opens the database, runs one statement and closes it. insertUser only appends, with no delete by
 * id, so repeated inserts pile up rows, and getCurrentApiKey and getCurrentUserName read the last
 * row the query returns. The expiry date is written with DateUtil.parseToDateString and read back
 * with parseFromDateString, so those two formats must agree.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.models.User;

import java.util.ArrayList;
import java.util.List;

public class UsersDataSource {

    // Database fields
    private SQLiteDatabase db;
    private DatabaseManager dbManager;

    // User table fields
    public static final String TABLE_USER = "user";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_USER_TYPE = "user_type";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_EXPIRY_DATE = "expiry_date";
    public static final String COLUMN_SUBSCRIBE = "subscribe";
    public static final String COLUMN_API_KEY = "api_key";

    public UsersDataSource(Context context) {
        dbManager = new DatabaseManager(context);
    }

    private void open() throws SQLException {
        db = dbManager.getWritableDatabase();
    }

    private void close() {
        dbManager.close();
    }

    /**
     * Appends without clearing; since the current-user getters read whichever row comes last,
     * deleteUsers must run first if only one user should remain.
     */
    public void insertUser(User user) {
        open();
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, user.userId);
        values.put(COLUMN_USER_NAME, user.userName);
        values.put(COLUMN_EMAIL, user.email);
        values.put(COLUMN_USER_TYPE, user.userType);
        values.put(COLUMN_EXPIRY_DATE, DateUtil.parseToDateString(user.expiryDate));
        values.put(COLUMN_SUBSCRIBE, user.subscribe);
        values.put(COLUMN_API_KEY, user.apiKey);
        db.insert(TABLE_USER, null, values);
        close();
    }

    public void deleteUsers() {
        open();
        // The "1" WHERE clause matches every row, leaving no user, after which the current-user
        // getters return null.
        db.delete(TABLE_USER, "1", null);
        close();
    }

    /**
     * Returns all rows in query order, or an empty list when the table is empty.
     */
    public List<User> getAllUsers() {
        open();
        List<User> users = new ArrayList<User>();

        Cursor cursor = db.query(TABLE_USER,
                null, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            User user = cursorToUser(cursor);
            users.add(user);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        close();
        return users;
    }

    /**
     * Treats the last row of an unordered query as the current user and returns that user's API
     * key, or null when no user is stored.
     */
    public String getCurrentApiKey() {
        open();
        // Get current user
        Cursor cursor = db.query(TABLE_USER,null, null, null, null, null, null);
        String apikey = null;
        // moveToLast returns false on an empty result, which leaves apikey null.
        if (cursor.moveToLast()) {
            User user = cursorToUser(cursor);
            apikey = user.apiKey;
        }
        cursor.close();
        close();
        return apikey;
    }

    /**
     * Uses the same last-row rule as getCurrentApiKey and returns the user name, or null when no
     * user is stored.
     */
    public String getCurrentUserName() {
        open();
        // Get current user
        Cursor cursor = db.query(TABLE_USER,null, null, null, null, null, null);
        String userName = null;
        if (cursor.moveToLast()) {
            User user = cursorToUser(cursor);
            userName = user.userName;
        }
        cursor.close();
        close();
        return userName;
    }

    /**
     * Reads positions 1 to 7 and never position 0, so the table's column order must match:
     * user_name at 2, user_type at 3, email at 4, up to api_key at 7.
     */
    private User cursorToUser(Cursor cursor) {
        User user = new User();

        user.userId = cursor.getInt(1);
        user.userName = cursor.getString(2);
        user.userType = cursor.getInt(3);
        user.email = cursor.getString(4);
        user.expiryDate = DateUtil.parseFromDateString(cursor.getString(5));
        user.subscribe = cursor.getInt(6);
        user.apiKey = cursor.getString(7);

        return user;
    }
}
