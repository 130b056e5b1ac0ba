/*
 * Represents one CV reference entry (reference_id, name, position, company) and calls the remote
 * CV service to fetch, save or delete such entries. The JSON constructor and toJSONObject use the
 * same four keys, so an entry read from the server can be edited and put back into the JSONArray
 * that updateReference posts. Every request carries the access token, and each static method
 * passes its Handler to AsyncHttpConnection and returns nothing.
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

public class CVReference extends Models implements Parcelable {

    /*
     * kamus = { 'reference_id: '',
	 * 'name': '', 'position': '', 'company': ''
	 */
    public int referenceId;
    public String company, name, position;

    /**
     * optInt gives 0 for a missing or non-numeric reference_id, and optString gives "" for a
     * missing text key, so no field is left null.
     */
    public CVReference(JSONObject jo) {
        referenceId = jo.optInt("reference_id");
        name = (jo.optString("name") == null) ? "" : jo.optString("name");
        position = (jo.optString("position") == null) ? "" : jo.optString("position");
        company = (jo.optString("company") == null) ? "" : jo.optString("company");
    }

    /**
     * Fields stay null and referenceId stays 0, so toJSONObject leaves out any key whose value is
     * still null.
     */
    public CVReference() {

    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static void getReference(Handler h) {
        String url = "https://careers-api.example/api2/cv/get_reference/?access_token=" + Appconfig.AUTH_API_KEY;
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.get(url);
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("reference_id", referenceId);
            jo.put("name", name);
            jo.put("position", position);
            jo.put("company", company);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * cv is posted whole as its JSON text in the data field, e.g.
     * [{"reference_id":3,"name":"A",...}], so the entire list goes in one request.
     */
    public static void updateReference(Handler h, JSONArray cv) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        data_param.add(new BasicNameValuePair("data", cv.toString()));

        String url = "https://careers-api.example/api2/cv/update_reference/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }

    public static void deleteReference(Handler h, int id) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        // The id is sent as decimal text, e.g. 7 becomes "7"; the endpoint, not the payload, tells
        // which kind of record to delete.
        data_param.add(new BasicNameValuePair("data", id + ""));

        String url = "https://careers-api.example/api2/cv/delete_reference/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }

}
