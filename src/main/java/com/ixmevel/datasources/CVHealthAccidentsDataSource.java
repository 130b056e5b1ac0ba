/*
 * Provides the cv_health_accident table name and column names, plus open and close calls on a
 * DatabaseManager built from the context.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVHealthAccidentsDataSource
{
    // Table Tabel CV Health Accident
    public static final String TABLE_CV_HEALTH_ACCIDENT = "cv_health_accident";
    // Kolom2 tabel CV Health Accident
    public static final String HEALTH_ACCIDENTS_ID = "health_accidents_id";
    public static final String YEAR = "year";
    public static final String ACCIDENT = "accident";

    private DatabaseManager dbManager;

    public CVHealthAccidentsDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        // The returned handle is discarded; no statement runs through this class.
        dbManager.getWritableDatabase();
    }

    public void close()
    {
        dbManager.close();
    }
}
