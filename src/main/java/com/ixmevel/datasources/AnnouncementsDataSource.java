/*
 * Caches announcements in a local SQLite table and reads them back as Announcement objects. Each
 * public method opens the database through dbManager, runs one statement or query, and closes it
 * again, so callers never call open() or close() around it. Writes copy a model into ContentValues
 * keyed by the COLUMN_ constants, with dates turned into MySQL-style timestamp strings by
 * DateUtil. Reads rebuild the model from cursor positions, so they depend on the table's column
 * order.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.models.Announcement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnnouncementsDataSource
{
    // Table Announcement
    public static final String TABLE_ANNOUNCEMENT = "announcement";
    // Kolom2 tabel Announcement
    public static final String COLUMN_ARTICLE_ID = "article_id";
    public static final String COLUMN_EMPLOYER_ID = "employer_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_INTRO_TEXT = "intro_text";
    public static final String COLUMN_FULL_TEXT = "full_text";
    public static final String COLUMN_ARTICLE_TYPE = "article_type";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_COMPANY_NAME = "company_name";
    public static final String COLUMN_MODIFIED = "modified";
    public static final String COLUMN_VACANCY_ID = "vacancy_id";
    public static final String COLUMN_ORDERING = "ordering";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_IMAGE_STRING = "image_string";
    public static final String COLUMN_PUBLISHED = "published";
    public static final String COLUMN_IMAGE_FILE = "image_file";

    // atribut2 yang dibutuhkan dari response
    public int articleId;
    public int employerId;
    public String title;
    public String introText;
    public String fullText;
    public int articleType;
    public Date created;
    public String companyName;
    public Date modified;
    public int ordering;
    public String url;
    public String imageString;
    public int published;
    public String imageFile;



    /**
     * Handle assigned by open(); it is only valid between open() and close(), and every method
     * reassigns it before use.
     */
    private SQLiteDatabase db;
    private DatabaseManager dbManager;

    public AnnouncementsDataSource(Context _context)
    {
        // One DatabaseManager is created per data source and reused for each open/close cycle.
        this.dbManager = new DatabaseManager(_context);
    }

    public void open() throws SQLException {
        db = dbManager.getWritableDatabase();
    }

    public void close()
    {
        // Closing dbManager ends the handle held in db, so db must not be used again until open()
        // runs.
        dbManager.close();
    }

    public void insert(Announcement announcement)
    {
        // Opened here rather than by the caller, so insert can be called on its own.
        this.open();
        // Any row with the same article id is removed first, so insert acts as a replace:
        // inserting articleId 7 twice leaves one row holding the second call's values. The id is
        // an int, so the concatenated where clause is always a plain number comparison.
        this.db.delete(TABLE_ANNOUNCEMENT, COLUMN_ARTICLE_ID+"="+announcement.articleId, null);
        ContentValues values = new ContentValues();
        values.put(COLUMN_ARTICLE_ID, announcement.articleId);
        values.put(COLUMN_EMPLOYER_ID, announcement.employerId);
        values.put(COLUMN_TITLE, announcement.title);
        values.put(COLUMN_INTRO_TEXT, announcement.introText);
        values.put(COLUMN_FULL_TEXT, announcement.fullText);
        values.put(COLUMN_ARTICLE_TYPE, announcement.articleType);
        // Dates are stored as strings in the MySQL timestamp format that cursorToAnnouncement
        // parses back.
        values.put(COLUMN_CREATED, DateUtil.parseToMysqlTimestamp(announcement.created));
        values.put(COLUMN_MODIFIED, DateUtil.parseToMysqlTimestamp(announcement.modified));
        values.put(COLUMN_ORDERING, announcement.ordering);
        values.put(COLUMN_URL, announcement.url);
        values.put(COLUMN_PUBLISHED, announcement.published);

        this.db.insert(TABLE_ANNOUNCEMENT, null, values);
        this.close();
    }

    // delete semua row di tabel announcement
    public void deleteAll()
    {
        this.open();
        // The where clause "1" is true for every row, so the whole table is emptied.
        this.db.delete(TABLE_ANNOUNCEMENT, "1", null);
        this.close();
    }

    public Announcement getByID(int _id)
    {
        this.open();
        List<Announcement> listAnnouncement = new ArrayList<Announcement>();

        // A null column list selects every column in table order, which cursorToAnnouncement
        // relies on.
        Cursor cursor = db.query(TABLE_ANNOUNCEMENT, null, COLUMN_ARTICLE_ID + " = " + _id, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Announcement announcement = cursorToAnnouncement(cursor);
            listAnnouncement.add(announcement);
            cursor.moveToNext();
        }

        cursor.close();

        this.close();

        // All matching rows are collected but only the first is returned; with no match the result
        // is null.
        return listAnnouncement.size() > 0 ? listAnnouncement.get(0) : null;
    }


    // function untuk generate object announcement dari cursor
    private Announcement cursorToAnnouncement(Cursor cursor)
    {
        Announcement announcement = new Announcement();

        // Positions start at 1, so column 0 is not mapped. Each index must match where that column
        // sits in the announcement table; for example, index 7 must hold the created timestamp
        // that parseFromMysqlTimestamp reads.
        announcement.articleId = cursor.getInt(1);
        announcement.employerId = cursor.getInt(2);
        announcement.title = cursor.getString(3);
        announcement.introText = cursor.getString(4);
        announcement.fullText = cursor.getString(5);
        announcement.articleType = cursor.getInt(6);
        announcement.created = DateUtil.parseFromMysqlTimestamp(cursor.getString(7));
        announcement.modified = DateUtil.parseFromMysqlTimestamp(cursor.getString(8));
        announcement.ordering = cursor.getInt(9);
        announcement.url = cursor.getString(10);
        announcement.published = cursor.getInt(11);

        return announcement;
    }
}
