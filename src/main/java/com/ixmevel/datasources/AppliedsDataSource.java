/*
 * Stores job applications in the local applied table. Each method opens the database through
 * dbManager, runs one statement and closes it. insertApplied copies an Applied model's fields into
 * ContentValues, converting its date with DateUtil into a MySQL-style timestamp string, while
 * deleteData empties the table.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.models.Applied;

import java.util.Date;

public class AppliedsDataSource
{
    // Table Tabel Applied
    public static final String TABLE_APPLIED = "applied";
    // Kolom2 tabel Applied
    public static final String COLUMN_APPLIED_ID = "id";
    public static final String COLUMN_VACANCY_ID = "vacancy_id";
    public static final String COLUMN_JOBSEEKER_ID = "jobseeker_id";
    public static final String COLUMN_DATE = "created";
    public static final String COLUMN_COVER_LETTER_ID = "cover_letter_id";

    // atribut2 yang dibutuhkan dari response
    public int id;
    public int vacancyId;
    public int jobseekerId;
    public Date date;
    public int coverLetterId;

    /**
     * Set by open() and only valid until close() closes dbManager.
     */
    private SQLiteDatabase db;
    private DatabaseManager dbManager;

    public AppliedsDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        db = dbManager.getWritableDatabase();
    }

    public void close()
    {
        dbManager.close();
    }

    public void deleteData() {
        this.open();
        // The where clause "1" matches every row, so all applications are removed.
        this.db.delete(TABLE_APPLIED, "1", null);
        this.close();
    }

    public void insertApplied(Applied applied)
    {
        this.open();
        ContentValues values = new ContentValues();
        // Unlike insert in the announcement source, no existing row with this id is deleted before
        // inserting.
        values.put(COLUMN_APPLIED_ID, applied.id);
        values.put(COLUMN_VACANCY_ID, applied.vacancyId);
        values.put(COLUMN_JOBSEEKER_ID, applied.jobseekerId);
        values.put(COLUMN_DATE, DateUtil.parseToMysqlTimestamp(applied.date));
        values.put(COLUMN_COVER_LETTER_ID, applied.coverLetterId);
        db.insert(TABLE_APPLIED, null, values);
        this.close();
    }
}
