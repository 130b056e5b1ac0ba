/*
 * Stores and reads Employer rows in the employer table. open and close are private, so each public
 * method opens the database into the db field, does its work and closes it again; callers cannot
 * keep a connection open across calls. Rows are keyed by employer_id, and cursorToEmployer
 * rebuilds an Employer from a row by column position.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.models.Employer;

import java.util.ArrayList;
import java.util.List;

public class EmployersDataSource {

	private SQLiteDatabase db;
	private DatabaseManager dbManager;

	public static final String TABLE_EMPLOYER = "employer";
	public static final String COLUMN_EMPLOYER_ID = "employer_id";
	public static final String COLUMN_EMPLOYER_NAME = "employer_name";
	/**
	 * employerLogo is stored in the column named profile_image.
	 */
	public static final String COLUMN_EMPLOYER_LOGO = "profile_image";
	public static final String COLUMN_EMPLOYER_DESCRIPTION = "description";
	public static final String COLUMN_EMPLOYER_WEBSITE = "website";
	public static final String COLUMN_EMPLOYER_MODIFIED_DATE = "modified_date";

	public EmployersDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	private void open() throws SQLException {
		db = dbManager.getWritableDatabase();
	}

	private void close() {
		dbManager.close();
	}

	public void insert(Employer employer) {
		open();
		// Removing any row with the same id first turns insert into a replace: inserting employer
		// 5 twice leaves one row for 5.
		db.delete(TABLE_EMPLOYER, COLUMN_EMPLOYER_ID + "="
				+ employer.employerId, null);
		ContentValues values = new ContentValues();
		values.put(COLUMN_EMPLOYER_ID, employer.employerId);
		values.put(COLUMN_EMPLOYER_NAME, employer.employerName);
		values.put(COLUMN_EMPLOYER_LOGO, employer.employerLogo);
		values.put(COLUMN_EMPLOYER_DESCRIPTION, employer.description);
		values.put(COLUMN_EMPLOYER_WEBSITE, employer.website);
		values.put(COLUMN_EMPLOYER_MODIFIED_DATE, employer.modifiedDate);

		db.insert(TABLE_EMPLOYER, null, values);
		close();
	}

	/**
	 * employer_id is not among the values, so the row's id never changes; the result is the number
	 * of rows affected, 0 when no row has that id.
	 */
	public int update(Employer employer) {
		open();
		ContentValues values = new ContentValues();
		values.put(COLUMN_EMPLOYER_NAME, employer.employerName);
		values.put(COLUMN_EMPLOYER_LOGO, employer.employerLogo);
		values.put(COLUMN_EMPLOYER_DESCRIPTION, employer.description);
		values.put(COLUMN_EMPLOYER_WEBSITE, employer.website);
		values.put(COLUMN_EMPLOYER_MODIFIED_DATE, employer.modifiedDate);

		int result = db.update(TABLE_EMPLOYER, values, COLUMN_EMPLOYER_ID
				+ " = " + employer.employerId, null);

		close();
		return result;
	}

	public void deleteAll() {
		open();
		// A where clause of "1" matches every row, so the table is emptied.
		db.delete(TABLE_EMPLOYER, "1", null);
		close();
	}

	public List<Employer> getAll() {
		open();
		List<Employer> employers = new ArrayList<Employer>();

		Cursor cursor = db.query(TABLE_EMPLOYER, null, null, null, null, null,
				null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Employer employer = cursorToEmployer(cursor);
			employers.add(employer);
			cursor.moveToNext();
		}
		cursor.close();

		close();

		return employers;
	}

	private Employer cursorToEmployer(Cursor cursor) {
		Employer employer = new Employer();
		// Positions 1 to 6 are read and index 0 is skipped, so this relies on those columns
		// following the first one in this order; the queries here ask for all columns by passing
		// null.
		employer.employerId = cursor.getInt(1);
		employer.employerName = cursor.getString(2);
		employer.employerLogo = cursor.getString(3);
		employer.description = cursor.getString(4);
		employer.website = cursor.getString(5);
		employer.modifiedDate = cursor.getString(6);

		return employer;
	}

	public Employer get(int employerId) {
		open();

		List<Employer> employers = new ArrayList<Employer>();

		// For employerId 3 the selection is "employer_id = 3"; the first matching row is returned,
		// or null when there is none.
		Cursor cursor = db.query(TABLE_EMPLOYER, null, COLUMN_EMPLOYER_ID
				+ " = " + employerId, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Employer employer = cursorToEmployer(cursor);
			employers.add(employer);
			cursor.moveToNext();
		}
		cursor.close();

		close();

		return employers.size() > 0 ? employers.get(0) : null;
	}

	public ArrayList<Integer> getAllEmployersId() {
		open();
		ArrayList<Integer> employerId = new ArrayList<Integer>();

		Cursor cursor = db.query(TABLE_EMPLOYER, null, null, null, null, null,
				null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// A whole Employer is built for each row just to read its id.
			employerId.add(cursorToEmployer(cursor).employerId);
			cursor.moveToNext();
		}
		cursor.close();

		close();

		return employerId;
	}
}
