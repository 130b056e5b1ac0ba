/*
 * Names the cv_reference table and its four columns as public constants, and wraps a
 * DatabaseManager built from the Context: open requests a writable database from it and close
 * closes it.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVReferencesDataSource {
	
	private DatabaseManager dbManager;	
	
	public static final String TABLE_CV_REFERENCE 		= "cv_reference";
	public static final String COLUMN_REFERENCE_ID 		= "reference_id";
	public static final String COLUMN_NAME 				= "name";
	public static final String COLUMN_POSITION 			= "position";
	public static final String COLUMN_COMPANY 			= "company";
	
	public CVReferencesDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
	
		
	
}
