/*
 * Models a published announcement from the job-portal API and moves it between Android components
 * as a Parcelable. Instances are built from a JSON object using snake_case keys, or from a Parcel
 * written by writeToParcel. The static methods only build request URLs and hand them to
 * AsyncHttpConnection, so results reach the caller's Handler rather than being returned.
 */
package com.ixmevel.models;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;
import com.ixmevel.helpers.DateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONObject;

public class Announcement extends Models implements Parcelable{

	/**
	 * Page size used when a caller passes a null limit.
	 */
	public static final int QUERY_LIMIT = 10; 
	
	public int articleId;
	
	public int employerId;

	public String title;
	
	public String introText;
	
	public String fullText;
	
	public int articleType;
	
	public Date created; 
	
	public Date modified;
	
	public int ordering;
	
	public String url;
	
	public int published;
	
	public String imageFile;
	
	public int vacancyId;
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. imageFile and vacancyId are
	 * neither written nor read, so they arrive with default values.
	 */
	public Announcement(Parcel in) {
		super();
		this.articleId = in.readInt();
		this.employerId = in.readInt();
		this.title = in.readString();
		this.introText = in.readString();
		this.fullText = in.readString();
		this.articleType = in.readInt();
		// Dates travel as MySQL timestamp strings and are converted back here.
		this.created = DateUtil.parseFromMysqlTimestamp(in.readString());
		this.modified = DateUtil.parseFromMysqlTimestamp(in.readString());
		this.ordering = in.readInt();
		this.url = in.readString();
		this.published = in.readInt();
	}

	public Announcement() {
		super();
	}
	
	public Announcement(Context context) {
		super();
	}
	
	public Announcement(JSONObject json) {
		super();
		// Only the JSON constructor sets CLASS_URL. The other constructors leave the value
		// inherited from Models.
		this.CLASS_URL = "announcement/";
	
		// Missing integer keys become -1, except ordering, which defaults to 0.
		this.articleId = json.optInt("article_id", -1);
		this.employerId = json.optInt("employer_id", -1);
		this.title = json.optString("title", "");
		this.introText = json.optString("intro_text", "");
		this.fullText = json.optString("full_text", "");
		this.articleType = json.optInt("article_type", -1);
		
		
		// A JSON null is passed on as a Java null rather than the text that optString would give
		// for it.
		String strCreated = (json.isNull("created"))?null:json.optString("created");
		this.created = DateUtil.parseFromMysqlTimestamp(strCreated);
		
		String strModified = (json.isNull("modified"))?null:json.optString("modified");
		this.modified = DateUtil.parseFromMysqlTimestamp(strModified);
		this.ordering = json.optInt("ordering");
		this.url = json.optString("url", "");
		this.published = json.optInt("published", -1);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(articleId);
		dest.writeInt(employerId);
		dest.writeString(title);
		dest.writeString(introText);
		dest.writeString(fullText);
		dest.writeInt(articleType);
		dest.writeString(DateUtil.parseToMysqlTimestamp(created));
		dest.writeString(DateUtil.parseToMysqlTimestamp(modified));
		dest.writeInt(ordering);
		dest.writeString(url);
		dest.writeInt(published);
	}

	public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {
		public Announcement createFromParcel(Parcel source) {
			return new Announcement(source);
		}

		public Announcement[] newArray(int size) {
			return new Announcement[size];
		}
	};
	
	public static void getAnnouncementList(final Handler handler,final  String mode, Integer lastId, Integer limit, String keywords){
		// Null paging values fall back to 0 and QUERY_LIMIT. For example, getAnnouncementList(h,
		// "all", null, null, k) asks for last_id=0 and limit=10.
		if(lastId == null) lastId = 0;
		if(limit == null) limit = QUERY_LIMIT;
		// The keywords are concatenated exactly as given, so the caller must supply them already
		// encoded.
		String url = "https://jobportal.example/api2/announcement/get_announcement_list/"+mode+"?access_token="+Appconfig.AUTH_API_KEY+"&last_id="+lastId+"&limit="+limit+"&keywords="+keywords;
                
		new AsyncHttpConnection(handler).get(url);	 
	}
        
        /* Same as above, but URL-encodes the keywords first */
	public static void getAnnouncementList(final Handler handler,String keywords, final  String mode, Integer lastId, Integer limit){
                
		// Encodes the keywords before building the URL. If encoding throws, the raw keywords are
		// used.
		try {
                    keywords = URLEncoder.encode(keywords, "UTF-8"); 
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                
		if(lastId == null) lastId = 0;
		if(limit == null) limit = QUERY_LIMIT;
		String url = "https://jobportal.example/api2/announcement/get_announcement_list/"+mode+"?access_token="+Appconfig.AUTH_API_KEY+"&last_id="+lastId+"&limit="+limit+"&keywords="+keywords;
                // Only the part before the query string is logged, so the access token does not
                // appear in the log.
                Log.i("tab_announcement", "url = "+url.substring(0, url.indexOf("?")));
		new AsyncHttpConnection(handler).get(url);	 
	}
        
        /* Searches announcements by keywords */
    public static void searchAnnouncement(final Handler handler, String keyowrds, int limit, int lastId){
        
        try {
           keyowrds = URLEncoder.encode(keyowrds, "UTF-8"); 
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        }
        
        // This endpoint uses the parameter name lastID, not last_id, and the limit and lastId
        // primitives have no null fallback.
        String url = "https://jobportal.example/api2/announcement/get_search_annoucement/?access_token="+Appconfig.AUTH_API_KEY+"&keywords="+keyowrds+"&limit="+limit+"&lastID="+lastId;
        new AsyncHttpConnection(handler).get(url);
    }
}
