/*
 * Names the cv_work_situated table and its thirteen further column names as public constants, and
 * keeps its own DatabaseManager created from the given Context: open asks it for a writable
 * database and close closes it.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVWorkSituatedDataSource {
	
	private DatabaseManager dbManager;	
	
	public static final String TABLE_CV_WORK_SITUATED 						= "cv_work_situated";
	public static final String COLUMN_WORK_SITUATED 						= "work_situated";
	public static final String COLUMN_TYPE 									= "type";
	public static final String COLUMN_PLACE 								= "place";
	/**
	 * Besides geographical_restrictions, there are two require_permmit_out_ columns, one suffixed
	 * java and one suffixed indonesia, so each value is stored on its own.
	 */
	public static final String COLUMN_GEOGRAPHICAL_RESTRICTIONS 			= "geographical_restrictions";
	public static final String COLUMN_REQUIRE_PERMMIT_OUT_JAVA 				= "require_permmit_out_java";
	public static final String COLUMN_REQUIRE_PERMMIT_OUT_INDONESIA 		= "require_permmit_out_indonesia";
	public static final String COLUMN_EXPECTED_WELFARE 						= "expected_welfare";
	public static final String COLUMN_SALARY 								= "salary";
	public static final String COLUMN_AVAILABLE_START_DATE 					= "available_start_date";
	public static final String COLUMN_STRONG_POINT 							= "strong_point";
	public static final String COLUMN_WEAK_POINT 							= "weak_point";
	public static final String COLUMN_SPEND_TIME_ACTIVITY 					= "spend_time_activity";
	public static final String COLUMN_HOBBY 								= "hobby";
	
	/**
	 * Each instance builds its own DatabaseManager from the Context.
	 */
	public CVWorkSituatedDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
	
	
	
		
	
}
