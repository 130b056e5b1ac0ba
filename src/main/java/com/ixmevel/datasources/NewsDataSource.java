/*
 * Caches news articles in a local SQLite table and rebuilds News objects from it. Each public
 * method opens the database, does its work and closes it, so calls are self-contained. Created and
 * modified dates travel as timestamp strings through DateUtil on write and back to Date on read.
 * insert deletes by article id before writing, so there is one row per article.
 */
package com.ixmevel.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixmevel.config.DatabaseManager;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.models.News;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsDataSource {
	
	public static final String TABLE_NEWS = "news";
	public static final String COLUMN_ARTICLE_ID = "article_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_INTRO_TEXT = "intro_text";
	public static final String COLUMN_FULL_TEXT = "full_text";
	public static final String COLUMN_CREATED = "created";
	public static final String COLUMN_MODIFIED = "modified";
	public static final String COLUMN_ORDERING = "ordering";
	public static final String COLUMN_URL = "url";
	
	public int articleId;
	public String title;
	public String introText;
	public String fullText;
	public Date created;
	public Date modified;
	public int ordering;
	public String url;

	// Database fields
	private SQLiteDatabase db;
	private DatabaseManager dbManager;
	
	public NewsDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}
	
	public void open() throws SQLException {
		db = dbManager.getWritableDatabase();
	}
	
	public void close() {
		dbManager.close();
	}
	 
	/**
	 * The delete by article id followed by insert acts as a replace: saving article 7 twice leaves
	 * one row for 7 with the second call's values.
	 */
	public void insert(News news) {
		
		open();
		db.delete(TABLE_NEWS, COLUMN_ARTICLE_ID + "=" + news.articleId, null);
		ContentValues values = new ContentValues();
		values.put(COLUMN_ARTICLE_ID, news.articleId);
		values.put(COLUMN_TITLE, news.title);
		values.put(COLUMN_INTRO_TEXT, news.introText);
		values.put(COLUMN_FULL_TEXT, news.fullText);
		values.put(COLUMN_CREATED, DateUtil.parseToMysqlTimestamp(news.created));
		values.put(COLUMN_MODIFIED, DateUtil.parseToMysqlTimestamp(news.modified));
		values.put(COLUMN_ORDERING, news.ordering);
		values.put(COLUMN_URL, news.url);
		db.insert(TABLE_NEWS, null, values);
		close();
		
	}

    /**
     * Returns the first row with this article id, or null if none is stored.
     */
    public News get(int articleId) {
    	open();
    	List<News> allNews = new ArrayList<>();
    	Cursor cursor = db.query(TABLE_NEWS, null, COLUMN_ARTICLE_ID + " = " + articleId, null, null, null, null);
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()) {
    		News news = cursorToNews(cursor);
    		allNews.add(news);
    		cursor.moveToNext();
    	}
    	// make sure to close the cursor
    	cursor.close();
    	close();

    	return allNews.size() > 0 ? allNews.get(0) : null;
    }
	
	/**
	 * Returns every stored row in the order SQLite yields them, since the query has neither a
	 * filter nor an ordering; an empty table gives an empty list, never null.
	 */
	public List<News> getAll(int isInternship) {
		open();
		
		List<News> allNews = new ArrayList<>();
    	Cursor cursor = db.query(TABLE_NEWS, null, null, null, null, null, null);
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()) {
    		News news = cursorToNews(cursor);
    		allNews.add(news);
    		cursor.moveToNext();
    	}
    	// make sure to close the cursor
    	cursor.close();
    	close();
    	
        return allNews;
	}
	
	/**
	 * Maps by position from 1 up to 8, so the table's column order must line up with these
	 * indexes; position 0 is not read.
	 */
	private News cursorToNews(Cursor cursor) {
		News news = new News();
		
		news.articleId = cursor.getInt(1);
		news.title = cursor.getString(2);
		news.introText = cursor.getString(3);
		news.fullText = cursor.getString(4);
		news.created = DateUtil.parseFromMysqlTimestamp(cursor.getString(5));
		news.modified = DateUtil.parseFromMysqlTimestamp(cursor.getString(6));
		news.ordering = cursor.getInt(7);
		news.url = cursor.getString(8);
		
		return news;
	}
	
	public void deleteAll(int isInternship) {
		open();
		// The "1" WHERE clause matches every row, so all articles are removed.
		db.delete(TABLE_NEWS, "1", null);
		close();
	}

}
