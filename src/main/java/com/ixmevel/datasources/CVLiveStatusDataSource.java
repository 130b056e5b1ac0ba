/*
 * Names the cv_live_status table and its three columns as public constants, and wraps a
 * DatabaseManager built from the caller's Context: open asks it for a writable database and close
 * closes it.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVLiveStatusDataSource {
	
	private DatabaseManager dbManager;
	public static final String TABLE_CV_LIVE_STATUS = "cv_live_status";
	public static final String COLUMN_LIVE_STATUS_ID = "live_status_id";
	public static final String COLUMN_DETAILS = "details";
	public static final String COLUMN_LIVE_PLACE = "live_place";
	
	public CVLiveStatusDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
}
