/*
 * Represents one training entry of a CV, with an id, name, place and numeric year, and wraps the
 * remote calls that list, replace and delete training entries. The JSON constructor and
 * toJSONObject use the same four keys, so parsed entries can be edited and gathered into the
 * JSONArray posted by updateTraining. Requests carry the access token, and the caller learns the
 * result only through the Handler it passes in.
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

public class CVTraining extends Models implements Parcelable {

    /*
     * kamus = { 'training_id: '', 'year': '..', 'place': '', 'name': ''
     */
    public int trainingId;
    public String name, place;
    /**
     * year is numeric here and read with optInt, so a missing or non-numeric year becomes 0 and is
     * written back as a number.
     */
    public int year;

    public CVTraining(JSONObject jo) {
        trainingId = jo.optInt("training_id");
        name = (jo.optString("name") == null) ? "" : jo.optString("name");
        place = (jo.optString("place") == null) ? "" : jo.optString("place");
        year = jo.optInt("year");
    }

    /**
     * Leaves name and place null, which toJSONObject then omits, and leaves trainingId and year at
     * 0.
     */
    public CVTraining() {

    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("training_id", trainingId);
            jo.put("name", name);
            jo.put("place", place);
            jo.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    public static void getTraining(Handler h) {
        String url = "https://careers-api.example/api2/cv/get_training/?access_token=" + Appconfig.AUTH_API_KEY;
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.get(url);
    }

    public static void updateTraining(Handler h, JSONArray cv) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        // The whole array is serialized with toString and sent as one form field next to
        // access_token.
        data_param.add(new BasicNameValuePair("data", cv.toString()));

        String url = "https://careers-api.example/api2/cv/update_training/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }

    public static void deleteTraining(Handler h, int id) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        // Deletion sends only the id as decimal text, e.g. 4 becomes "4".
        data_param.add(new BasicNameValuePair("data", id + ""));

        String url = "https://careers-api.example/api2/cv/delete_training/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }

}
