/*
 * Names the cv_organization table and its five columns as public constants, and holds its own
 * DatabaseManager created from the given Context. open asks the manager for a writable database
 * and close closes the manager, so a caller calls open first and close after.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVOganizationsDataSource {
	
	private DatabaseManager dbManager;	
	
	public static final String TABLE_CV_ORGANIZATION 		= "cv_organization";
	public static final String COLUMN_ORGANIZATION_ID 		= "organization_id";
	public static final String COLUMN_ORGANIZATION_NAME 	= "organization_name";
	public static final String COLUMN_PERIODE 				= "periode";
	public static final String COLUMN_POSITION 				= "position";
	public static final String COLUMN_RESPONSIBILITIES 		= "responsibilities";
	
	public CVOganizationsDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
	
		
	
}
