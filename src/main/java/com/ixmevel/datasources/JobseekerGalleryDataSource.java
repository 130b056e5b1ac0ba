/*
 * Stores jobseeker gallery entries (id, title, content type) in a local SQLite table and maps rows
 * back to JobseekerGallery objects. Each public method opens the database via the private open,
 * performs a single delete, insert, update or query, and closes it before returning, so no
 * connection is held between calls. Both insert methods delete any row with the same id first,
 * keeping at most one row per id.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.models.JobseekerGallery;

import java.util.ArrayList;
import java.util.List;

public class JobseekerGalleryDataSource {

    // Database fields
    private SQLiteDatabase db;
    private DatabaseManager dbManager;

    public static final String TABLE_JOBSEEKER_GALLERY = "jobseeker_gallery";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT_TYPE = "content_type";

    public JobseekerGalleryDataSource(Context context) {
        dbManager = new DatabaseManager(context);
    }

    private void open() throws SQLException {
        db = dbManager.getWritableDatabase();
    }

    private void close() {
        dbManager.close();
    }

    public void insertGallery(JobseekerGallery js) {
        open();
        db.delete(TABLE_JOBSEEKER_GALLERY, COLUMN_ID + "=" + js.id, null);
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, js.id);
        values.put(COLUMN_TITLE, js.title);
        values.put(COLUMN_CONTENT_TYPE, js.contentType);
        db.insert(TABLE_JOBSEEKER_GALLERY, null, values);
        close();
    }

    /**
     * Writes only id and title; content_type is left out of the values, so the new row takes
     * whatever the table gives that column by default, and any earlier content_type for this id is
     * lost with the deleted row.
     */
    public void insertGalleryWithValue(int id, String title) {
        open();
        db.delete(TABLE_JOBSEEKER_GALLERY, COLUMN_ID + "=" + id, null);
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_TITLE, title);
        db.insert(TABLE_JOBSEEKER_GALLERY, null, values);
        close();
    }

    public void deleteAll() {
        open();
        // The "1" clause matches every row, clearing the table.
        db.delete(TABLE_JOBSEEKER_GALLERY, "1", null);
        close();
    }

    public ArrayList<JobseekerGallery> getAllGalleries() {
        open();
        ArrayList<JobseekerGallery> galleries = new ArrayList<JobseekerGallery>();

        Cursor cursor = db.query(TABLE_JOBSEEKER_GALLERY,
                null, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JobseekerGallery js = cursorToGallery(cursor);
            galleries.add(js);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        close();
        return galleries;
    }

    /**
     * Unlike the other row mappers here, this one reads from position 0, so the table's first
     * three columns must be id, title and content_type in that order.
     */
    private JobseekerGallery cursorToGallery(Cursor cursor) {
        JobseekerGallery gallery = new JobseekerGallery();

        gallery.id = cursor.getInt(0);
        gallery.title = cursor.getString(1);
        gallery.contentType = cursor.getInt(2);

        return gallery;
    }

    /**
     * Changes only the title; if no row has this id the update matches nothing and no row is
     * created.
     */
    public void edit(int id, String title) {
        open();
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, title);
        db.update(TABLE_JOBSEEKER_GALLERY, values, COLUMN_ID + "=" + id, null);
        close();
    }

    /**
     * Returns the first row with this id, or null when there is none.
     */
    public JobseekerGallery getByID(int galleryId) {
        open();

        List<JobseekerGallery> jobseekerGalleries = new ArrayList<JobseekerGallery>();
        Cursor cursor = db.query(TABLE_JOBSEEKER_GALLERY, null, COLUMN_ID + " = " + galleryId, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JobseekerGallery jobseekerGallery = cursorToGallery(cursor);
            jobseekerGalleries.add(jobseekerGallery);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return jobseekerGalleries.size() > 0 ? jobseekerGalleries.get(0) : null;
    }

    public void delete(int id) {
        open();
        db.delete(TABLE_JOBSEEKER_GALLERY, COLUMN_ID + "=" + id, null);
        close();
    }
}
