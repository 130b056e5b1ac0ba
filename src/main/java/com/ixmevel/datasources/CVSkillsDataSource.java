/*
 * Names the cv_skill table and its skill_id, skill and description columns as public constants,
 * and keeps a DatabaseManager made from the given Context: open requests its writable database and
 * close shuts it.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVSkillsDataSource {
	
	private DatabaseManager dbManager;	
	
	public static final String TABLE_CV_SKILL 		= "cv_skill";
	public static final String COLUMN_SKILL_ID 		= "skill_id";
	public static final String COLUMN_SKILL 		= "skill";
	public static final String COLUMN_DESCRIPTION 	= "description";
	
	public CVSkillsDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
}
