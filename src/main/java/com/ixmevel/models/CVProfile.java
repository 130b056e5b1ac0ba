/*
 * Holds the personal details of a CV and moves them between the app and a remote CV service. The
 * JSON constructor maps the server's snake_case keys onto public fields, and toJSONString maps
 * them back under the same keys. updatePersonalDetail posts that text together with the access
 * token. The static methods hand each request and the caller's Handler to an AsyncHttpConnection
 * and return nothing, so a reply can reach the caller only through that Handler.
 */
package com.ixmevel.models;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CVProfile extends Models implements Parcelable {

    /**
     * Free-text fields, each filled by the JSON constructor from its snake_case key (postal_code
     * keeps the key's spelling). A key that is missing or holds JSON null becomes an empty string,
     * so code reading a parsed profile can call string methods without a null check.
     */
    public String fullName, gender, email, nationality,
            maritalStatus, religion, address, city, province, zip, phone, phone2,
            postal_code, alternateEmail, idNumber, licenseDriveNumber, emergencyContactPerson,
            emergencyOccupation, emergencyRelationship, emergencyAddress, emergencyPhone,
            emergencyCity, emergencyProvince, emergencyZip, birthPlace, website,
            permanentAddress, permanentAddressCity, permanentAddressProvince, permanentAddressPhone;
    /**
     * Kept apart from the other strings because it stays null, not empty, when the server sends
     * none; toJSONString then leaves the key out.
     */
    public String birthDate;
    /**
     * Both come from optInt, so a missing key or a non-numeric value reads as 0, while a numeric
     * string such as "5" is converted to 5.
     */
    public int totalWorkingExperience, isItb;

    public CVProfile(JSONObject jo) {

        // CLASS_URL is inherited from Models and is set only in this constructor, so the other
        // constructors leave it as it was.
        CLASS_URL = "job_vacancy/";

        // isNull is true both for an absent key and for an explicit JSON null, and either way the
        // field gets "". Testing it first matters because optString alone turns a JSON null into
        // the text "null".
        address = jo.isNull("address") ? "" : jo.optString("address");
        alternateEmail = jo.isNull("alternate_email") ? "" : jo.optString("alternate_email");
        email = jo.isNull("email") ? "" : jo.optString("email");
        // Unlike the other text fields, birth_date maps to null when absent, so callers must
        // null-check birthDate before formatting it.
        birthDate = jo.isNull("birth_date") ? null : jo.optString("birth_date");
        birthPlace = jo.isNull("birth_place") ? "" : jo.optString("birth_place");
        city = jo.isNull("city") ? "" : jo.optString("city");
        emergencyAddress = jo.isNull("emergency_address") ? "" : jo.optString("emergency_address");
        emergencyCity = jo.isNull("emergency_city") ? "" : jo.optString("emergency_city");
        emergencyContactPerson = jo.isNull("emergency_contact_person") ? "" : jo.optString("emergency_contact_person");
        emergencyOccupation = jo.isNull("emergency_occupation") ? "" : jo.optString("emergency_occupation");
        emergencyPhone = jo.isNull("emergency_phone") ? "" : jo.optString("emergency_phone");
        emergencyProvince = jo.isNull("emergency_province") ? "" : jo.optString("emergency_province");
        emergencyRelationship = jo.isNull("emergency_relationship") ? "" : jo.optString("emergency_relationship");
        emergencyZip = jo.isNull("emergency_zip") ? "" : jo.optString("emergency_zip");
        fullName = jo.isNull("full_name") ? "" : jo.optString("full_name");
        gender = jo.isNull("gender") ? "" : jo.optString("gender");
        idNumber = jo.isNull("id_number") ? "" : jo.optString("id_number");
        isItb = jo.optInt("is_itb");
        licenseDriveNumber = jo.isNull("license_drive_number") ? "" : jo.optString("license_drive_number");
        maritalStatus = jo.isNull("marital_status") ? "" : jo.optString("marital_status");
        nationality = jo.isNull("nationality") ? "" : jo.optString("nationality");
        permanentAddress = jo.isNull("permanent_address") ? "" : jo.optString("permanent_address");
        permanentAddressCity = jo.isNull("permanent_address_city") ? "" : jo.optString("permanent_address_city");
        permanentAddressPhone = jo.isNull("permanent_address_phone") ? "" : jo.optString("permanent_address_phone");
        permanentAddressProvince = jo.isNull("permanent_address_province") ? "" : jo.optString("permanent_address_province");
        phone = jo.isNull("phone") ? "" : jo.optString("phone");
        phone2 = jo.isNull("phone2") ? "" : jo.optString("phone2");
        postal_code = jo.isNull("postal_code") ? "" : jo.optString("postal_code");
        province = jo.isNull("province") ? "" : jo.optString("province");
        religion = jo.isNull("religion") ? "" : jo.optString("religion");
        totalWorkingExperience = jo.optInt("total_working_experience");
        zip = jo.isNull("zip") ? "" : jo.optString("zip");
        website = jo.isNull("website") ? "" : jo.optString("website");

    }

    /**
     * Leaves every field at its Java default (strings null, ints 0), so fields must be set before
     * toJSONString, which omits keys whose value is still null.
     */
    public CVProfile() {

    }

    public CVProfile(Parcel source) {
    }

    public static void getPersonalDetail(Handler h) {
        // The access token goes in the query string, and the reply goes to the Handler h given to
        // AsyncHttpConnection.
        String url = "https://careers-api.example/api2/cv/get_personal_detail/?access_token="
                + Appconfig.AUTH_API_KEY;
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.get(url);
    }

    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("address", address);
            jo.put("alternate_email", alternateEmail);
            // The conditional yields birthDate either way. Putting a null value removes the key,
            // so an unset birth date is absent from the output rather than sent as null.
            jo.put("birth_date", birthDate == null ? null : birthDate);
            jo.put("birth_place", birthPlace);
            jo.put("city", city);
            jo.put("emergency_address", emergencyAddress);
            jo.put("emergency_city", emergencyCity);
            jo.put("emergency_contact_person", emergencyContactPerson);
            jo.put("emergency_occupation", emergencyOccupation);
            jo.put("emergency_phone", emergencyPhone);
            jo.put("emergency_province", emergencyProvince);
            jo.put("emergency_relationship", emergencyRelationship);
            jo.put("emergency_zip", emergencyZip);
            jo.put("full_name", fullName);
            jo.put("gender", gender);
            jo.put("id_number", idNumber);
            jo.put("license_drive_number", licenseDriveNumber);
            jo.put("marital_status", maritalStatus);
            jo.put("nationality", nationality);
            jo.put("website", website);
            jo.put("email", email);
            jo.put("permanent_address", permanentAddress);
            jo.put("permanent_address_city", permanentAddressCity);
            jo.put("permanent_address_phone", permanentAddressPhone);
            jo.put("permanent_address_province", permanentAddressProvince);
            jo.put("phone", phone);
            jo.put("phone2", phone2);
            jo.put("postal_code", postal_code);
            jo.put("province", province);
            jo.put("religion", religion);
            jo.put("total_working_experience", totalWorkingExperience);
            jo.put("zip", zip);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    /**
     * Sends the whole profile as one form field named data, holding toJSONString's output, next to
     * access_token; data must not be null.
     */
    public static void updatePersonalDetail(Handler h, CVProfile data) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        data_param.add(new BasicNameValuePair("data", data.toJSONString()));
        // Serializes the profile a second time only for the log; the logged text matches what is
        // sent because nothing changes in between.
        Log.i("data profile", " = " + data.toJSONString());

        String url = "https://careers-api.example/api2/cv/update_personal_detail/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }

    public static void updateProfilePicture(Handler h, String encodedString) {
        List<NameValuePair> data_param = new ArrayList<NameValuePair>();
        data_param.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        // The string is posted verbatim as the profile_picture form field, so any encoding must
        // already be applied by the caller.
        data_param.add(new BasicNameValuePair("profile_picture", encodedString));

        String url = "https://careers-api.example/api2/cv/update_profile_picture/";
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.post(url, data_param);
    }

    /**
     * Builds a GET URL with access_token and last_mod parameters. basePicture must not be null,
     * since URLEncoder.encode throws on null.
     */
    public static void getProfilePicture(Handler h, String basePicture) {
        String url = "https://careers-api.example/api2/cv/get_thumb_profile_picture/";
        url += "?access_token="
                + Appconfig.AUTH_API_KEY;


        String lastmod = "";
        try {
            // Form-encodes the value so it cannot break the query, e.g. "a b/c" becomes "a+b%2Fc".
            // UTF-8 is always supported, so the catch leaving lastmod as "" does not happen in
            // practice.
            lastmod = URLEncoder.encode(basePicture, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        url += "&last_mod="
                + lastmod;
        AsyncHttpConnection async = new AsyncHttpConnection(h);
        async.get(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

}
