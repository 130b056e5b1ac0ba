/*
 * Models one family member on a CV and the API calls that fetch the family list, replace it and
 * delete a member. Records arrive as JSON and become objects through the JSONObject constructor.
 * toJSONObject converts them back under the same keys, so a caller can gather them into the
 * JSONArray that updateFamilyList posts. deleteFamilyList sends just one familyId.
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

public class CVFamily extends Models implements Parcelable {
    public int familyId;
    public String relationship;
    public String name;
    public int age;
    public String education;
    public String occupation;

    public CVFamily(){

    }

    /**
     * optInt yields 0 for a missing or non-numeric family_id or age, and optString yields an empty
     * string for any missing text key, relationship included.
     */
    public CVFamily(JSONObject cv){
        familyId=cv.optInt("family_id");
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
     * The keys match those the constructor reads, e.g.
     * {"family_id":4,"relationship":"Father","age":60,…}, so a parsed record goes back under the
     * same names.
     */
    public JSONObject toJSONObject(){
        JSONObject cv=new JSONObject();
        try {
            cv.put("family_id",familyId);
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

    public static void getFamilyList(Handler mHandler){
        String url="https://careers.example/api2/cv/get_family_list/?access_token="+Appconfig.AUTH_API_KEY;
        (new AsyncHttpConnection(mHandler)).get(url);
    }

    public static void updateFamilyList(Handler mHandler, JSONArray cv){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", cv.toString()));
        String url="https://careers.example/api2/cv/update_family_list/";
        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }

    /**
     * The familyId is posted as decimal text in the data field, e.g. 4 gives data=4.
     */
    public static void deleteFamilyList(Handler mHandler, int familyId){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", ""+familyId));
        String url="https://careers.example/api2/cv/delete_family_list/";
        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }
}
