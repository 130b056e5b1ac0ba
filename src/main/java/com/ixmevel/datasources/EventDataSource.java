/*
 * Caches events in a local SQLite table and reads them back as Event objects. Every public
 * operation opens the database through its own DatabaseManager, does one piece of work and closes
 * it again, so callers never need to call open or close around it. insert turns Date fields into
 * timestamp strings with DateUtil, and cursorToEvent turns them back on the way out, so the two
 * conversions must stay paired. Rows are keyed by event id, which insert keeps by deleting before
 * writing.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.models.Event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDataSource {
	
	private SQLiteDatabase db;
	private DatabaseManager dbManager;
	
	public static final String TABLE_EVENT = "event";
	public static final String COLUMN_EVENT_ID = "event_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DATE_FROM = "date_from";
	public static final String COLUMN_DATE_TO = "date_to";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_PLACE = "place";
	public static final String COLUMN_ORGANIZER = "organizer";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_ORDERING = "ordering";
	public static final String COLUMN_CREATED = "created";
	public static final String COLUMN_MODIFIED = "modified";
	
	public int eventId;
	public String title;
	public Date dateFrom;
	public Date dateTo;
	public String time;
	public String place;
	public String organizer;
	public String description;
	public String url;
	public int ordering;
	public Date created;
	public Date modified;
	
	public EventDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}
	
	public void open() throws SQLException {
		db = dbManager.getWritableDatabase();
	}
	
	public void close() {
		dbManager.close();
	}
	
	/**
	 * Deleting the row with the same event id first makes this a replace: inserting the same event
	 * twice leaves one row holding the newer values.
	 */
	public void insert(Event event) {
		
		open();
		db.delete(TABLE_EVENT, COLUMN_EVENT_ID + "=" + event.eventId, null);
		ContentValues values = new ContentValues();
		values.put(COLUMN_EVENT_ID, event.eventId);
		values.put(COLUMN_TITLE, event.title);
		values.put(COLUMN_DATE_FROM, DateUtil.parseToMysqlTimestamp(event.dateFrom));
		values.put(COLUMN_DATE_TO, DateUtil.parseToMysqlTimestamp(event.dateTo));
		values.put(COLUMN_TIME, event.time);
		values.put(COLUMN_PLACE, event.place);
		values.put(COLUMN_ORGANIZER, event.organizer);
		values.put(COLUMN_DESCRIPTION, event.description);
		values.put(COLUMN_CREATED, DateUtil.parseToMysqlTimestamp(event.created));
		values.put(COLUMN_MODIFIED, DateUtil.parseToMysqlTimestamp(event.modified));
		values.put(COLUMN_ORDERING, event.ordering);
		values.put(COLUMN_URL, event.url);
		db.insert(TABLE_EVENT, null, values);
		close();

	}

    /**
     * Walks every matching row but returns only the first one, or null when no row has this id.
     */
    public Event get(int eventId) {
    	open();
    	List<Event> allEvent = new ArrayList<>();
    	Cursor cursor = db.query(TABLE_EVENT, null, COLUMN_EVENT_ID + " = " + eventId, null, null, null, null);
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()) {
    		Event event = cursorToEvent(cursor);
    		allEvent.add(event);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	close();

    	return allEvent.size() > 0 ? allEvent.get(0) : null;
    }
	
	public List<Event> getAll() {
		open();
		
		List<Event> allEvent = new ArrayList<>();
    	Cursor cursor = db.query(TABLE_EVENT, null, null, null, null, null, null);
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()) {
    		Event event = cursorToEvent(cursor);
    		allEvent.add(event);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	close();
    	
        return allEvent;
	}
	
	/**
	 * Reads by column position starting at 1 and never reads position 0, so the table's column
	 * order must match these indexes rather than the name constants. Here position 9 is url and 10
	 * is ordering, which insert can put in any order because ContentValues is keyed by name.
	 */
	private Event cursorToEvent(Cursor cursor) {
		Event event = new Event();
		
		event.eventId = cursor.getInt(1);
		event.title = cursor.getString(2);
		event.dateFrom = DateUtil.parseFromMysqlTimestamp(cursor.getString(3));
		event.dateTo = DateUtil.parseFromMysqlTimestamp(cursor.getString(4));
		event.time = cursor.getString(5);
		event.place = cursor.getString(6);
		event.organizer = cursor.getString(7);
		event.description = cursor.getString(8);
		event.url = cursor.getString(9);
		event.ordering = cursor.getInt(10);
		event.created = DateUtil.parseFromMysqlTimestamp(cursor.getString(11));
		event.modified = DateUtil.parseFromMysqlTimestamp(cursor.getString(12));
		
		return event;
	}
	
	public void deleteAll() {
		open();
		// The WHERE clause "1" is true for every row, so the whole table is emptied.
		db.delete(TABLE_EVENT, "1", null);
		close();
	}
}
