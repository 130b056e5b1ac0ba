/*
 * Represents a news article, built from JSON or from a Parcel, and fetches news lists and the
 * about-us page by GET with the shared Appconfig.AUTH_API_KEY. The created and modified dates use
 * DateUtil's MySQL timestamp form both in JSON and in the Parcel. writeToParcel and the Parcel
 * constructor must keep the same eight-value order. imageFile is not filled by any constructor.
 */
package com.ixmevel.models;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;
import com.ixmevel.helpers.DateUtil;

import java.util.Date;

import org.json.JSONObject;

public class News extends Models implements Parcelable {
    public int articleId;
    public String title;
    public String introText;
    public String fullText;
    public String imageFile;
    public Date created;
    public Date modified;
    public int ordering;
    public String url;
    
    /**
     * Default page size that getNewsList sends when limit is null.
     */
    public static final int QUERY_LIMIT = 10;
    
    public News(){
        
    }
    
    /**
     * Reads in writeToParcel's order: id, title, intro, full text, created, modified, ordering,
     * url.
     */
    public News(Parcel source){
        this.articleId          = source.readInt();
        this.title              = source.readString();
        this.introText          = source.readString();
        this.fullText           = source.readString();
        this.created            = DateUtil.parseFromMysqlTimestamp(source.readString());
        this.modified           = DateUtil.parseFromMysqlTimestamp(source.readString());
        this.ordering           = source.readInt();
        this.url                = source.readString();
    }
    
    public News(Context context){
    	
    }
    
    /**
     * article_id falls back to -1 and text fields fall back to "" when missing; also sets the
     * inherited CLASS_URL.
     */
    public News(JSONObject json){
        CLASS_URL           = "articles/";
        articleId           = json.optInt("article_id",-1);
        title               = json.optString("title", "");
        introText           = json.optString("intro_text", "");
        fullText            = json.optString("full_text", "");
        // A missing or JSON-null date passes null to the parser instead of a string.
        created             = DateUtil.parseFromMysqlTimestamp(!json.isNull("created")? json.optString("created") : null);
        modified            = DateUtil.parseFromMysqlTimestamp(!json.isNull("modified")? json.optString("modified") : null);
        ordering            = json.optInt("ordering");
        url                 = json.optString("url", "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(articleId);
        out.writeString(title);
        out.writeString(introText);
        out.writeString(fullText);
        out.writeString(DateUtil.parseToMysqlTimestamp(created));
        out.writeString(DateUtil.parseToMysqlTimestamp(modified));
        out.writeInt(ordering);
        out.writeString(url);
    }

    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        public News[] newArray(int size) {
            return new News[size];
        }
    };
    
    /**
     * The argument order is (filter, lastArticleId, limit), the reverse of the last two in
     * Event.getEventList. With both null the query ends &last_id=0&limit=10; lastArticleId 57 with
     * limit 5 gives &last_id=57&limit=5.
     */
    public static void getNewsList(Handler handler, String filter, Integer lastArticleId, Integer limit) {
        String url = "https://careers.example/api2/articles/get_news_list/"+filter+"?access_token="+Appconfig.AUTH_API_KEY;
        url += "&last_id="+((lastArticleId == null)? 0 : lastArticleId);
        url += "&limit="+((limit == null)? QUERY_LIMIT : limit);
        new AsyncHttpConnection(handler).get(url);    
    }

    /**
     * Takes no paging or filter; the token is the only query parameter.
     */
    public static void getAboutUs(Handler handler) {
        String url = "https://careers.example/api2/articles/get_about_us/?access_token="+Appconfig.AUTH_API_KEY;
        new AsyncHttpConnection(handler).get(url);    
    }
    
}
