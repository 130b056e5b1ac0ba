/*
 * Gives the cv_practical table and its three column names as public constants, and keeps its own
 * DatabaseManager made from the Context passed in: open requests a writable database from it and
 * close closes it.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVPracticalsDataSource {
	
	private DatabaseManager dbManager;	
	
	public static final String TABLE_CV_PRACTICAL 		= "cv_practical";
	public static final String COLUMN_PRACTICAL_ID 		= "practical_id";
	public static final String COLUMN_ACTIVITY 			= "activity";
	public static final String COLUMN_YEAR 				= "year";
	
	public CVPracticalsDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
	
		
	
}
