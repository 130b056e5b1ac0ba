/*
 * Holds one family-condition entry of a CV, with the same fields as a family member but keyed by
 * family_condition_id, along with the calls that fetch, replace and delete these entries. The
 * JSONObject constructor and toJSONObject use matching keys, so a parsed entry can be edited and
 * returned inside the JSONArray that updateFamilyCondition posts as one data field. Each request
 * sends the token from Appconfig.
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

public class CVFamilyCondition extends Models implements Parcelable {
    public int familyConditionId;
    public String relationship;
    public String name;
    public int age;
    public String education;
    public String occupation;

    public CVFamilyCondition(){

    }

    /**
     * A missing family_condition_id or age reads as 0 through optInt; missing text keys read as
     * empty strings through optString.
     */
    public CVFamilyCondition(JSONObject cv){
        familyConditionId=cv.optInt("family_condition_id");
        relationship=cv.optString("relationship");
        name=cv.optString("name")==null?"":cv.optString("name");
        age=cv.optInt("age");
        education=cv.optString("education")==null?"":cv.optString("education");
        occupation=cv.optString("occupation")==null?"":cv.optString("occupation");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * put drops a null field rather than sending it as null, e.g. a null occupation leaves the
     * occupation key out.
     */
    public JSONObject toJSONObject(){
        JSONObject cv=new JSONObject();
        try {
            cv.put("family_condition_id",familyConditionId);
            cv.put("relationship",relationship);
            cv.put("name",name);
            cv.put("age",age);
            cv.put("education",education);
            cv.put("occupation",occupation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cv;
    }

    public static void getFamilyCondition(Handler mHandler){
        String url="https://careers.example/api2/cv/get_family_condition/?access_token="+Appconfig.AUTH_API_KEY;
        (new AsyncHttpConnection(mHandler)).get(url);
    }

    /**
     * The whole array text goes in data, e.g. [{"family_condition_id":2,…},{…}] carries two
     * entries in one request.
     */
    public static void updateFamilyCondition(Handler mHandler, JSONArray cv){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", cv.toString()));
        String url="https://careers.example/api2/cv/update_family_condition/";
        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }

    /**
     * Posts the id as decimal text, e.g. 2 gives data=2.
     */
    public static void deleteFamilyCondition(Handler mHandler, int familyConditionId){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", ""+familyConditionId));
        String url="https://careers.example/api2/cv/delete_family_condition/";
        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }
}
