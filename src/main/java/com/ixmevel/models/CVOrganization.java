/*
 * Models one organization entry on a CV and the calls that fetch, save and delete such entries.
 * Entries are parsed one at a time from JSON, but saving is done as a batch: callers turn each
 * entry into a JSONObject with toJSONObject, collect them into a JSONArray and pass it to
 * updateOrganization, which posts the array text with the access token. Deletion sends only the
 * numeric id.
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

public class CVOrganization extends Models implements Parcelable {
	public int organizationId;
	public String name, periode, position, responsibilities;

	public CVOrganization(){
		
	}

	public CVOrganization(JSONObject json) {

		// The display name comes from "organization_name", not "name"; a missing organization_id
		// reads as 0.
		organizationId = json.optInt("organization_id");
		name = json.optString("organization_name") == null ? "" : json
				.optString("organization_name");
		periode = json.optString("periode") == null ? "" : json
				.optString("periode");
		position = json.optString("position") == null ? "" : json
				.optString("position");
		responsibilities = json.optString("responsibilities") == null ? "" : json
				.optString("responsibilities");

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static void getOrganization(Handler handler){

		String url = "https://jobboard.example/api2/cv/get_organization/?access_token=" + Appconfig.AUTH_API_KEY;
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.get(url);
	}
	
	/**
	 * Uses the same keys as the JSON constructor, including organization_id, so an entry parsed
	 * from the server is written back under its id, while a new entry left at 0 sends 0.
	 */
	public JSONObject toJSONObject(){
		JSONObject object = new JSONObject();
		try {
			object.put("organization_id", organizationId);
			object.put("organization_name", name);
			object.put("periode", periode);
			object.put("position", position);
			object.put("responsibilities", responsibilities);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;		
		
	}
	public static void updateOrganization(Handler handler, JSONArray object) {
		ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		dataList.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
		dataList.add(new BasicNameValuePair("data", object.toString()));
		String url = "https://jobboard.example/api2/cv/update_organization/";
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.post(url, dataList);		
	}
	/**
	 * The id is sent as plain text in the data field, so 7 becomes data=7 rather than a JSON
	 * object.
	 */
	public static void deleteOrganization(Handler handler, int organizationId) {
		ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		dataList.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
		dataList.add(new BasicNameValuePair("data", organizationId+""));
		String url = "https://jobboard.example/api2/cv/delete_organization/";
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.post(url, dataList);		
	}
	

	
}
