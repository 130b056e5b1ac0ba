/*
 * Holds a single url string for a ticket, filled from a JSON object or a Parcel and written back
 * to a Parcel so it can travel between Android components. The static get sends a fixed one-field
 * POST form to a fixed JSON endpoint and passes the caller's Handler to AsyncHttpConnection; it
 * builds no Ticket itself.
 */
package com.ixmevel.models;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Ticket extends Models implements Parcelable{
    public String url;

    public static final int QUERY_LIMIT = 10;

    public Ticket(){}

    public Ticket(Context context){

    }

    public Ticket(Parcel parcelData){
        // Reads the one string that writeToParcel writes, so the two must stay in step.
        url = parcelData.readString();
    }


    public Ticket(JSONObject jsonData){
        // A missing url key yields an empty string, not null.
        this.url = jsonData.optString("url","");
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
    }

    public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {
        public Ticket createFromParcel(Parcel source) {
            return new Ticket(source);
        }

        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };

    public static void get(Handler callback){
        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("ixmevel_search","user@mail.example"));
        String url = "https://careers.example/titiankarir/tiket/index2.php?type=json";
        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.post(url, postData);
    }

}
