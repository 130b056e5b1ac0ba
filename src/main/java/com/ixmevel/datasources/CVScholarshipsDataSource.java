/*
 * Publishes the cv_scholarship table name and its three column names as constants, next to a
 * DatabaseManager of its own: open asks it for a writable database and close closes it.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVScholarshipsDataSource {
	
	private DatabaseManager dbManager;
	
	public static final String TABLE_CV_SCHOLARSHIP 	= "cv_scholarship";
	public static final String COLUMN_SCHOLARSHIP_ID 	= "scholarship_id";
	public static final String COLUMN_FROM 				= "from";
	public static final String COLUMN_YEAR 				= "year";
	
	
	public CVScholarshipsDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
}
