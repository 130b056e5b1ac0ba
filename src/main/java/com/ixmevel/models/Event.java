/*
 * Represents an event listing, built from JSON or from a Parcel, and fetches event lists by GET.
 * JSON dates come in two forms: date_from and date_to go through DateUtil.parseFromDateString,
 * while created and modified go through parseFromMysqlTimestamp. In a Parcel, all four Date fields
 * are written with parseToMysqlTimestamp and read back with parseFromMysqlTimestamp. writeToParcel
 * and the Parcel constructor must keep the same thirteen-value order.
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

public class Event extends Models implements Parcelable {
    public int eventId;
    public String title;
    public Date dateFrom;
    public Date dateTo;
    public String time;
    public String place;
    public String organizer;
    public String description;
    public String intro;
    public Date created;
    public Date modified;
    public int ordering;
    public String url;
    
    /**
     * Default page size that getEventList sends when limit is null.
     */
    public static final int QUERY_LIMIT = 10;
    
    public Event(){
        
    }
    
    /**
     * Each Date arrives as a MySQL timestamp string; the read order must match writeToParcel
     * exactly.
     */
    public Event(Parcel source){
        this.eventId            = source.readInt();
        this.title              = source.readString();
        this.dateFrom           = DateUtil.parseFromMysqlTimestamp(source.readString());
        this.dateTo             = DateUtil.parseFromMysqlTimestamp(source.readString());
        this.time               = source.readString();
        this.place              = source.readString();
        this.organizer          = source.readString();
        this.description        = source.readString();
        this.intro              = source.readString();
        this.created            = DateUtil.parseFromMysqlTimestamp(source.readString());
        this.modified           = DateUtil.parseFromMysqlTimestamp(source.readString());
        this.ordering           = source.readInt();
        this.url                = source.readString();
    }
    
    public Event(Context context){
    	
    }
    
    /**
     * event_id falls back to -1 and text fields fall back to "" when missing; also sets the
     * inherited CLASS_URL.
     */
    public Event(JSONObject json){
        CLASS_URL           = "articles/";
        eventId             = json.optInt("event_id",-1);
        title               = json.optString("title", "");
        time             	= json.optString("time", "");
        place				= json.optString("place","");
        description         = json.optString("description", "");
        intro               = json.optString("intro", "");
        organizer           = json.optString("organizer", "");
        // A missing or JSON-null date passes null to the parser instead of the string optString
        // would return.
        dateFrom            = DateUtil.parseFromDateString(!json.isNull("date_from")? json.optString("date_from") : null);
        dateTo            = DateUtil.parseFromDateString(!json.isNull("date_to")? json.optString("date_to") : null);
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
        out.writeInt(eventId);
        out.writeString(title);
        out.writeString(DateUtil.parseToMysqlTimestamp(dateFrom));
        out.writeString(DateUtil.parseToMysqlTimestamp(dateTo));
        out.writeString(time);
        out.writeString(place);
        out.writeString(organizer);
        out.writeString(description);
        out.writeString(intro);
        out.writeString(DateUtil.parseToMysqlTimestamp(created));
        out.writeString(DateUtil.parseToMysqlTimestamp(modified));
        out.writeInt(ordering);
        out.writeString(url);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
    
    /**
     * filter becomes a path segment. The argument order is (filter, limit, lastEventId), unlike
     * News.getNewsList. With limit null and lastEventId 30 the query ends &limit=10&offset=30; a
     * null lastEventId sends offset=0.
     */
    public static void getEventList(Handler handler, String filter, Integer limit, Integer lastEventId) {
        String url = "https://careers.example/api2/events/get_event_list/"+filter+"?access_token="+Appconfig.AUTH_API_KEY;
        url += "&limit="+((limit == null)? QUERY_LIMIT : limit);
        url += "&offset="+((lastEventId == null)? 0 : lastEventId);
        new AsyncHttpConnection(handler).get(url);    
    }
   
}
