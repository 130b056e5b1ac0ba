/*
 * Represents a company entry from the job-vacancy API and rebuilds it from JSON or from a Parcel.
 * The JSON constructor maps server keys onto public fields, with vacancy0 to vacancy2 becoming
 * jobPosition1 to jobPosition3. writeToParcel and the Parcel constructor must write and read the
 * same ten values in the same order for CREATOR to restore an instance. The static methods only
 * build GET URLs that carry the shared Appconfig.AUTH_API_KEY and pass them, with the caller's
 * Handler, to AsyncHttpConnection.
 */
package com.ixmevel.models;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;
import com.ixmevel.helpers.TextUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Company extends Models implements Parcelable {
    public int companyId;
    public String companyName;
    public String companyLogo;
    public int countVacancy;
    public String lastVacancy;
    public String lookingFor;
    public String jobPosition1;
    public String jobPosition2;
    public String jobPosition3;
    public int isTitianKarir;

    
    /**
     * Page-size constant; getCompanyList takes its limit from the caller, not from this value.
     */
    public static final int QUERY_LIMIT = 10;
    
    public Company(){
        
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    public Company(Parcel source){
        this.companyId          = source.readInt();
        this.companyName        = source.readString();
        this.companyLogo        = source.readString();
        this.countVacancy       = source.readInt();
        this.lastVacancy        = source.readString();
        this.lookingFor         = source.readString();
        this.jobPosition1       = source.readString();
        this.jobPosition2       = source.readString();
        this.jobPosition3       = source.readString();        
        this.isTitianKarir		= source.readInt();        
    }
    
    public Company(Context context){
    	
    }

    /**
     * optInt gives 0 for a missing numeric key and optString gives "" for a missing text key. Also
     * sets the inherited CLASS_URL.
     */
    public Company(JSONObject json){
        CLASS_URL               = "job_vacancy/";
        companyId               = json.optInt("company_id");
        companyName             = json.optString("company_name");
        companyLogo             = json.optString("company_logo");
        countVacancy            = json.optInt("count_vacancy");
        lastVacancy             = json.optString("last_vacancy");
        lookingFor              = json.optString("looking_for");
        jobPosition1            = json.optString("vacancy0");
        jobPosition2            = json.optString("vacancy1");
        jobPosition3            = json.optString("vacancy2");
        isTitianKarir			= json.optInt("is_titian_karir");
    }

     
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(companyId);
        out.writeString(companyName);
        out.writeString(companyLogo);
        out.writeInt(countVacancy);
        out.writeString(lastVacancy);
        out.writeString(lookingFor);
        out.writeString(jobPosition1);
        out.writeString(jobPosition2);
        out.writeString(jobPosition3);
        out.writeInt(isTitianKarir);
    }

    public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
        public Company createFromParcel(Parcel source) {
            return new Company(source);
        }

        public Company[] newArray(int size) {
            return new Company[size];
        }
    };
    
    /**
     * Builds
     * .../get_company_list/{limit}[/{offset}]?access_token=...&company_id=...[&keywords=...]. For
     * limit 10, offset 20, companyId null and keywords "", the URL ends
     * 10/20?access_token=...&company_id=0. keywords must be non-null; pass "" to leave it out.
     */
    public static void getCompanyList(Handler handler,int limit,int offset,String filterArchive,Integer companyId,String keywords) {  
        String paging_part = "";
        // A negative offset drops the offset path segment, so limit 10 with offset -1 gives
        // .../get_company_list/10?access_token=...
        paging_part = (offset < 0) ? "" : "/"+offset;

        String date = null;
        if(0 != 0)
			try {
				date =  "&date="+URLEncoder.encode(date,"ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

        // A null companyId is sent as 0 rather than left out.
        String c_company_id = "&company_id="+ ((companyId == null) ? 0 : companyId);
        
        String c_keywords = "";
        // Only non-empty keywords are added, passed through TextUtil.URLencode before being
        // appended; the comparison ignores case but only matches "".
        if(!keywords.equalsIgnoreCase(""))
        	c_keywords = "&keywords="+TextUtil.URLencode(keywords);
        
        String url = "https://careers.example/api2/job_vacancy/get_company_list/"+limit+ paging_part+"?access_token="+Appconfig.AUTH_API_KEY+c_company_id+c_keywords;
        new AsyncHttpConnection(handler).get(url);    
    }
    
    /**
     * Appends the token and the id as query parameters on a plain GET; the same pattern serves
     * getJobsOffered below.
     */
    public static void getCompanylogo(Handler handler,int companyId) {  
    	String url = "https://careers.example/api2/job_vacancy/get_company_logo/";
    	url += "?access_token="+Appconfig.AUTH_API_KEY;
        url += "&compay_id="+companyId;
        new AsyncHttpConnection(handler).get(url);
    }

    public static void getJobsOffered(Handler handler,int companyID) {  
    	String url = "https://careers.example/api2/job_vacancy/get_jobs_offered/";
    	url += "?access_token="+Appconfig.AUTH_API_KEY;
        url += "&company_id="+companyID;
        new AsyncHttpConnection(handler).get(url);
    }
}
