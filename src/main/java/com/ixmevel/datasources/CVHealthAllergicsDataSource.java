/*
 * Provides the cv_health_allergic table and column names, and wraps opening and closing the
 * database through a DatabaseManager created from the context.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVHealthAllergicsDataSource
{
    // Table Tabel CV Health Allergic
    public static final String TABLE_CV_HEALTH_ALLERGIC = "cv_health_allergic";
    // Kolom2 tabel CV Health Allergic
    public static final String COLUMN_HEALTH_ALLERGIC_ID = "health_allergic_id";
    public static final String COLUMN_ALLERGIC = "allergic";
    public static final String COLUMN_FREQUENCE = "frequence";

    private DatabaseManager dbManager;

    public CVHealthAllergicsDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        // Only opens the database; the returned handle is not kept, so the class runs no
        // statements.
        dbManager.getWritableDatabase();
    }

    public void close()
    {
        dbManager.close();
    }
}
