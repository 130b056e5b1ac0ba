/*
 * Declares the cv_family table name and its columns, and exposes open and close around a
 * DatabaseManager made from the given context.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVFamilyDataSource
{
    // Table Tabel CV Family
    public static final String TABLE_CV_FAMILY = "cv_family";
    // Kolom2 tabel CV Family
    public static final String COLUMN_FAMILY_ID = "family_id";
    public static final String COLUMN_RELATIONSHIP = "relationship";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_AGE = "age";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_EDUCATION = "education";
    public static final String COLUMN_OCCUPATION = "occupation";

    private DatabaseManager dbManager;

    public CVFamilyDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        // The returned handle is not kept, so this class issues no queries itself.
        dbManager.getWritableDatabase();
    }

    public void close()
    {
        // Closes the DatabaseManager this instance created.
        dbManager.close();
    }
}
