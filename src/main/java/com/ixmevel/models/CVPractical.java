/*
 * Models one practical activity entry on a CV with an int id, activity text and a text year.
 * Entries are parsed singly, saved through updatePractical as a JSONArray built from each
 * toJSONObject, and removed by id through deletePractical, each call posting the access token
 * alongside a data field.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CVPractical extends Models implements Parcelable {
	public int practicalId;
	public String activity, year;

	public CVPractical(){
		
	}

	public CVPractical(JSONObject json) {

		// A missing practical_id reads as 0 and missing text keys as empty strings.
		practicalId = json.optInt("practical_id");
		activity = json.optString("activity") == null ? "" : json
				.optString("activity");
		year = json.optString("year") == null ? "" : json
				.optString("year");


	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static void getPractical(Handler handler){

		String url = "https://jobboard.example/api2/cv/get_practical/?access_token=" + Appconfig.AUTH_API_KEY;
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.get(url);
	}
	
	/**
	 * A null activity or year drops out of the object because put removes a key given null;
	 * practical_id, being an int, is always written.
	 */
	public JSONObject toJSONObject(){
		JSONObject object = new JSONObject();
		try {
			object.put("practical_id", practicalId);
			object.put("activity", activity);
			object.put("year", year);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;		
		
	}
	/**
	 * The whole array is sent as one data string, such as
	 * [{"practical_id":3,"activity":"...","year":"..."}].
	 */
	public static void updatePractical(Handler handler, JSONArray object) {
		ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		dataList.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
		dataList.add(new BasicNameValuePair("data", object.toString()));
		String url = "https://jobboard.example/api2/cv/update_practical/";
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.post(url, dataList);		
	}
	
	/**
	 * data carries only the id as text.
	 */
	public static void deletePractical(Handler handler, int id) {
		ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		dataList.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
		dataList.add(new BasicNameValuePair("data", id+""));
		String url = "https://jobboard.example/api2/cv/delete_practical/";
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.post(url, dataList);		
	}
	

	
}
