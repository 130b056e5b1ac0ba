/*
 * Keeps the app's local SQLite cache: the helper opens the database file named below and, when
 * that file does not exist yet, runs every CREATE TABLE statement of the array in order. onCreate
 * runs only for a new file, so while the version stays 1 and onUpgrade does nothing, a changed
 * statement reaches fresh installs only. The datasources then read and write these tables through
 * this helper.
 */
package com.ixmevel.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache. The datasources read their cursors by column index, so each table lists its
 * columns in the order they are read.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * File name under the app's database directory; a different name opens a separate, empty
     * cache.
     */
    private static final String DATABASE_NAME = "ixmevel_lite.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * it is higher.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Most tables pair an autoincrement _id with the server's own id column, such as vacancy_id;
     * cover_letter and jobseeker_gallery keep only the server id with no key, so SQLite accepts
     * duplicate ids there, and content_type is 0 when an insert leaves it out.
     */
    private static final String[] TABLES = {
        "CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, user_name TEXT, user_type INTEGER, email TEXT, expiry_date TEXT, subscribe INTEGER, api_key TEXT)",
        "CREATE TABLE vacancy (_id INTEGER PRIMARY KEY AUTOINCREMENT, vacancy_id INTEGER, employer_id INTEGER, applicants_num INTEGER, created_date TEXT, modified_date TEXT, expiry_date TEXT, job_position TEXT, looking_for TEXT, job_desc TEXT, job_qualifications TEXT, job_responsibilities TEXT, job_location TEXT, other_information TEXT, quota INTEGER, is_internship INTEGER, is_applied INTEGER, is_featured INTEGER, is_experienced INTEGER)",
        "CREATE TABLE employer (_id INTEGER PRIMARY KEY AUTOINCREMENT, employer_id INTEGER, employer_name TEXT, profile_image TEXT, description TEXT, website TEXT, modified_date TEXT)",
        "CREATE TABLE company (_id INTEGER PRIMARY KEY AUTOINCREMENT, company_id INTEGER, company_name TEXT, count_vacancy INTEGER, last_vacancy TEXT, looking_for TEXT, job_position1 TEXT, job_position2 TEXT, job_position3 TEXT, is_titian_karir INTEGER)",
        "CREATE TABLE announcement (_id INTEGER PRIMARY KEY AUTOINCREMENT, article_id INTEGER, employer_id INTEGER, title TEXT, intro_text TEXT, full_text TEXT, article_type TEXT, created TEXT, modified TEXT, ordering INTEGER, url TEXT, published INTEGER, company_name TEXT, vacancy_id INTEGER, image_string TEXT, image_file TEXT)",
        "CREATE TABLE news (_id INTEGER PRIMARY KEY AUTOINCREMENT, article_id INTEGER, title TEXT, intro_text TEXT, full_text TEXT, created TEXT, modified TEXT, ordering INTEGER, url TEXT)",
        "CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, title TEXT, date_from TEXT, date_to TEXT, time TEXT, place TEXT, organizer TEXT, description TEXT, url TEXT, ordering INTEGER, created TEXT, modified TEXT)",
        "CREATE TABLE cover_letter (id INTEGER, title TEXT)",
        "CREATE TABLE jobseeker_gallery (id INTEGER, title TEXT, content_type INTEGER DEFAULT 0)",
        "CREATE TABLE cv_profile_picture (_id INTEGER PRIMARY KEY AUTOINCREMENT, date_modified TEXT)",
        "CREATE TABLE cv_academic (_id INTEGER PRIMARY KEY AUTOINCREMENT, academic_id INTEGER, primary_academic TEXT, degree TEXT, semester TEXT, university TEXT, faculty TEXT, mayor TEXT, gpa TEXT, predicate TEXT, incoming_year TEXT, graduation_year TEXT, last_education TEXT, graduation_estimation TEXT, thesis_title TEXT, thesis_desc TEXT)"
    };

    public DatabaseManager(Context context) {
        // A null CursorFactory makes queries return the platform's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement throws and
        // none of the tables are kept.
        for (String table : TABLES) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
