/*
 * Models one award entry of a CV and carries the API calls that read, replace and remove award
 * entries. The JSONObject constructor turns a server record into an object and toJSONObject turns
 * it back. updateAward posts a caller-built JSONArray of such records as text, and deleteAward
 * needs only the id. Each call attaches the access token from Appconfig.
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

public class CVAward extends Models implements Parcelable {
    public int awardId;
    public String from;
    public String year;

    public CVAward(){

    }

    /**
     * optInt gives 0 when award_id is missing or not numeric; year is kept as text, so a numeric
     * year is read as its digits in a string.
     */
    public CVAward(JSONObject cv){
        awardId=cv.optInt("award_id");
        from=cv.optString("from")==null?"":cv.optString("from");
        year=cv.optString("year")==null?"":cv.optString("year");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static void getAward(Handler mHandler){
        String url="https://careers.example/api2/cv/get_award/?access_token="+Appconfig.AUTH_API_KEY;
        (new AsyncHttpConnection(mHandler)).get(url);
    }

    public JSONObject toJSONObject(){
        JSONObject cv=new JSONObject();
        try {
            cv.put("award_id",awardId);
            cv.put("from",from);
            cv.put("year",year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cv;
    }

    /**
     * The whole array is sent as one data field, e.g. [{"award_id":3,"from":"Club","year":"…"}]
     * when the entries come from toJSONObject.
     */
    public static void updateAward(Handler mHandler, JSONArray cv){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", cv.toString()));
        String url="https://careers.example/api2/cv/update_award/";

        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }

    /**
     * The id travels as its decimal text in the data field, so 7 posts data=7.
     */
    public static void deleteAward(Handler mHandler, int id){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", ""+id));
        String url="https://careers.example/api2/cv/delete_award/";

        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }
}
