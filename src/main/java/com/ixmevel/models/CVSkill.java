/*
 * Represents one skill line of a CV (an id, a skill name and a description) and wraps the remote
 * calls to list, replace and delete skills. Parsing and toJSONObject share the keys skill_id,
 * skill and description, so entries round-trip between the server's JSON and the JSONArray that
 * updateSkill posts. Each static call builds its own AsyncHttpConnection around the caller's
 * Handler and sends the access token with it.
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

public class CVSkill extends Models implements Parcelable {

    /*
     * kamus = { 'skill_id: '',
     * 'skill': '', 'description': ''
     */
    public int skillId;
    public String skill, description;

    /**
     * skill_id becomes 0 when it is missing or not a number, and the text fields become "" when
     * missing.
     */
    public CVSkill(JSONObject jo) {
        skillId = jo.optInt("skill_id");
        skill = (jo.optString("skill") == null) ? "" : jo.optString("skill");
        description = (jo.optString("description") == null) ? "" : jo.optString("description");
    }

    /**
     * Strings start as null, so toJSONObject omits skill or description until they are assigned.
     */
    public CVSkill() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static void getSkill(Handler h) {
        String url = "https://careers-api.example/api2/cv/get_skill/?access_token="
                + Appconfig.AUTH_API_KEY;
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.get(url);
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("skill_id", skillId);
            jo.put("skill", skill);
            jo.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * The array is serialized once with toString and posted as the data field, so every skill in
     * it is sent in a single request.
     */
    public static void updateSkill(Handler h, JSONArray cv) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        data_param.add(new BasicNameValuePair("data", cv.toString()));

        String url = "https://careers-api.example/api2/cv/update_skill/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }

    public static void deleteSkill(Handler h, int id) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        // The id travels as decimal text, e.g. 5 as "5".
        data_param.add(new BasicNameValuePair("data", id + ""));

        String url = "https://careers-api.example/api2/cv/delete_skill/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }

}
