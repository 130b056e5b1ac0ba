/*
 * Represents one scholarship entry of a CV, with an id, a from field and a year kept as text, and
 * wraps the remote calls that fetch, replace and delete such entries. toJSONObject writes the same
 * keys the JSON constructor reads, so entries can be parsed, edited and collected into the
 * JSONArray posted by updateScholarship. The static methods return nothing; results reach the
 * caller through the Handler they pass to AsyncHttpConnection.
 */
package com.ixmevel.models;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CVScholarship extends Models implements Parcelable {

    /*
     * list.append({'scholarship_id': item[0], 'from': item[1],'year': item[2]});
     */
    public int scholarshipId;
    /**
     * year is a string here, unlike in CVTraining and CVToefl, so toJSONObject sends it back
     * quoted, e.g. "2015".
     */
    public String from, year;

    /**
     * Missing keys yield 0 for the id and "" for the strings, so a parsed entry never holds null
     * text.
     */
    public CVScholarship(JSONObject jo) {
        scholarshipId = jo.optInt("scholarship_id");
        from = (jo.optString("from") == null) ? "" : jo.optString("from");
        year = (jo.optString("year") == null) ? "" : jo.optString("year");
    }

    public CVScholarship() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static void getScholarship(Handler h) {
        String url = "https://careers-api.example/api2/cv/get_scholarship/?access_token=" + Appconfig.AUTH_API_KEY;
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.get(url);
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("scholarship_id", scholarshipId);
            jo.put("from", from);
            jo.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * The array is serialized once with toString and posted as the data field beside access_token.
     */
    public static void updateScholarship(Handler h, JSONArray cv) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        data_param.add(new BasicNameValuePair("data", cv.toString()));

        String url = "https://careers-api.example/api2/cv/update_scholarship/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }

    /**
     * Deletes by id alone, sent as decimal text in the data field, e.g. 12 becomes "12".
     */
    public static void deleteScholarship(Handler h, int id) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        data_param.add(new BasicNameValuePair("data", id + ""));

        String url = "https://careers-api.example/api2/cv/delete_scholarship/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }

}
