/*
 * Holds a CV's work-placement preferences and moves them between the server's JSON and the app.
 * The JSON constructor unpacks the nested place and type strings into checkbox flags. toJSONString
 * packs the scalar fields back into a JSON string. The two static methods build request URLs with
 * the shared Appconfig.AUTH_API_KEY and pass them, with the caller's Handler, to
 * AsyncHttpConnection. updateWorkSituated sends whatever toJSONString returns, so the server
 * receives the raw place and type strings, not the chk flags.
 */
package com.ixmevel.models;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CVWorkSituated extends Models implements Parcelable {
    public String place;
    public String type;
    public String availableStartDate;
    public String salary;
    public String expectedWelfare;
    public String requirePermmitOutJava;
    public String requirePermmitOutIndonesia;
    public String geographicalRestrictions;
    public String hobby;
    public String spendTimeActivity;
    public String strongPoint;
    public String weakPoint; 
    /**
     * Checkbox flags taken from keys "1" to "4" of the JSON object held in place; they stay null
     * when place does not parse.
     */
    public String chkOffice;
    public String chkLaboratory;
    public String chkStudio;
    public String chkField;
    /**
     * Flags taken from keys "1" and "2" of the JSON object held in type; they stay null when type
     * does not parse.
     */
    public String chkFullTime;
    public String chkPartTime;

	public CVWorkSituated(){
        
    }
    
    public CVWorkSituated(JSONObject json){
    	place                    = json.optString("place");
    	JSONObject json_place;
		try {
			// place holds a JSON object encoded as a string. For place = {"1":"1","3":"1"} this
			// gives chkOffice "1", chkLaboratory "", chkStudio "1" and chkField "", because
			// optString returns "" for a missing key. An empty or malformed string throws, the
			// exception is printed, and all four flags stay null.
			json_place = new JSONObject(place);
			chkOffice 		     	 = json_place.optString("1");
			chkLaboratory 		     = json_place.optString("2");
			chkStudio 		    	 = json_place.optString("3");
			chkField 		    	 = json_place.optString("4");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        type                     = json.optString("type");
        
        JSONObject json_type;
		try {
			// Same unpacking for type. A parse failure here is independent of one for place, so
			// either group of flags can be filled while the other stays null.
			json_type = new JSONObject(type);
			chkFullTime 		     	 = json_type.optString("1");
			chkPartTime 		     	 = json_type.optString("2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        // isNull yields Java null for a missing or JSON-null value, where optString would return a
        // string instead.
        availableStartDate       = json.isNull("available_start_date")? null : json.optString("available_start_date");
        salary                   = (json.optString("salary") == null) ? "" : json.optString("salary");
        expectedWelfare          = (json.optString("expected_welfare")==null) ? "" : json.optString("expected_welfare");
        requirePermmitOutJava 	 = json.isNull("require_permmit_out_java")? null : json.optString("require_permmit_out_java");
        requirePermmitOutIndonesia = json.isNull("require_permmit_out_indonesia")? null : json.optString("require_permmit_out_indonesia");
        geographicalRestrictions = (json.optString("geographical_restrictions")==null) ? "" : json.optString("geographical_restrictions");
        hobby                    = (json.optString("hobby")==null) ? "" : json.optString("hobby");
        spendTimeActivity        = (json.optString("spend_time_activity")==null) ? "" : json.optString("spend_time_activity");
        strongPoint              = (json.optString("strong_point")==null) ? "" : json.optString("strong_point");
        weakPoint                = (json.optString("weak_point")==null) ? "" : json.optString("weak_point"); 
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
	/**
	 * Writes only the scalar fields; the chk flags are not serialized, so a change to them must be
	 * mirrored in place or type before sending. A null field drops its key, because JSONObject.put
	 * with a null value removes the mapping.
	 */
	public String toJSONString() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("place", place);
			json.put("type", type);
			json.put("available_start_date", availableStartDate);
			json.put("salary", salary);
			json.put("expected_welfare", expectedWelfare);
			json.put("require_permmit_out_java", requirePermmitOutJava);
			json.put("require_permmit_out_indonesia", requirePermmitOutIndonesia);
			json.put("geographical_restrictions", geographicalRestrictions);
			json.put("hobby", hobby);
			json.put("spend_time_activity", spendTimeActivity);
			json.put("strong_point", strongPoint);
			json.put("weak_point", weakPoint);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
    
    public static void getWorkSituated(Handler handler) {
        String url = "https://careers.example/api2/cv/get_work_situated/?access_token="+Appconfig.AUTH_API_KEY;
        new AsyncHttpConnection(handler).get(url);    
    }
    
    /**
     * Posts two form pairs: access_token, and data holding the serialized fields from
     * toJSONString.
     */
    public static void updateWorkSituated(Handler handler, CVWorkSituated work_situated) {
    	ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
    	data.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
    	data.add(new BasicNameValuePair("data", work_situated.toJSONString()));
    	String url = "https://careers.example/api2/cv/update_work_situated/";
        AsyncHttpConnection ahc = new AsyncHttpConnection(handler);
        ahc.post(url, data);    	
    }


}
