/*
 * Models one academic record from the user's CV and handles its server calls. The JSON constructor
 * and toJSONObject use the same snake_case keys, so a record read from the server can be edited
 * and sent back in the same shape. The static methods fetch, update or delete records through
 * AsyncHttpConnection and report to the caller's Handler. Each request carries the app's access
 * token.
 */
package com.ixmevel.models;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CVAcademic extends Models implements Parcelable{
	
	public int academicId;
	
	public String primaryAcademic;
	
	public String degree;
	
	public String status;
	
	public String university;
	
	public String faculty;
	
	/**
	 * The field and its key are spelled mayor; server payloads must use the same key.
	 */
	public String mayor;
	
	public String gpa;
	
	public String predicate;
	
	public String incomingYear;
	
	public String graduationYear;
	
	public String lastEducation;
	
	public String thesisTitle;
	
	public String thesisDesc;
	
	public CVAcademic() {
		super();
	}
	
	/**
	 * Every text field is read with optString, which gives an empty string for a missing key.
	 * academicId becomes 0 when absent.
	 */
	public CVAcademic(JSONObject json) {
		super();
		// Sets the inherited CLASS_URL for this model to the job_vacancy path.
		this.CLASS_URL = "job_vacancy/";
	
		academicId = json.optInt("academic_id");
		primaryAcademic = json.optString("primary_academic"); if(primaryAcademic == null) primaryAcademic = "";
		degree = json.optString("degree"); if(degree == null) degree = "";
		status = json.optString("status"); if(status == null) status = "";
		university = json.optString("university"); if(university == null) university = "";
		faculty = json.optString("faculty"); if(faculty == null) faculty = "";
		mayor = json.optString("mayor"); if(mayor == null) mayor = "";
		gpa = json.optString("gpa"); if(gpa == null) gpa = "";
		predicate = json.optString("predicate"); if(predicate == null) predicate = "";
		incomingYear = json.optString("incoming_year"); if(incomingYear == null) incomingYear = "";
		graduationYear = json.optString("graduation_year"); if(graduationYear == null) graduationYear = "";
		lastEducation = json.optString("last_education"); if(lastEducation == null) lastEducation = "";
		thesisTitle = json.optString("thesis_title"); if(thesisTitle == null) thesisTitle = "";
		thesisDesc = json.optString("thesis_desc"); if(thesisDesc == null) thesisDesc = "";
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	public static void getAcademic(final Handler handler){
		String url = "https://jobportal.example/api2/cv/get_academic/?access_token="+Appconfig.AUTH_API_KEY;
		// Logs only the path before the query string, so the token stays out of the log.
		Log.i("health URL", url.substring(0, url.indexOf("?")));
		new AsyncHttpConnection(handler).get(url);	 
	}
	
	/**
	 * Builds the object that updateAcademic expects as array elements. A JSONException is only
	 * printed, and the object built so far is returned.
	 */
	public JSONObject toJSONObject(){		
		JSONObject obj = new JSONObject();
		try {
			obj.put("academic_id", academicId);
			obj.put("primary_academic", primaryAcademic);
			obj.put("degree", degree);
			obj.put("status", status);
			obj.put("university", university);
			obj.put("faculty", faculty);
			obj.put("mayor", mayor);
			obj.put("gpa", gpa);
			obj.put("predicate", predicate);
			obj.put("incoming_year", incomingYear);
			obj.put("graduation_year", graduationYear);
			obj.put("last_education", lastEducation);
			obj.put("thesis_title", thesisTitle);
			obj.put("thesis_desc", thesisDesc);
                        
                        obj.put("primary_academic", primaryAcademic); 
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return obj;
	}
	
	/**
	 * The whole array is sent as one form field named data, as a JSON string. The server receives
	 * every record in a single POST.
	 */
	public static void updateAcademic(final Handler handler, JSONArray cv){
		final ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		dataList.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
		dataList.add(new BasicNameValuePair("data", cv.toString()));
		// The full record payload is written to the log.
		Log.i("dataList", "--> "+cv.toString());

		String url = "https://jobportal.example/api2/cv/update_academic/";
		Log.i("health UPDATE URL", url);
		new AsyncHttpConnection(handler).post(url, dataList);
	}
	
	/**
	 * The record id is posted as its decimal text, for example 42 becomes "42", in the data field.
	 */
	public static void deleteAcademic(final Handler handler, int academicId){
		final ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		dataList.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
		dataList.add(new BasicNameValuePair("data", ""+academicId));
		
		String url = "https://jobportal.example/api2/cv/delete_academic/";
		new AsyncHttpConnection(handler).post(url, dataList);
	}
	
}
