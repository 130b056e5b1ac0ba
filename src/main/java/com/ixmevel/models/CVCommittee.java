/*
 * Represents one committee entry of a CV and wraps the remote calls that fetch, replace and delete
 * these entries. The JSON constructor and toJSONObject map between the fields and the committe_id,
 * committe and year keys, so both must keep the same key spelling for a record to round-trip.
 * getCommittee issues a GET with the access token, while updateCommittee and deleteCommittee post
 * the token alongside a data field.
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

public class CVCommittee extends Models implements Parcelable {
    public int committeeId;
    public String committee;
    public int year;

    public CVCommittee(){

    }

    /**
     * Unlike the award model, year is read with optInt, so a missing or non-numeric year becomes 0
     * and is later written back as 0.
     */
    public CVCommittee(JSONObject cv){
        committeeId=cv.optInt("committe_id");
        committee=cv.optString("committe")==null?"":cv.optString("committe");
        year=cv.optInt("year");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public JSONObject toJSONObject(){
        JSONObject cv=new JSONObject();
        try {
            cv.put("committe_id",committeeId);
            cv.put("committe",committee);
            cv.put("year",year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cv;
    }

    public static void getCommittee(Handler mHandler){
        String url="https://careers.example/api2/cv/get_committee/?access_token="+Appconfig.AUTH_API_KEY;
        (new AsyncHttpConnection(mHandler)).get(url);
    }


    //update committee
    public static void updateCommittee(Handler mHandler, JSONArray cv){
        // The whole array becomes one data string, e.g. two entries built by toJSONObject post as
        // [{…},{…}] in a single request.
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", cv.toString()));
        String url="https://careers.example/api2/cv/update_committee/";

        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }

    //delete committee
    public static void deleteCommittee(Handler mHandler, int id){
        // Posts the id as decimal text, e.g. 12 becomes data=12.
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", ""+id));
        String url="https://careers.example/api2/cv/delete_committee/";

        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }
}
