/*
 * Models a cover letter and the API calls that list titles, load one letter, save it and delete
 * it. A list item can be built from id and title alone, and a detail response through the JSON
 * constructor. A Parcel round-trip carries only id and title, so body is null after unparcelling.
 * Every request carries the access token from Appconfig.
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
import org.json.JSONObject;

public class CVCoverLetter extends  Models  implements Parcelable{
    public int id;
    public String title;
    public String body;
    private static final String GET_COVER_LETTER_TITLE_LIST_URL="cv/get_cover_letter_title_list/";
    private static final String GET_DETAIL_COVER_LETTER_URL="cv/get_detail_cover_letter/";
    private static final String EDIT_COVER_LETTER_PARAM_URL="cv/update_cover_letter";
    private static final String DELETE_COVER_LETTER_PARAM_URL="cv/delete_cover_letter";

    public CVCoverLetter(){
    }

    public CVCoverLetter(int id, String title){
        this.id=id;
        this.title=title;
    }

    /**
     * optString gives an empty string for any missing key, so a partial record yields an empty
     * title or body rather than null.
     */
    public CVCoverLetter(JSONObject cv){
        id=cv.optInt("coverletter_id");
        title=cv.optString("title");
        body=cv.optString("body");
    }

    /**
     * Reads in the same order that writeToParcel writes, int id first and then title; changing one
     * side without the other would misread the parcel.
     */
    public CVCoverLetter(Parcel in){
        id=in.readInt();
        title=in.readString();
    }

    /**
     * Returning 0 tells the Parcelable contract that no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }

    public static void getCoverLetterTitleList(Handler mHandler){
        String param="?access_token="+Appconfig.AUTH_API_KEY;

        (new AsyncHttpConnection(mHandler)).get("https://careers.example/api2/cv/get_cover_letter_title_list/"+param);
    }

    /**
     * The id goes into the path ahead of the query string, e.g. 42 gives
     * get_detail_cover_letter/42?access_token=….
     */
    public static void getDetailCoverLetter(Handler mHandler, long coverLetterID){
        String param="?access_token="+Appconfig.AUTH_API_KEY;
        String url="https://careers.example/api2/cv/get_detail_cover_letter/"+Long.toString(coverLetterID)+param;

        (new AsyncHttpConnection(mHandler)).get(url);
    }

    /**
     * Expects at least three entries: index 0 is the id, 1 the title and 2 the body. A shorter
     * array throws ArrayIndexOutOfBoundsException before any request is sent.
     */
    public static void submitCoverLetter(Handler mHandler, String[] coverLetterData){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postArr.add(new BasicNameValuePair("cover_letter_id", coverLetterData[0]));
        postArr.add(new BasicNameValuePair("title", coverLetterData[1]));
        postArr.add(new BasicNameValuePair("body", coverLetterData[2]));

        (new AsyncHttpConnection(mHandler)).post("https://careers.example/api2/cv/update_cover_letter", postArr);
    }

    /**
     * Here the id is part of the URL path, and the posted form holds only the token.
     */
    public static void deleteCoverLetter(Handler mHandler, int idCoverLetter){
        ArrayList<NameValuePair> postArr=new ArrayList<NameValuePair>();
        postArr.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));

        (new AsyncHttpConnection(mHandler)).post("https://careers.example/api2/cv/delete_cover_letter/"+Integer.toString(idCoverLetter), postArr);
    }
}
