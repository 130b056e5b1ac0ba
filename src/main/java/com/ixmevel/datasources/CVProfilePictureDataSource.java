/*
 * Keeps one modification date for the profile picture in the cv_profile_picture table. Each public
 * method calls open, which stores a writable database in the db field, works through that field,
 * and then calls close itself. Both insert overloads clear the table before adding a row, so
 * through these methods the table holds at most one row, and getDateModified reads that row back.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.models.CVProfilePicture;

public class CVProfilePictureDataSource {
	
	private SQLiteDatabase db;
	private DatabaseManager dbManager;
	public static final String TABLE_CV_PROFPIC 			= "cv_profile_picture";
	public static final String COLUMN_DATE_MODIFIED 		= "date_modified";
	
	public CVProfilePictureDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		db = dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
	
	public void insert(CVProfilePicture profilePicture) {
		open();
		// The where clause "1" is true for every row, so the old date is removed before the new
		// one is written.
		db.delete(TABLE_CV_PROFPIC, "1", null);
		ContentValues values = new ContentValues();
		values.put(COLUMN_DATE_MODIFIED, profilePicture.dateModified);
		db.insert(TABLE_CV_PROFPIC, null, values);
		close();
	}
	public void insert(String lastModified) {
		open();
		db.delete(TABLE_CV_PROFPIC, "1", null);
		ContentValues values = new ContentValues();
		values.put(COLUMN_DATE_MODIFIED, lastModified);
		db.insert(TABLE_CV_PROFPIC, null, values);
		close();
	}
	
	public String getDateModified() {
		open();
		String lastModified = "";
		CVProfilePicture cvProfilePicture = null;

		Cursor cursor = db.query(TABLE_CV_PROFPIC, null, null, null, null, null, null);
		cursor.moveToFirst();
		// An empty table leaves cvProfilePicture null, so the method returns an empty string.
		if (!cursor.isAfterLast()) {
			cvProfilePicture = cursorToProfilePicture(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		
		if (cvProfilePicture != null) {
			lastModified = cvProfilePicture.dateModified;
		}
		
		close();
		
		return lastModified;
	}
	
	private CVProfilePicture cursorToProfilePicture(Cursor cursor) {
		CVProfilePicture cvProfilePicture = new CVProfilePicture();
		cvProfilePicture.dateModified = cursor.getString(1);
		
		return cvProfilePicture;
	}

	public void deleteAll() {
		open();
		db.delete(TABLE_CV_PROFPIC, "1", null);
		close();
	}
	
}
