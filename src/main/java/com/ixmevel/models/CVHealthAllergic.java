/*
 * Represents one allergy entry with a numeric id, allergy text and frequency read from JSON, and
 * offers the same health fetch as the other health classes.
 */
package com.ixmevel.models;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;

import org.json.JSONObject;

public class CVHealthAllergic extends Models implements Parcelable {
	public int healthAllergicId;
	public String allergic, frequence;

	
	public CVHealthAllergic(){
		
	}

	public CVHealthAllergic(JSONObject json) {

		// Reads keys spelled with "allergic", not the "alergic" spelling CVHealth uses, so the two
		// classes do not read each other's keys; a missing id reads as 0.
		healthAllergicId = json.optInt("health_allergic_id");
		allergic = json.optString("allergic") == null ? "" : json.optString("allergic");
		// frequence is kept as free text, with a missing key giving an empty string.
		frequence = json.optString("frequence") == null ? "" : json.optString("frequence");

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
