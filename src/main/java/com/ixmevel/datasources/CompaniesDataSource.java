/*
 * Reads and writes Company rows in the company table, one column per Company field. Every public
 * method calls open, which stores a writable database in the db field, works through that field,
 * and calls close before returning, so callers need not manage the connection. Rows are keyed by
 * company_id, and cursorToCompany turns a row back into a Company by column position.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.models.Company;

import java.util.ArrayList;
import java.util.List;

public class CompaniesDataSource {

	private SQLiteDatabase db;
	private DatabaseManager dbManager;

	public static final String TABLE_COMPANY = "company";
	public static final String COLUMN_COMPANY_ID = "company_id";
	public static final String COLUMN_COMPANY_NAME = "company_name";
	public static final String COLUMN_COUNT_VACANCY = "count_vacancy";
	public static final String COLUMN_LAST_VACANCY = "last_vacancy";
	public static final String COLUMN_LOOKING_FOR = "looking_for";
	public static final String COLUMN_JOB_POSITITON1 = "job_position1";
	public static final String COLUMN_JOB_POSITITON2 = "job_position2";
	public static final String COLUMN_JOB_POSITITON3 = "job_position3";
	public static final String COLUMN_IS_TITIAN_KARIR = "is_titian_karir";

	public static final int COMPANY = 0;
	public static final int INTERNSHIP = 1;

	public CompaniesDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		db = dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}

	public void insert(Company company, int isInternship) {
		open();
		// Deleting first makes insert act as a replace: for companyId 42 the clause becomes
		// company_id=42, so a second insert of id 42 replaces the first row instead of adding a
		// copy.
		db.delete(TABLE_COMPANY, COLUMN_COMPANY_ID + "=" + company.companyId,
				null);
		ContentValues values = new ContentValues();
		values.put(COLUMN_COMPANY_ID, company.companyId);
		values.put(COLUMN_COMPANY_NAME, company.companyName);
		values.put(COLUMN_COUNT_VACANCY, company.countVacancy);
		values.put(COLUMN_LAST_VACANCY, company.lastVacancy);
		values.put(COLUMN_LOOKING_FOR, company.lookingFor);
		values.put(COLUMN_JOB_POSITITON1, company.jobPosition1);
		values.put(COLUMN_JOB_POSITITON2, company.jobPosition2);
		values.put(COLUMN_JOB_POSITITON3, company.jobPosition3);
		values.put(COLUMN_IS_TITIAN_KARIR, company.isTitianKarir);
		db.insert(TABLE_COMPANY, null, values);
		close();
	}

	public Company get(int companyID) {
		open();

		List<Company> companies = new ArrayList<Company>();

		// The id is joined into the where text, so 7 gives "company_id = 7"; all matching rows are
		// collected and the first is returned, or null when none match.
		Cursor cursor = db.query(TABLE_COMPANY, null, COLUMN_COMPANY_ID
				+ " = " + companyID, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Company company = cursorToCompany(cursor);
			companies.add(company);
			cursor.moveToNext();
		}
		cursor.close();

		close();

		return companies.size() > 0 ? companies.get(0) : null;
	}

	public List<Company> getAll(String limit) {
		open();
		List<Company> companies = new ArrayList<Company>();

		// limit becomes the query's LIMIT, so "10" yields at most 10 rows; a null limit adds no
		// LIMIT and returns every row.
		Cursor cursor = db.query(TABLE_COMPANY, null, null, null, null, null,
				null, limit);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Company company = cursorToCompany(cursor);
			companies.add(company);
			cursor.moveToNext();
		}
		cursor.close();

		close();

		return companies;
	}

	/**
	 * Reads by column position, 1 through 9, and skips index 0, so it depends on the table's
	 * columns after the first being in this order; the queries pass null for columns, so every
	 * column comes back in table order.
	 */
	private Company cursorToCompany(Cursor cursor) {
		Company company = new Company();
		company.companyId = cursor.getInt(1);
		company.companyName = cursor.getString(2);
		company.countVacancy = cursor.getInt(3);
		company.lastVacancy = cursor.getString(4);
		company.lookingFor = cursor.getString(5);
		company.jobPosition1 = cursor.getString(6);
		company.jobPosition2 = cursor.getString(7);
		company.jobPosition3 = cursor.getString(8);
		company.isTitianKarir = cursor.getInt(9);

		return company;
	}

	/**
	 * Writes every field, company_id included, onto the row whose company_id equals
	 * company.companyId, and returns how many rows changed: 0 when no such row exists.
	 */
	public int update(Company company) {
		open();
		ContentValues values = new ContentValues();
		values.put(COLUMN_COMPANY_ID, company.companyId);
		values.put(COLUMN_COMPANY_NAME, company.companyName);
		values.put(COLUMN_COUNT_VACANCY, company.countVacancy);
		values.put(COLUMN_LAST_VACANCY, company.lastVacancy);
		values.put(COLUMN_LOOKING_FOR, company.lookingFor);
		values.put(COLUMN_JOB_POSITITON1, company.jobPosition1);
		values.put(COLUMN_JOB_POSITITON2, company.jobPosition2);
		values.put(COLUMN_JOB_POSITITON3, company.jobPosition3);
		values.put(COLUMN_IS_TITIAN_KARIR, company.isTitianKarir);
		int result = db.update(TABLE_COMPANY, values, COLUMN_COMPANY_ID + " = "
				+ company.companyId, null);
		close();
		return result;
	}

	public void deleteAll() {
		open();
		// The where clause "1" holds for every row, so the whole table is emptied.
		db.delete(TABLE_COMPANY, "1", null);
		close();
	}

	public ArrayList<Integer> getAllCompaniesId() {
		open();
		ArrayList<Integer> companyId = new ArrayList<Integer>();

		Cursor cursor = db.query(TABLE_COMPANY, null, null, null, null, null,
				null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Each row becomes a full Company only so that its id can be read.
			companyId.add(cursorToCompany(cursor).companyId);
			cursor.moveToNext();
		}
		cursor.close();

		close();

		return companyId;
	}
}
