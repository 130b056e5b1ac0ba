/*
 * Holds the table and column names for cv_award and lets callers open and close the database
 * through a DatabaseManager made from the given context.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVAwardsDataSource
{
    // Table Tabel CV Award
    public static final String TABLE_CV_AWARD = "cv_award";
    // Kolom2 tabel CV Award
    public static final String COLUMN_AWARD_ID = "award_id";
    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_FROM = "from";

    private DatabaseManager dbManager;

    public CVAwardsDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        // The handle returned here is discarded; the class runs no queries with it.
        dbManager.getWritableDatabase();
    }

    public void close()
    {
        dbManager.close();
    }
}
