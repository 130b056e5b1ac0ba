/*
 * Defines the cv_committe table name and its columns, and wraps opening and closing the database
 * through dbManager.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVComitteesDataSource
{
    // Table Tabel CV Committe
    public static final String TABLE_CV_COMITTE = "cv_committe";
    // Kolom2 tabel CV Committe
    public static final String COLUMN_COMITTE_ID = "committe_id";
    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_COMITTE = "committe";

    private DatabaseManager dbManager;

    public CVComitteesDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        // The handle returned here is discarded; the class itself runs no statements.
        dbManager.getWritableDatabase();
    }

    public void close()
    {
        // Closes the DatabaseManager that this class created in its constructor.
        dbManager.close();
    }
}
