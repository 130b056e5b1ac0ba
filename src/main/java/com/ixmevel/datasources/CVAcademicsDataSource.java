/*
 * Keeps the jobseeker's academic history in the local cv_academic table and converts rows to and
 * from CVAcademic objects. Every public method opens the database through dbManager, runs its
 * statement or query, and closes it before returning. insertAcademic replaces any row with the
 * same academic id, and edit updates one in place. Both getters rebuild objects through
 * cursorToAcademic, which depends on the table's column order.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.models.CVAcademic;

import java.util.ArrayList;

public class CVAcademicsDataSource
{
    // Table Tabel CV Academic
    public static final String TABLE_CV_ACADEMIC = "cv_academic";
    // Kolom2 tabel CV Academic
    public static final String COLUMN_ACADEMIC_ID = "academic_id";
    public static final String COLUMN_PRIMARY_ACADEMIC = "primary_academic";
    public static final String COLUMN_DEGREE = "degree";
    public static final String COLUMN_SEMESTER = "semester";
    public static final String COLUMN_UNIVERSITY = "university";
    public static final String COLUMN_FACULTY = "faculty";
    public static final String COLUMN_MAYOR = "mayor";
    public static final String COLUMN_GPA = "gpa";
    public static final String COLUMN_PREDICATE = "predicate";
    public static final String COLUMN_INCOMING_YEAR = "incoming_year";
    public static final String COLUMN_GRADUATION_YEAR = "graduation_year";
    public static final String COLUMN_LAST_EDUCATION = "last_education";
    public static final String COLUMN_GRADUATION_ESTIMATION = "graduation_estimation";
    public static final String COLUMN_THESIS_TITLE = "thesis_title";
    public static final String COLUMN_THESIS_DESC = "thesis_desc";

    /**
     * Handle assigned by open() and valid only until close() closes dbManager.
     */
    private SQLiteDatabase db;
    private DatabaseManager dbManager;

    public CVAcademicsDataSource(Context _context)
    {
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        db = dbManager.getWritableDatabase();
    }

    public void close()
    {
        dbManager.close();
    }

    public void insertAcademic(CVAcademic academic) {
        this.open();
        // The row with this academic id is deleted before inserting, so a repeated insert replaces
        // the old record instead of adding a second one.
        this.db.delete(TABLE_CV_ACADEMIC, COLUMN_ACADEMIC_ID+"="+academic.academicId, null);
        ContentValues values = new ContentValues();
        values.put(COLUMN_ACADEMIC_ID,  academic.academicId);
        values.put(COLUMN_PRIMARY_ACADEMIC,  academic.primaryAcademic);
        values.put(COLUMN_DEGREE,  academic.degree);
        // Semester is always written as an empty string here, whatever the model holds.
        values.put(COLUMN_SEMESTER,  "");
        values.put(COLUMN_UNIVERSITY,  academic.university);
        values.put(COLUMN_FACULTY,  academic.faculty);
        values.put(COLUMN_MAYOR,  academic.mayor);
        values.put(COLUMN_GPA,  academic.gpa);
        values.put(COLUMN_PREDICATE,  academic.predicate);
        values.put(COLUMN_INCOMING_YEAR,  academic.incomingYear);
        values.put(COLUMN_GRADUATION_YEAR,  academic.graduationYear);
        values.put(COLUMN_LAST_EDUCATION,  academic.lastEducation);
        // The graduation estimation column receives the same graduation year value as
        // COLUMN_GRADUATION_YEAR.
        values.put(COLUMN_GRADUATION_ESTIMATION,  academic.graduationYear);
        values.put(COLUMN_THESIS_TITLE,  academic.thesisTitle);
        values.put(COLUMN_THESIS_DESC,  academic.thesisDesc);
        db.insert(TABLE_CV_ACADEMIC, null, values);

        this.close();
    }

    // delete semua row di tabel CV Academic
    public void deleteAll() {
        this.open();
        // The where clause "1" is true for every row, so the whole table is cleared.
        this.db.delete(TABLE_CV_ACADEMIC, "1", null);
        this.close();
    }

    public ArrayList<CVAcademic> getAllAcademics() {
        this.open();
        ArrayList<CVAcademic> academics = new ArrayList<CVAcademic>();

        // With no selection the query returns every row. For an empty table moveToFirst fails and
        // isAfterLast is true at once, so an empty list is returned.
        Cursor cursor = db.query(TABLE_CV_ACADEMIC, null, null, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            CVAcademic academic = cursorToAcademic(cursor);
            academics.add(academic);

            cursor.moveToNext();
        }
        cursor.close();

        this.close();

        return academics;
    }

    public CVAcademic getAcademic(int id)
    {
        this.open();
        Cursor cursor = db.query(TABLE_CV_ACADEMIC, null, COLUMN_ACADEMIC_ID + " = " + id, null, null, null, null);

        CVAcademic academic = null;
        // Only the first matching row is read; when no row has this id the method returns null.
        if (cursor.moveToFirst())
            academic = cursorToAcademic(cursor);
        cursor.close();

        this.close();

        return academic;
    }

    private CVAcademic cursorToAcademic(Cursor cursor) {
        CVAcademic academic = new CVAcademic();

        // Each index is the column's position in the order of the COLUMN_ constants plus one,
        // because column 0 of the table is not mapped. So academic_id, the first constant, is read
        // from 0+1 = 1.
        academic.academicId = cursor.getInt(0+1);
        academic.primaryAcademic = cursor.getString(1+1);

        academic.degree = cursor.getString(2+1);

        // Positions 3+1 and 12+1, semester and graduation estimation, are skipped. University is
        // therefore read from 4+1 = 5, and the thesis title from 13+1 = 14.
        academic.university = cursor.getString(4+1);
        academic.faculty = cursor.getString(5+1);
        academic.mayor = cursor.getString(6+1);

        academic.gpa = cursor.getString(7+1);
        academic.predicate = cursor.getString(8+1);
        academic.incomingYear = cursor.getString(9+1);

        academic.graduationYear = cursor.getString(10+1);
        academic.lastEducation = cursor.getString(11+1);

        academic.thesisTitle = cursor.getString(13+1);
        academic.thesisDesc = cursor.getString(14+1);

        return academic;
    }

    public void edit(CVAcademic academic) {
        this.open();

        ContentValues values = new ContentValues();
        // Writing the academic id into itself leaves the key unchanged; the row to change is
        // chosen by the where clause below.
        values.put(COLUMN_ACADEMIC_ID,  academic.academicId);
        values.put(COLUMN_PRIMARY_ACADEMIC,  academic.primaryAcademic);
        values.put(COLUMN_DEGREE,  academic.degree);
        // Semester is not put here, so edit keeps whatever semester value the row already has.
        values.put(COLUMN_UNIVERSITY,  academic.university);
        values.put(COLUMN_FACULTY,  academic.faculty);
        values.put(COLUMN_MAYOR,  academic.mayor);
        values.put(COLUMN_GPA,  academic.gpa);
        values.put(COLUMN_PREDICATE,  academic.predicate);
        values.put(COLUMN_INCOMING_YEAR,  academic.incomingYear);
        values.put(COLUMN_GRADUATION_YEAR,  academic.graduationYear);
        values.put(COLUMN_LAST_EDUCATION,  academic.lastEducation);
        values.put(COLUMN_GRADUATION_ESTIMATION,  academic.graduationYear);
        values.put(COLUMN_THESIS_TITLE,  academic.thesisTitle);
        values.put(COLUMN_THESIS_DESC,  academic.thesisDesc);

        // If no row has this id, update changes nothing and no row is created.
        db.update(TABLE_CV_ACADEMIC, values, COLUMN_ACADEMIC_ID+"="+academic.academicId, null);

        this.close();
    }

    public void delete(int id)
    {
        this.open();

        // Removes only the row whose academic id matches; other records stay.
        db.delete(TABLE_CV_ACADEMIC, COLUMN_ACADEMIC_ID+"="+id, null);

        this.close();
    }

}
