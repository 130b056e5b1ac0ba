/*
 * Names the cv_health table and its columns, such as height, weight and psychology test details,
 * and opens or closes the database through dbManager. Unlike the other CV sources, it declares no
 * id column constant.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVHealthDataSource
{
    // Table Tabel CV Health
    public static final String TABLE_CV_HEALTH = "cv_health";
    // Kolom2 tabel CV Health
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_WEIGHT = "weight";
    public static final String COLUMN_CAPABLE_OUTDOOR_WORK = "capable_outdoor_work";
    public static final String COLUMN_ANY_DRUGS_TAKEN = "any_drugs_taken";
    public static final String COLUMN_PSYCHOLOGY_TEST_PLACE = "psychology_test_place";
    public static final String COLUMN_PSYCHOLOGY_TEST_YEAR = "psychology_test_year";
    public static final String COLUMN_PSYCHOLOGY_TEST_FOR = "psychology_test_for";

    private DatabaseManager dbManager;

    public CVHealthDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        // The handle returned is discarded, so this class runs no statements itself.
        dbManager.getWritableDatabase();
    }

    public void close()
    {
        // Closes the DatabaseManager created in the constructor.
        dbManager.close();
    }
}
