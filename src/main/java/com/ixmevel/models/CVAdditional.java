/*
 * Holds a CV's single additional-information text and moves it to and from the remote CV API. The
 * JSON constructor reads a server record, toJSONString turns the field back into the JSON text
 * that updateAdditional posts, and getAdditionalInfo fetches the current value. Both network calls
 * hand their Handler to an AsyncHttpConnection and return nothing themselves.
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
import org.json.JSONException;
import org.json.JSONObject;

public class CVAdditional extends Models implements Parcelable {
    public String additionalInformation;

    public CVAdditional(){

    }

    /**
     * isNull is true for a missing key and for a JSON null, so either case becomes an empty
     * string. It also sets the inherited CLASS_URL, which the no-argument constructor leaves
     * untouched.
     */
    public CVAdditional(JSONObject cv){
        CLASS_URL="job_vacancy/";
        additionalInformation=cv.isNull("additional_information")?"":cv.optString("additional_information");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * put with a null value removes the key, so a null field gives {} while "Driver" gives
     * {"additional_information":"Driver"}.
     */
    public String toJSONString(){
        JSONObject cv=new JSONObject();
        try {
            cv.put("additional_information",additionalInformation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cv.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static void getAdditionalInfo(Handler mHandler){
        String url="https://careers.example/api2/cv/get_additional_info/?access_token="+Appconfig.AUTH_API_KEY;
        (new AsyncHttpConnection(mHandler)).get(url);
    }

    public static void updateAdditional(Handler mHandler, CVAdditional cv){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", cv.toJSONString()));
        String url="https://careers.example/api2/cv/update_additional_info";
        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }
}
