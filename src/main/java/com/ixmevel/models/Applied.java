/*
 * Models one job application the user has made and moves it between components as a Parcelable.
 * Instances come from a JSON object with snake_case keys, or from a Parcel written by
 * writeToParcel. getAppliedList builds a paged request URL and passes it to AsyncHttpConnection,
 * which reports to the given Handler.
 */
package com.ixmevel.models;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;
import com.ixmevel.helpers.DateUtil;

import java.util.Date;

import org.json.JSONObject;

public class Applied extends Models implements Parcelable{

	public static final int QUERY_LIMIT = 10; 
	
	public int id;
	
	public int vacancyId;

	public int employerId;
	
	/**
	 * The Gson annotation maps company_name. The JSON constructor also reads that key by hand.
	 */
	@SerializedName("company_name")
	public String employerName;
	
	public int jobseekerId;
	
	public Date date;
	
	public int coverLetterId;
	
	public String jobPosition;
	
	public int applicantsNum;
	
	public String expiryDate;
	
	public int isInternship;
	
	public String lookingFor;
	
	
	/**
	 * The read order must match writeToParcel field for field. employerName and isInternship are
	 * not part of the parcel, so they come out as null and 0.
	 */
	public Applied(Parcel in) {
		super();
		id = in.readInt();
		vacancyId = in.readInt();
		employerId = in.readInt();
		jobseekerId = in.readInt();
		// The date travels as a string from DateUtil.parseToDateString and is parsed back with the
		// matching helper.
		date = DateUtil.parseFromDateString(in.readString());
		coverLetterId = in.readInt();
		jobPosition = in.readString();
		applicantsNum = in.readInt();
		expiryDate = in.readString();
		lookingFor = in.readString();
	}
	
	public Applied() {
		super();
	}
	
	public Applied(Context context) {
		super();
	}
	
	public Applied(JSONObject json) {
		super();
		this.CLASS_URL = "applied/";
	
		// optInt yields 0 and optString yields an empty string for missing keys, so absent values
		// never throw here. isInternship is not read from JSON and stays 0.
		id = json.optInt("id");
		vacancyId = json.optInt("vacancy_id");
		employerId = json.optInt("employer_id");
		employerName = json.optString("company_name");
		jobseekerId = json.optInt("jobseeker_id");
		date = DateUtil.parseFromDateString(json.optString("date"));
		coverLetterId = json.optInt("cover_letter_id");
		jobPosition = json.optString("job_position");
		applicantsNum = json.optInt("applicants_num");
		expiryDate = json.optString("expiry_date");
		lookingFor = json.optString("looking_for");
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(id);
		dest.writeInt(vacancyId);
		dest.writeInt(employerId);
		dest.writeInt(jobseekerId);
		dest.writeString(DateUtil.parseToDateString(date));
		dest.writeInt(coverLetterId);
		dest.writeString(jobPosition);
		dest.writeInt(applicantsNum);
		dest.writeString(expiryDate);
		dest.writeString(lookingFor);
	}

	public static final Parcelable.Creator<Applied> CREATOR = new Parcelable.Creator<Applied>() {
		public Applied createFromParcel(Parcel source) {
			return new Applied(source);
		}

		public Applied[] newArray(int size) {
			return new Applied[size];
		}
	};

	
	public static void getAppliedList(final Handler handler,final  String mode, Integer lastId, Integer limit){
		// Null paging values become last_id=0 and limit=QUERY_LIMIT (10).
		if(lastId == null) lastId = 0;
		if(limit == null) limit = QUERY_LIMIT;
		
		String url = "https://jobportal.example/api2/job_vacancy/get_applied_list/"+mode+"?access_token="+Appconfig.AUTH_API_KEY+"&last_id="+lastId+"&limit="+limit;
		// Logs only the path before the query string, keeping the access token out of the log.
		Log.i("applied", "." + url.substring(0, url.indexOf("?")));
		
		new AsyncHttpConnection(handler).get(url);	 
	}
	
}
