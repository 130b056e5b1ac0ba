/*
 * Carries a CV's interests, which the server stores as a JSON array encoded inside the single
 * "interest" string. The JSON constructor keeps that raw string and also unpacks its first five
 * elements into interest1 to interest5. toJSONString sends back only the raw string, so edits must
 * be made to interest itself before updateInterest posts it.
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

public class CVInterest extends Models implements Parcelable {
	public int interestId;
	public String interest, interest1, interest2, interest3, interest4,
			interest5;
	public JSONArray interestArray;

	public CVInterest() {

	}

	public CVInterest(JSONObject json) {
		// the interest field holds a JSON array encoded as a string
		interest = json.optString("interest");
		try {
			// Elements are read in order, so a shorter array fills the leading slots and stops:
			// with three elements, getString(3) throws, interest4 and interest5 stay null and the
			// exception is only printed. A string that is not an array fails at once and leaves
			// all five null.
			JSONArray interestJSONArray = new JSONArray(interest);
			interest1 = interestJSONArray.getString(0);
			interest2 = interestJSONArray.getString(1);
			interest3 = interestJSONArray.getString(2);
			interest4 = interestJSONArray.getString(3);
			interest5 = interestJSONArray.getString(4);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static void getInterest(Handler handler) {

		String url = "https://jobboard.example/api2/cv/get_interest/?access_token="
				+ Appconfig.AUTH_API_KEY;
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.get(url);

	}

	public String toJSONString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("interest", interest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Posts the access token and a data field holding {"interest":...}, with the array kept as a
	 * string nested inside that JSON.
	 */
	public static void updateInterest(Handler handler, CVInterest h) {
		ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		dataList.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
		dataList.add(new BasicNameValuePair("data", h.toJSONString()));
		String url = "https://jobboard.example/api2/cv/update_interest/";
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.post(url, dataList);
	}

}
