/*
 * Declares the cv_interest table and its two columns, and opens and closes the database through
 * dbManager.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVInterestsDataSource
{
    // Table Tabel CV Interest
    public static final String TABLE_CV_INTEREST = "cv_interest";
    // Kolom2 tabel CV Interest
    public static final String COLUMN_INTEREST_ID = "interest_id";
    public static final String COLUMN_INTEREST = "interest";

    private DatabaseManager dbManager;

    public CVInterestsDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        // The handle returned here is discarded, so nothing is queried through this class.
        dbManager.getWritableDatabase();
    }

    public void close()
    {
        dbManager.close();
    }
}
