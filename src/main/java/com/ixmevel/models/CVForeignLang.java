/*
 * Models one foreign-language entry of a CV, covering the language's country id, a numeric
 * proficiency and certificate details, plus the API calls that fetch, replace and delete entries.
 * Parsing in the JSONObject constructor and building in toJSONObject share the same eight keys. An
 * entry read from the server can therefore be posted back through updateForeignLang inside a
 * JSONArray. deleteForeignLang needs only the entry id.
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

public class CVForeignLang extends Models implements Parcelable {
    public int foreignLangId;
    public int countryId;
    public int proficiencyLang;
    public String certificateLang;
    public String yearLang;
    public String placeLang;
    public String scoreLang;
    public String forLang;

    public CVForeignLang(){

    }

    /**
     * Both ids and the proficiency are read with optInt, so a missing or non-numeric value becomes
     * 0. Year, place, score and certificate stay text, so a numeric score of 7.5 is kept as "7.5".
     */
    public CVForeignLang(JSONObject cv){
        foreignLangId=cv.optInt("foreign_lang_id");
        countryId=cv.optInt("country_id");
        proficiencyLang=cv.optInt("proficiency_lang");
        certificateLang=cv.optString("certificate_lang")==null?"":cv.optString("certificate_lang");
        yearLang=cv.optString("year_lang")==null?"":cv.optString("year_lang");
        placeLang=cv.optString("place_lang")==null?"":cv.optString("place_lang");
        scoreLang=cv.optString("score_lang")==null?"":cv.optString("score_lang");
        forLang=cv.optString("for_lang")==null?"":cv.optString("for_lang");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static void getForeignLang(Handler mHandler){
        String url="https://careers.example/api2/cv/get_foreign_lang/?access_token="+Appconfig.AUTH_API_KEY;
        (new AsyncHttpConnection(mHandler)).get(url);
    }

    /**
     * Integer fields are written as numbers and text fields as strings, e.g.
     * {"foreign_lang_id":1,"country_id":3,"proficiency_lang":2,"score_lang":"7.5",…}.
     */
    public JSONObject toJSONObject(){
        JSONObject cv=new JSONObject();
        try {
            cv.put("foreign_lang_id",foreignLangId);
            cv.put("country_id",countryId);
            cv.put("proficiency_lang",proficiencyLang);
            cv.put("certificate_lang",certificateLang);
            cv.put("year_lang",yearLang);
            cv.put("place_lang",placeLang);
            cv.put("score_lang",scoreLang);
            cv.put("for_lang",forLang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cv;
    }

    /**
     * The array is serialized to one string and posted as data with the token.
     */
    public static void updateForeignLang(Handler mHandler, JSONArray cv){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", cv.toString()));
        String url="https://careers.example/api2/cv/update_foreign_lang/";
        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }

    /**
     * The id goes as decimal text, e.g. 9 posts data=9.
     */
    public static void deleteForeignLang(Handler mHandler, int id){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("data", ""+id));
        String url="https://careers.example/api2/cv/delete_foreign_lang/";
        (new AsyncHttpConnection(mHandler)).post(url, postArr);
    }
}
