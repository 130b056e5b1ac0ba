/*
 * Names the cv_additional table and its column, and opens or closes the database through a
 * DatabaseManager built from the given context.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVAdditionalsDataSource
{
    // Table Tabel CV Additional
    public static final String TABLE_CV_ADDITIONAL = "cv_additional";
    // Kolom2 tabel CV Additional
    public static final String COLUMN_ADDITIONAL_INFORMATION = "additional_information";


    private DatabaseManager dbManager;

    public CVAdditionalsDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        // The handle returned here is not kept, so this class runs no statements of its own.
        dbManager.getWritableDatabase();
    }

    public void close()
    {
        dbManager.close();
    }


}
