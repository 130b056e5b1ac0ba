/*
 * Gives the cv_toefl table name and its five column names as public constants, and keeps its own
 * DatabaseManager built from the Context. open requests a writable database from it and close
 * closes it, so a caller calls open before close.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVToeflsDataSource {
	
	private DatabaseManager dbManager;	
	
	public static final String TABLE_CV_TOEFL 		= "cv_toefl";
	public static final String COLUMN_TOEFL_ID 		= "toefl_id";
	public static final String COLUMN_FOR 			= "for";
	public static final String COLUMN_YEAR 			= "year";
	public static final String COLUMN_SCORE 		= "score";
	public static final String COLUMN_PLACE 		= "place";
	
	public CVToeflsDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
	
		
	
}
