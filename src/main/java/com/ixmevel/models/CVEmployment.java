/*
 * Models one job in a CV's employment history and the API calls that fetch, replace and delete
 * such entries. The JSON constructor normalizes server values, and toJSONObject rebuilds a record
 * for updateEmployment to post inside a JSONArray. deleteEmployment needs only the id. Nullable
 * fields stay null through the round-trip, so their keys are left out of the posted JSON.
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

public class CVEmployment extends Models implements Parcelable {
    public int employmentId;
    public String firmName;
    public String dateStart;
    public String dateEnd;
    public String position;
    public String responsibilities;
    public String salary;
    public String reasonMoved;
    public String others;
    public String lastPositionDesc;

    public CVEmployment(){

    }

    public CVEmployment(JSONObject cv){
        employmentId=cv.optInt("employment_id");
        firmName=cv.optString("firm_name")==null?"":cv.optString("firm_name");
        // isNull keeps a missing or JSON-null date as Java null rather than an empty string,
        // unlike the text fields around it.
        dateStart=cv.isNull("date_start")?null:cv.optString("date_start");
        dateEnd=cv.isNull("date_end")?null:cv.optString("date_end");
        position=cv.optString("position")==null?"":cv.optString("position");
        responsibilities=cv.optString("responsibilities")==null?"":cv.optString("responsibilities");
        // A salary of 0, sent as a number or as text, becomes empty because optString turns 0 into
        // "0", which matches; "5000" is kept as is.
        salary=cv.optString("salary").equals("0")?"":cv.optString("salary");
        reasonMoved=cv.optString("reason_moved")==null?"":cv.optString("reason_moved");
        others=cv.optString("others")==null?"":cv.optString("others");
        lastPositionDesc=cv.isNull("last_position_desc")?null:cv.optString("last_position_desc");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * put with a null value removes the key, so a null dateStart, dateEnd or lastPositionDesc is
     * absent from the result rather than sent as null.
     */
    public JSONObject toJSONObject(){
        JSONObject cv=new JSONObject();
        try {
            cv.put("employment_id",employmentId);
            cv.put("firm_name",firmName);
            cv.put("date_start",dateStart);
            cv.put("date_end",dateEnd);
            cv.put("position",position);
            cv.put("responsibilities",responsibilities);
            cv.put("salary",salary);
            cv.put("reason_moved",reasonMoved);
            cv.put("others",others);
            cv.put("last_position_desc",lastPositionDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cv;
    }

    public static void getEmployment(Handler mHandler){
        String url="https://careers.example/api2/cv/get_employment/?access_token="+Appconfig.AUTH_API_KEY;
        (new AsyncHttpConnection(mHandler)).get(url);
    }

    /**
     * The array is serialized once and posted as the data field together with the token.
     */
    public static void updateEmployment(Handler mHandler, JSONArray cv){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", cv.toString()));
        String url="https://careers.example/api2/cv/update_employment/";
        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }

    /**
     * The id is posted as decimal text in data, e.g. 5 becomes data=5.
     */
    public static void deleteEmployment(Handler mHandler, int id){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", ""+id));
        String url="https://careers.example/api2/cv/delete_employment/";
        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }
}
