/*
 * Represents one health accident entry with a numeric id, accident text and year, built from a
 * JSON object; getHealth requests the same health endpoint as CVHealth.
 */
package com.ixmevel.models;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;

import org.json.JSONObject;

public class CVHealthAccident extends Models implements Parcelable {
	public int healthAccidentsId, year;
	public String accident;
	
	public CVHealthAccident(){
		
	}

	public CVHealthAccident(JSONObject json) {

		// optInt returns 0 for a missing or non-numeric key, so an absent id or year reads as 0
		// rather than failing.
		healthAccidentsId = json.optInt("health_accidents_id");
		accident = json.optString("accident") == null ? "" : json.optString("accident");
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
