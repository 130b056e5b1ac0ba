/*
 * Declares the cv_family_condition table and column names, and opens and closes the database
 * through a DatabaseManager built from the given context.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVFamilyConditionsDataSource
{
    // Table Tabel CV Family Condition
    public static final String TABLE_CV_FAMILY_CONDITION = "cv_family_condition";
    // Kolom2 tabel CV Family Condition
    public static final String COLUMN_FAMILY_CONDITION_ID = "family_condition_id";
    public static final String COLUMN_RELATIONSHIP = "relationship";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_AGE = "age";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_EDUCATION = "education";
    public static final String COLUMN_OCCUPATION = "occupation";

    private DatabaseManager dbManager;

    public CVFamilyConditionsDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        // The handle returned by getWritableDatabase is discarded, so no statements run through
        // this class.
        dbManager.getWritableDatabase();
    }

    public void close()
    {
        // Closes the DatabaseManager created in the constructor.
        dbManager.close();
    }
}
