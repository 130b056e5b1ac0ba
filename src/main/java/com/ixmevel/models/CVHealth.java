/*
 * Holds one CV's health section as flat string fields and moves it between the server's JSON and
 * the app. The JSON constructor reads each key into a field, toJSONString writes the same keys
 * back, and updateHealth posts that string with the access token, so a record fetched through
 * getHealth can be edited and sent back in the same shape. Matters, accidents and allergies each
 * come as two numbered slots, each slot with its own id, text and year or frequency.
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

public class CVHealth extends Models implements Parcelable {
	/**
	 * All fields are Strings, even height, weight and years, so values travel to and from the
	 * server as text with no parsing or range checks.
	 */
	public String height, weight;
	public String anyDrugsTaken, capableOutdoorWork;
	public String psychologyTestYear, psychologyTestPlace, psychologyTestFor;
	/**
	 * Slots numbered 1 and 2 mirror keys ending in 1 and 2; a third matter, accident or allergy
	 * has no field here.
	 */
	public String matter1, yearMatter1, healthMattersId1, matter2, yearMatter2, healthMattersId2,
	 healthAccidentsId1, accident1, yearAccident1, healthAccidentsId2, accident2, yearAccident2,
	 healthAlergicId1, alergic1, frequence1, healthAlergicId2, alergic2, frequence2;

	
	/**
	 * Only the six slot ids start as empty strings; every other field stays null until assigned,
	 * and toJSONString then leaves those keys out.
	 */
	public CVHealth(){
		
		healthMattersId1 = "";
		healthMattersId2 = "";
		healthAccidentsId1 = "";
		healthAccidentsId2 = "";
		healthAlergicId1 = "";
		healthAlergicId2 = "";
	}

	public CVHealth(JSONObject json) {

		// optString gives an empty string for a missing key, so every field is non-null after this
		// constructor.
		height = json.optString("height") == null ? "" : json
				.optString("height");
		weight = json.optString("weight") == null ? "" : json
				.optString("weight");
		anyDrugsTaken  = json.optString("any_drugs_taken") == null ? "" : json
				.optString("any_drugs_taken");
		capableOutdoorWork = json.optString("capable_outdoor_work") == null ? "" : json
				.optString("capable_outdoor_work");
		psychologyTestYear = json.optString("psychology_test_year") == null ? "": json.optString("psychology_test_year");
		psychologyTestPlace = json.optString("psychology_test_place") == null ? "": json.optString("psychology_test_place");
		psychologyTestFor = json.optString("psychology_test_for") == null ? "": json.optString("psychology_test_for");
		
		healthMattersId1 = json.optString("health_matters_id1") == null ? "": json.optString("health_matters_id1");
		matter1 = json.optString("matter1") == null ? "" : json.optString("matter1");
		yearMatter1 = json.optString("year_matter1") == null ? "": json.optString("year_matter1");

		healthMattersId2 = json.optString("health_matters_id2") == null ? "": json.optString("health_matters_id2");
		matter2 = json.optString("matter2") == null ? "" : json.optString("matter2");
		yearMatter2 = json.optString("year_matter2") == null ? "": json.optString("year_matter2");
		
		healthAccidentsId1 = json.optString("health_accidents_id1") == null ? "": json.optString("health_accidents_id1");
		accident1 = json.optString("accident1") == null ? "" : json.optString("accident1");
		yearAccident1 = json.optString("year_accident1") == null ? "": json.optString("year_accident1");
				
		healthAccidentsId2 = json.optString("health_accidents_id2") == null ? "": json.optString("health_accidents_id2");
		accident2 = json.optString("accident2") == null ? "" : json.optString("accident2");
		yearAccident2 = json.optString("year_accident2") == null ? "": json.optString("year_accident2");
		
		healthAlergicId1 = json.optString("health_alergic_id1") == null ? "": json.optString("health_alergic_id1");
		alergic1 = json.optString("alergic1") == null ? "" : json.optString("alergic1");
		frequence1 = json.optString("frequence1") == null ? "" : json.optString("frequence1");
		
		healthAlergicId2 = json.optString("health_alergic_id2") == null ? "": json.optString("health_alergic_id2");
		alergic2 = json.optString("alergic2") == null ? "" : json.optString("alergic2");
		frequence2 = json.optString("frequence2") == null ? "" : json.optString("frequence2");

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * Writes the fields under the same keys the JSON constructor reads, so a parsed response
	 * serialises back into the same shape. A field still null is dropped, because put with a null
	 * value removes the key: a fresh instance with only height set yields height plus the six
	 * empty ids. If put throws, the keys written so far are still returned as text.
	 */
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("height", height);
			obj.put("weight", weight);
			obj.put("any_drugs_taken", anyDrugsTaken);
			obj.put("capable_outdoor_work", capableOutdoorWork);
			obj.put("psychology_test_year", psychologyTestYear);
			obj.put("psychology_test_place", psychologyTestPlace);
			obj.put("psychology_test_for", psychologyTestFor);
			
			obj.put("health_matters_id1", healthMattersId1);
			obj.put("matter1", matter1);
			obj.put("year_matter1", yearMatter1);
			
			obj.put("health_matters_id2", healthMattersId2);
			obj.put("matter2", matter2);
			obj.put("year_matter2", yearMatter2);
			
			obj.put("health_accidents_id1", healthAccidentsId1);
			obj.put("accident1", accident1);
			obj.put("year_accident1", yearAccident1);
			
			obj.put("health_accidents_id2", healthAccidentsId2);
			obj.put("accident2", accident2);
			obj.put("year_accident2", yearAccident2);
			
			obj.put("health_alergic_id1", healthAlergicId1);
			obj.put("alergic1", alergic1);
			obj.put("frequence1", frequence1);
			
			obj.put("health_alergic_id2", healthAlergicId2);
			obj.put("alergic2", alergic2);
			obj.put("frequence2", frequence2);
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	/**
	 * Builds a GET whose query carries the app's access token and hands it to a new connection
	 * bound to the handler; nothing is returned, so the handler is the only way the outcome
	 * reaches the caller.
	 */
	public static void getHealth(Handler handler) {

		String url = "https://jobboard.example/api2/cv/get_health/?access_token=" + Appconfig.AUTH_API_KEY;
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.get(url);
		
	}
	/**
	 * Sends the whole section as one form post with two fields, access_token and data, where data
	 * is toJSONString's output, for example {"height":"170","weight":"65",...}.
	 */
	public static void updateHealth(Handler handler, CVHealth h) {
		ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		dataList.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
		dataList.add(new BasicNameValuePair("data", h.toJSONString()));
		String url = "https://jobboard.example/api2/cv/update_health/";
		AsyncHttpConnection conn = new AsyncHttpConnection(handler);
		conn.post(url, dataList);

	
	}


	
}
