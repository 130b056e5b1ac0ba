/*
 * Parses a single health matter from JSON into an int id, text and int year, and can request the
 * health section through a handler-bound GET.
 */
package com.ixmevel.models;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;

import org.json.JSONObject;

/**
 * One health matter entry: the matter and its year.
 */
public class CVHealthMatter extends Models implements Parcelable {
	public int healthMattersId, year;
	public String matter;

	
	public CVHealthMatter(){
		
	}

	public CVHealthMatter(JSONObject json) {

		// A missing id or year reads as 0 from optInt, so 0 cannot tell an absent year from a
		// stored zero; matter falls back to an empty string.
		healthMattersId = json.optInt("health_matters_id");
		matter = json.optString("matter") == null ? "" : json.optString("matter");
		year = json.optInt("year");

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

	public static void getHealth(Handler handler) {

		String url = "https://jobboard.example/api2/cv/get_health/?access_token=" + Appconfig.AUTH_API_KEY;
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.get(url);
		
	
	}
	
	

	
}
