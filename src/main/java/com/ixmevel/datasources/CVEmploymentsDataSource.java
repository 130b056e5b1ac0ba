/*
 * Declares the cv_employment table name and its column names as constants. It lets callers open
 * and close the database through a DatabaseManager created from the given context.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVEmploymentsDataSource
{
    // Table Tabel CV Employment
    public static final String TABLE_CV_EMPLOYMENT = "cv_employment";
    // Kolom2 tabel CV Employment
    public static final String COLUMN_EMPLOYMENT_ID = "employment_id";
    public static final String COLUMN_FIRM_NAME = "firm_name";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_DATE_START = "date_start";
    public static final String COLUMN_DATE_END = "date_end";
    public static final String COLUMN_SALARY = "salary";
    public static final String COLUMN_REASON_MOVED = "reason_moved";
    public static final String COLUMN_RESPONSIBILITIES = "responsibilities";
    public static final String COLUMN_OTHERS = "others";
    public static final String COLUMN_LAST_POSITION_DESC = "last_position_desc";

    private DatabaseManager dbManager;

    public CVEmploymentsDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        // The database handle returned here is not stored, so this class runs no queries of its
        // own.
        dbManager.getWritableDatabase();
    }

    public void close()
    {
        // Closes the DatabaseManager created in the constructor.
        dbManager.close();
    }
}
