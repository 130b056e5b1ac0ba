/*
 * Represents one test record of a CV (id, year, score, certificate, proficiency, place and
 * purpose) and wraps the remote calls that list, replace and delete such records. The JSON key for
 * holds the purpose and maps to the field aim in both directions. Unlike the sibling models,
 * serialization here returns JSON text from toJSONString rather than a JSONObject, while
 * updateToefl still takes a JSONArray.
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

public class CVToefl extends Models implements Parcelable {

    /*
     * list.append({'toefl_id': '', 'year': '..', 'place': '', 'score': '',
	 * 'for': ''});
	 */
    public int toeflId, year, score, certificate, proficiency;
    public String place, aim;

    /**
     * Sets the strings to "" instead of leaving them null, so toJSONString on a fresh record still
     * writes place and for; certificate and proficiency keep the default 0.
     */
    public CVToefl() {
        toeflId = 0;
        aim = "";
        place = "";
        year = 0;
        score = 0;
    }

    public CVToefl(JSONObject jo) {
        toeflId = jo.optInt("toefl_id");
        year = jo.optInt("year");
        place = (jo.optString("place") == null) ? "" : jo.optString("place");
        score = jo.optInt("score");
        proficiency = jo.optInt("proficiency");
        certificate = jo.optInt("certificate");
        // The server key is for, which is a Java keyword and cannot be a field name, so the value
        // lives in aim.
        aim = (jo.optString("for") == null) ? "" : jo.optString("for");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Returns text, not a JSONObject; putting this text straight into a JSONArray would add it as
     * a quoted string rather than as an object.
     */
    public String toJSONString(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("toefl_id", toeflId);
            jo.put("year", year);
            jo.put("certificate", certificate);
            jo.put("proficiency", proficiency);
            jo.put("place", place);
            jo.put("score", score);
            jo.put("for", aim);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    public static void getToefl(Handler h) {
        String url = "https://careers-api.example/api2/cv/get_toefl/?access_token="
                + Appconfig.AUTH_API_KEY;
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.get(url);
    }

    public static void updateToefl(Handler h, JSONArray cv) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        data_param.add(new BasicNameValuePair("data", cv.toString()));

        String url = "https://careers-api.example/api2/cv/update_toefl/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }

    public static void deleteToefl(Handler h, int toeflid) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        // toeflid is sent as decimal text, e.g. 9 becomes "9".
        data_param.add(new BasicNameValuePair("data", toeflid + ""));

        String url = "https://careers-api.example/api2/cv/delete_toefl/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }


}
