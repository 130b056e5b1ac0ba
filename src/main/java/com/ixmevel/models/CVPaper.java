/*
 * Models one published paper on a CV with an int id and text title, year and publication. Like
 * organization entries, papers are read singly from JSON but saved in bulk: toJSONObject per
 * paper, gathered into a JSONArray for updatePaper, while deletePaper sends just an id.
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

public class CVPaper extends Models implements Parcelable {
	public int paperId;
	public String title, year, published;

	public CVPaper(){
		
	}

	public CVPaper(JSONObject json) {

		// paper_id falls back to 0 when absent; year is a String here, unlike the int years of the
		// health entries, so whatever text the server returns is kept as is.
		paperId = json.optInt("paper_id");
		title = json.optString("title") == null ? "" : json
				.optString("title");
		year = json.optString("year") == null ? "" : json
				.optString("year");
		published = json.optString("published") == null ? "" : json
				.optString("published");


	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static void getPaper(Handler handler){

		String url = "https://jobboard.example/api2/cv/get_paper/?access_token=" + Appconfig.AUTH_API_KEY;
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.get(url);
	}
	
	/**
	 * Keys match the constructor's, so a parsed paper round-trips; a null title, year or published
	 * is dropped from the object by put.
	 */
	public JSONObject toJSONObject(){
		JSONObject object = new JSONObject();
		try {
			object.put("paper_id", paperId);
			object.put("title", title);
			object.put("year", year);
			object.put("published", published);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;		
		
	}
	public static void updatePaper(Handler handler, JSONArray object) {
		ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		dataList.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
		dataList.add(new BasicNameValuePair("data", object.toString()));
		String url = "https://jobboard.example/api2/cv/update_paper/";
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.post(url, dataList);		
	}
	
	/**
	 * The id goes out as its decimal text, so 42 is posted as data=42.
	 */
	public static void deletePaper(Handler handler, int id) {
		ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		dataList.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
		dataList.add(new BasicNameValuePair("data", id+""));
		String url = "https://jobboard.example/api2/cv/delete_paper/";
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.post(url, dataList);		
	}
	

	
}
