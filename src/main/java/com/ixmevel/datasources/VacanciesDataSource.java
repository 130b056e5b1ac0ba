/*
 * Caches job vacancies and internships together in one local SQLite table, told apart by the
 * is_internship column. Every public method opens the database, runs one statement and closes it.
 * insert deletes by vacancy id before writing, getAll filters by is_internship with newest-first
 * ordering and an optional row limit, and the deleteAll overloads clear the whole table, one kind,
 * or one kind's expired rows. Date fields are kept as the strings the model holds, with no
 * conversion in or out.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.models.Vacancy;

import java.util.ArrayList;
import java.util.List;

public class VacanciesDataSource {

	// Constants
	public static final int VACANCY = 0;
	/**
	 * The filters below compare is_internship to the int they are given, so VACANCY (0) and
	 * INTERNSHIP (1) select the rows stored with those values.
	 */
	public static final int INTERNSHIP = 1;
	
	// Database and table fields
	private SQLiteDatabase db;
	public static final String TABLE_VACANCY = "vacancy";
	public static final String COLUMN_VACANCY_ID = "vacancy_id";
	public static final String COLUMN_EMPLOYER_ID = "employer_id";
	public static final String COLUMN_APPLICANTS_NUM = "applicants_num";
	public static final String COLUMN_CREATED_DATE = "created_date";
	public static final String COLUMN_MODIFIED_DATE = "modified_date";
	public static final String COLUMN_EXPIRY_DATE = "expiry_date";
	public static final String COLUMN_JOB_POSITITON = "job_position";
	public static final String COLUMN_LOOKING_FOR = "looking_for";
	public static final String COLUMN_JOB_DESC = "job_desc";
	public static final String COLUMN_JOB_QUALIFICATION = "job_qualifications";
	public static final String COLUMN_JOB_RESPONSIBILITIES = "job_responsibilities";
	public static final String COLUMN_JOB_LOCATION = "job_location";
	public static final String COLUMN_OTHER_INFORMATION = "other_information";
	public static final String COLUMN_QUOTA = "quota";
	public static final String COLUMN_IS_INTERNSHIP = "is_internship";
	public static final String COLUMN_IS_APPLIED = "is_applied";
	public static final String COLUMN_IS_FEATURED = "is_featured";
	public static final String COLUMN_IS_EXPERIENCED = "is_experienced";
	
	private DatabaseManager dbManager;
	
	public VacanciesDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}
	
	public void open() throws SQLException {
		db = dbManager.getWritableDatabase();
	}
	
	public void close() {
		dbManager.close();
	}
	
	// Inserting operations
	public void insert(Vacancy v) {
		
		open();
		// Removing any row with this vacancy id first turns the insert into a replace, keeping one
		// row per id.
		db.delete(TABLE_VACANCY, COLUMN_VACANCY_ID + "=" + v.vacancyId, null);
		ContentValues values = new ContentValues();
		values.put(COLUMN_VACANCY_ID, v.vacancyId);
		values.put(COLUMN_EMPLOYER_ID, v.employerId);
		values.put(COLUMN_APPLICANTS_NUM, v.applicantsNum);
		values.put(COLUMN_CREATED_DATE, v.createdDate);
		values.put(COLUMN_MODIFIED_DATE, v.modifiedDate);
		values.put(COLUMN_EXPIRY_DATE, v.expiryDate);
		values.put(COLUMN_JOB_POSITITON, v.jobPosition);
		values.put(COLUMN_LOOKING_FOR, v.lookingFor);
		values.put(COLUMN_JOB_DESC, v.jobDesc);
		values.put(COLUMN_JOB_QUALIFICATION, v.jobQualifications);
		values.put(COLUMN_JOB_RESPONSIBILITIES, v.jobResponsibilities);
		values.put(COLUMN_JOB_LOCATION, v.jobLocation);
		values.put(COLUMN_OTHER_INFORMATION, v.otherInformation);
		values.put(COLUMN_QUOTA, v.quota);
		values.put(COLUMN_IS_INTERNSHIP, v.isInternship);
		values.put(COLUMN_IS_APPLIED, v.isApplied);
		values.put(COLUMN_IS_FEATURED, v.isFeatured);
		values.put(COLUMN_IS_EXPERIENCED, v.isExperienced);
		db.insert(TABLE_VACANCY, null, values);
		close();
	}

    /**
     * Returns the first row with this id, or null when none exists.
     */
    public Vacancy get(int vacancyID) {
    	open();
    	List<Vacancy> vacancies = new ArrayList<Vacancy>();

        Cursor cursor = db.query(TABLE_VACANCY, null, COLUMN_VACANCY_ID + " = " + vacancyID,
                null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Vacancy vacancy = cursorToVacancy(cursor);
            vacancies.add(vacancy);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        close();
        
        return vacancies.size() > 0 ? vacancies.get(0) : null;
    }
	
	/**
	 * Rows of the given kind come back sorted by created_date descending, ties broken by higher
	 * vacancy_id first: rows with equal dates and ids 5, 9 and 7 return as 9, 7, 5. limit goes
	 * straight into SQL LIMIT, so "10" caps the list at ten rows and null applies no cap.
	 */
	public List<Vacancy> getAll(int isInternship, String limit) {
		open();
		
		List<Vacancy> vacancies = new ArrayList<>();
    	Cursor cursor = db.query(TABLE_VACANCY, null, COLUMN_IS_INTERNSHIP + " = " + isInternship,
                null, null, null, COLUMN_CREATED_DATE + " DESC, " + COLUMN_VACANCY_ID + " DESC", limit);
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()) {
    		Vacancy vacancy = cursorToVacancy(cursor);
    		vacancies.add(vacancy);
    		cursor.moveToNext();
    	}
    	// make sure to close the cursor
    	cursor.close();
    	close();
    	
        return vacancies;
	}
	
	/**
	 * Reads positions 1 to 18 and skips 0, so the table's columns must be in exactly this order
	 * for each value to land in its field.
	 */
	private Vacancy cursorToVacancy(Cursor cursor) {
		Vacancy vacancy = new Vacancy();
		vacancy.vacancyId = cursor.getInt(1);
		vacancy.employerId = cursor.getInt(2);
		vacancy.applicantsNum = cursor.getInt(3);
		vacancy.createdDate = cursor.getString(4);
		vacancy.modifiedDate = cursor.getString(5);
		vacancy.expiryDate = cursor.getString(6);
		vacancy.jobPosition = cursor.getString(7);
		vacancy.lookingFor = cursor.getString(8);
		vacancy.jobDesc = cursor.getString(9);
		vacancy.jobQualifications = cursor.getString(10);
		vacancy.jobResponsibilities = cursor.getString(11);
		vacancy.jobLocation = cursor.getString(12);
		vacancy.otherInformation = cursor.getString(13);
		vacancy.quota = cursor.getInt(14);
		vacancy.isInternship = cursor.getInt(15);
		vacancy.isApplied = cursor.getInt(16);
		vacancy.isFeatured = cursor.getInt(17);
		vacancy.isExperienced = cursor.getInt(18);
		return vacancy;
	}
	
	public void deleteAll() {
		open();
		// The "1" clause matches every row, removing vacancies and internships alike.
		db.delete(TABLE_VACANCY, "1", null);
		close();
	}
	
	public void deleteAll(int isInternship) {
		open();
		db.delete(TABLE_VACANCY, COLUMN_IS_INTERNSHIP + " = " + isInternship, null);
		close();
	}
	
	/**
	 * Removes rows of one kind whose expiry_date is below Datetime(datetimeToday). SQLite's
	 * datetime yields text shaped YYYY-MM-DD HH:MM:SS and the values compare as text, so expiry
	 * dates stored in that same shape compare by time; if datetimeToday cannot be parsed, datetime
	 * returns NULL, the comparison is never true and nothing is deleted.
	 */
	public void deleteAll(int isInternship, String datetimeToday){
		open();
		db.delete(TABLE_VACANCY, COLUMN_IS_INTERNSHIP + " = " + isInternship
		           + " AND " + COLUMN_EXPIRY_DATE + " < Datetime(?)", new String[] { datetimeToday });
		close();
	}
}
