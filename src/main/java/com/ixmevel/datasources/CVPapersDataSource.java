/*
 * Publishes the cv_paper table name and its four column names as constants, next to a
 * DatabaseManager of this instance's own: open requests a writable database from it and close
 * shuts it.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVPapersDataSource {
	
	private DatabaseManager dbManager;	
	
	public static final String TABLE_CV_PAPER 		= "cv_paper";
	public static final String COLUMN_PAPER_ID 		= "paper_id";
	public static final String COLUMN_TITLE 		= "title";
	public static final String COLUMN_YEAR 			= "year";
	public static final String COLUMN_PUBLISHED 	= "published";
	
	public CVPapersDataSource(Context context) {
		// Each instance builds its own manager from the Context it is given.
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
	
		
	
}
