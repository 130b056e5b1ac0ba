/*
 * Declares the cv_health_matter table name and its columns, and opens and closes the database
 * through a DatabaseManager made from the given context.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVHealthMatterDataSource
{
    // Table Tabel CV Health Matter
    public static final String TABLE_CV_HEALTH_MATTER = "cv_health_matter";
    // Kolom2 tabel CV Health Matter
    public static final String COLUMN_HEALTH_MATTERS_ID = "health_matters_id";
    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_MATTER = "matter";

    private DatabaseManager dbManager;

    public CVHealthMatterDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        // The returned handle is not stored; the class runs no queries of its own.
        dbManager.getWritableDatabase();
    }

    public void close()
    {
        dbManager.close();
    }
}
