/*
 * Holds where a CV owner lives plus free-text details, mapped to the live_place and details keys.
 * getLiveStatusDetail fetches the record, and updateLiveStatus posts toJSONString's output with
 * the access token, so fields read by the JSON constructor go back under the same names.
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

public class CVLiveStatus extends Models implements Parcelable {
	public String livePlace, details;


	public CVLiveStatus(){
		
	}

	public CVLiveStatus(JSONObject json) {

		// A missing key becomes an empty string, so both fields are non-null after parsing.
		livePlace = json.optString("live_place") == null ? "" : json
				.optString("live_place");
		details = json.optString("details") == null ? "" : json
				.optString("details");

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * Null fields are left out, since put with a null value removes the key; an instance from the
	 * no-argument constructor serialises to {}.
	 */
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("live_place", livePlace);
			obj.put("details", details);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	public static void getLiveStatusDetail(Handler handler) {

		String url = "https://jobboard.example/api2/cv/get_live_status_detail/?access_token=" + Appconfig.AUTH_API_KEY;
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.get(url);
		
	}
	public static void updateLiveStatus(Handler handler, CVLiveStatus sp) {
		ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		dataList.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
		dataList.add(new BasicNameValuePair("data", sp.toJSONString()));
		String url = "https://jobboard.example/api2/cv/update_live_status/";
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.post(url, dataList);
	
	}

	
}
