/*
 * Stores cover letters as id and title pairs in the local cover_letter table. open and close are
 * private, so each public method opens the database through dbManager, runs one statement or query
 * and closes it itself. Rows become CVCoverLetter objects through cursorToCoverLetter, which reads
 * columns 0 and 1.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.models.CVCoverLetter;

import java.util.ArrayList;

public class CVCoverLetterDataSource {
    // Table Tabel CV Cover Letter
    public static final String TABLE_COVER_LETTER = "cover_letter";
    // Kolom2 tabel CV Cover Letter
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";

    private SQLiteDatabase db;
    private DatabaseManager dbManager;

    public CVCoverLetterDataSource(Context _context) {
        this.dbManager = new DatabaseManager(_context);
    }

    /**
     * Private, so only this class's methods open the handle, and each of them pairs the call with
     * close().
     */
    private void open() throws SQLException {
        db = dbManager.getWritableDatabase();
    }

    private void close() {
        dbManager.close();
    }


    public void insertCoverLetter(CVCoverLetter coverLetter) {
        this.open();
        ContentValues values = new ContentValues();
        // Any row with this id is deleted before the insert, so inserting id 3 twice leaves one
        // row with the latest title.
        this.db.delete(TABLE_COVER_LETTER, COLUMN_ID+"="+coverLetter.id, null);
        values.put(COLUMN_ID, coverLetter.id);
        values.put(COLUMN_TITLE, coverLetter.title);
        db.insert(TABLE_COVER_LETTER, null, values);
        this.close();
    }

    // delete semua row di tabel coverletter
    public void deleteAll() {
        this.open();
        // The where clause "1" holds for every row, so all cover letters are removed.
        this.db.delete(TABLE_COVER_LETTER, "1", null);
        this.close();
    }

    public void deleteCoverLetter(int id) {
        this.open();
        db.delete(TABLE_COVER_LETTER, COLUMN_ID+"="+id, null);
        this.close();
    }

    public ArrayList<CVCoverLetter> getAllCoverLetters() {
        this.open();
        ArrayList<CVCoverLetter> coverLetters = new ArrayList<>();

        Cursor cursor = db.query(TABLE_COVER_LETTER, null, null, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            CVCoverLetter coverLetter = cursorToCoverLetter(cursor);
            coverLetters.add(coverLetter);

            cursor.moveToNext();
        }
        cursor.close();

        this.close();

        return coverLetters;
    }

    private CVCoverLetter cursorToCoverLetter(Cursor cursor) {
        CVCoverLetter coverLetter = new CVCoverLetter();

        // Unlike the academic and announcement sources, positions start at 0: the id is in column
        // 0 and the title in column 1.
        coverLetter.id = cursor.getInt(0);
        coverLetter.title = cursor.getString(1);

        return coverLetter;
    }

    public CVCoverLetter getCoverLetter(int id)
    {
        this.open();

        CVCoverLetter output = null;

        // The whole table is read and filtered in Java rather than by a where clause. The loop
        // stops at the first row whose id equals the argument, and output stays null when no row
        // matches.
        Cursor cursor = db.query(TABLE_COVER_LETTER, null, null, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            CVCoverLetter coverLetter = cursorToCoverLetter(cursor);
            if ( coverLetter.id == id) {
                output = coverLetter;
                break;
            }

            cursor.moveToNext();
        }
        cursor.close();
        this.close();

        return output;
    }


    public void insertCoverLetterWithValue(int id, String title) {
        this.open();
        ContentValues values = new ContentValues();
        // Uses the same delete-then-insert replace as insertCoverLetter, but takes the id and
        // title directly.
        this.db.delete(TABLE_COVER_LETTER, COLUMN_ID+"="+id, null);
        values.put(COLUMN_ID, id);
        values.put(COLUMN_TITLE, title);

        db.insert(TABLE_COVER_LETTER, null, values);

        this.close();
    }

    public void delete(int id) {
        this.open();

        db.delete(TABLE_COVER_LETTER, COLUMN_ID+"="+id, null);

        this.close();
    }

    public void edit(int id, String title) {
        this.open();

        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE,  title);

        // Only the title changes; if no row has this id, nothing is updated and no row is added.
        db.update(TABLE_COVER_LETTER, values, COLUMN_ID+"="+id, null);

        this.close();
    }



}
