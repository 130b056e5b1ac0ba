/*
 * Names the cv_training table and its four columns as public constants, and wraps a
 * DatabaseManager made from the caller's Context: open requests a writable database and close
 * closes the manager.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVTrainingsDataSource {
	
	private DatabaseManager dbManager;	
	
	public static final String TABLE_CV_TRAINING 		= "cv_training";
	public static final String COLUMN_TRAINING_ID 		= "training_id";
	public static final String COLUMN_NAME 				= "name";
	public static final String COLUMN_YEAR 				= "year";
	public static final String COLUMN_PLACE 			= "place";
	
	public CVTrainingsDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
	
		
	
}
