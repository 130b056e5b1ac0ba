/*
 * Holds one job or internship posting, built from a server JSON object or read back from a Parcel,
 * and writes itself to a Parcel to pass between Android components. The static methods build GET
 * URLs or POST forms for the job_vacancy API. They hand these, with the caller's Handler, to a new
 * AsyncHttpConnection, or in one overload to Ion with a FutureCallback; none of them parses a
 * reply or returns a Vacancy. Each request reads the shared Appconfig.AUTH_API_KEY as
 * access_token, so that key must be set first. The list methods page by a limit, an optional
 * direction segment, and the last seen date and id.
 */
package com.ixmevel.models;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;
import com.ixmevel.helpers.TextUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Vacancy extends Models implements Parcelable {

    /**
     * Flags are ints rather than booleans, so they map straight onto optInt, readInt and writeInt;
     * 0 is the default.
     */
    public int isInternship = 0;
    public int vacancyId;
    public int employerId;
    /**
     * Gson fills this field from company_name through the annotation, and the JSON constructor
     * reads the same key by hand.
     */
    @SerializedName("company_name")
    public String employerName;
    public String jobPosition;
    public int applicantsNum;
    public String expiryDate;
    public String jobDesc;
    public String lookingFor;
    public int categoryId;
    public String createdDate;
    public String modifiedDate;
    public String jobQualifications;
    public String jobResponsibilities;
    public String jobLocation;
    public String otherInformation;
    public int quota;
    public int isApplied = 0;
    public int isFeatured = 0;
    public int isExperienced = 0;

    public static final int NOT_APPLIED = 0;
    public static final int APPLIED = 1;

    public static final int QUERY_LIMIT = 10;

    public Vacancy(){}

    public Vacancy(Context context){

    }

    /**
     * Must read the fields in the exact order that writeToParcel writes them. Adding, removing or
     * reordering one on either side shifts every later field to the wrong value.
     */
    public Vacancy(Parcel parcelData){
        vacancyId = parcelData.readInt();
        employerId = parcelData.readInt();
        jobPosition = parcelData.readString();
        applicantsNum = parcelData.readInt();
        expiryDate = parcelData.readString();
        jobDesc = parcelData.readString();
        lookingFor = parcelData.readString();
        categoryId = parcelData.readInt();
        createdDate = parcelData.readString();
        modifiedDate = parcelData.readString();
        jobQualifications = parcelData.readString();
        jobResponsibilities = parcelData.readString();
        jobLocation = parcelData.readString();
        otherInformation = parcelData.readString();
        quota = parcelData.readInt();
        isInternship = parcelData.readInt();
        isApplied = parcelData.readInt();
        isFeatured = parcelData.readInt();
        isExperienced = parcelData.readInt();
    }

    /**
     * Sets CLASS_URL from Models. Missing int keys become 0 and missing strings become empty, and
     * isExperienced is always 0 here.
     */
    public Vacancy(JSONObject jsonData){
        CLASS_URL = "job_vacancy/";
        this.vacancyId = jsonData.optInt("vacancy_id");
        this.employerId = jsonData.optInt("employer_id");
        this.employerName = jsonData.optString("company_name");
        this.jobPosition = jsonData.optString("job_position");
        this.applicantsNum = jsonData.optInt("applicants_num");
        this.expiryDate = jsonData.optString("expiry_date");
        this.jobDesc = jsonData.optString("job_desc");
        this.lookingFor = jsonData.optString("looking_for");
        this.categoryId = jsonData.optInt("category_id");
        this.createdDate = jsonData.optString("created_date");
        this.modifiedDate = jsonData.optString("modified_date");
        this.jobQualifications = jsonData.optString("job_qualifications");
        this.jobResponsibilities = jsonData.optString("job_responsibilities");
        this.jobLocation = jsonData.optString("job_location");
        this.otherInformation = jsonData.optString("other_information");
        this.quota = jsonData.optInt("quota");
        this.isInternship = jsonData.optInt("is_internship");
        this.isApplied = jsonData.optInt("is_applied");
        this.isFeatured = jsonData.optInt("is_featured");
        this.isExperienced = 0;
    }

    /**
     * Same mapping as the one-argument constructor, except that company_name is not read, leaving
     * employerName null, and isExperienced comes from the caller.
     */
    public Vacancy(JSONObject jsonData, int isExperienced){
        CLASS_URL = "job_vacancy/";
        this.vacancyId = jsonData.optInt("vacancy_id");
        this.employerId = jsonData.optInt("employer_id");
        this.jobPosition = jsonData.optString("job_position");
        this.applicantsNum = jsonData.optInt("applicants_num");
        this.expiryDate = jsonData.optString("expiry_date");
        this.jobDesc = jsonData.optString("job_desc");
        this.lookingFor = jsonData.optString("looking_for");
        this.categoryId = jsonData.optInt("category_id");
        this.createdDate = jsonData.optString("created_date");
        this.modifiedDate = jsonData.optString("modified_date");
        this.jobQualifications = jsonData.optString("job_qualifications");
        this.jobResponsibilities = jsonData.optString("job_responsibilities");
        this.jobLocation = jsonData.optString("job_location");
        this.otherInformation = jsonData.optString("other_information");
        this.quota = jsonData.optInt("quota");
        this.isInternship = jsonData.optInt("is_internship");
        this.isApplied = jsonData.optInt("is_applied");
        this.isFeatured = jsonData.optInt("is_featured");
        this.isExperienced = isExperienced;
    }
    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(vacancyId);
        out.writeInt(employerId);
        out.writeString(jobPosition);
        out.writeInt(applicantsNum);
        out.writeString(expiryDate);
        out.writeString(jobDesc);
        out.writeString(lookingFor);
        out.writeInt(categoryId);
        out.writeString(createdDate);
        out.writeString(modifiedDate);
        out.writeString(jobQualifications);
        out.writeString(jobResponsibilities);
        out.writeString(jobLocation);
        out.writeString(otherInformation);
        out.writeInt(quota);
        out.writeInt(isInternship);
        out.writeInt(isApplied);
        out.writeInt(isFeatured);
        out.writeInt(isExperienced);
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR to rebuild Vacancy objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<Vacancy> CREATOR = new Parcelable.Creator<Vacancy>() {
        public Vacancy createFromParcel(Parcel source) {
            return new Vacancy(source);
        }

        public Vacancy[] newArray(int size) {
            return new Vacancy[size];
        }
    };

    /**
     * direction, when given, becomes an extra path segment after the limit; a null lastDate omits
     * the date filter.
     */
    @SuppressWarnings("unused")
    public static void getVacancyList(Handler callback, boolean isInternship, int limit, String direction, String lastDate, Integer lastVacancyId, String keywords, String degree, String category){

        // A null direction adds no segment; direction next adds /next after the limit.
        String mode =  (direction==null) ? "" : ("/" + direction);

        String dateParameter = "";
        if (lastDate != null) {
            try {
                // ISO-8859-1 is a charset every Java runtime must support, so the catch is not
                // reached in practice. Encoding turns a space into + and a colon into %3A.
                dateParameter = "&date=" + URLEncoder.encode(lastDate, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String vacancyParameter = "&vacancy_id=" + ((lastVacancyId==null) ? 0 : lastVacancyId);

        // is_internship is always sent, as 0 or 1 taken from the boolean.
        String internshipParameter = "";
        if(!isInternship)
            internshipParameter = "&is_internship=0";
        else internshipParameter = "&is_internship=1";

        // keywords, degree and category must not be null, since equalsIgnoreCase is called on
        // each; an empty string leaves that filter out of the URL.
        String keywordsParameter = "";
        if(!keywords.equalsIgnoreCase(""))
            keywordsParameter = "&keywords=" + TextUtil.URLencode(keywords);

        // degree is appended as given, whereas keywords and category go through
        // TextUtil.URLencode.
        String degreeParameter = "";
        if(!degree.equalsIgnoreCase(""))
            degreeParameter = "&degree=" + degree;

        String categoryParameter = "";
        if(!category.equalsIgnoreCase(""))
            categoryParameter = "&category=" + TextUtil.URLencode(category);

        // Example: limit 10, direction "next", internship off gives
        // ".../get_vacancy_list/10/next?access_token=...&vacancy_id=0&is_internship=0".
        String url = "https://careers.example/api2/job_vacancy/get_vacancy_list/" + limit + mode + "?access_token=" + Appconfig.AUTH_API_KEY + dateParameter + vacancyParameter + internshipParameter
                + keywordsParameter + degreeParameter + categoryParameter;

        // the access token is masked before logging
        Log.i("URL", url.replace("access_token=" + Appconfig.AUTH_API_KEY, "access_token=***"));
        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.get(url);
    }

    /**
     * Builds the same kind of URL as getVacancyList, on the internship list path, with the last id
     * sent as internship_id and no is_internship parameter.
     */
    public static void getInternshipList(Handler callback, int limit, String direction, String lastDate, Integer lastInternshipId, String keywords, String degree, String category){

        String mode =  (direction==null) ? "" : ("/" + direction);

        // As in getVacancyList, a non-null lastDate is encoded as ISO-8859-1 and added as the date
        // filter.
        String dateParameter = "";
        if (lastDate != null) {
            try {
                dateParameter = "&date=" + URLEncoder.encode(lastDate, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // A null lastInternshipId is sent as 0, so internship_id is always in the query.
        String internshipParameter = "&internship_id=" + ((lastInternshipId==null) ? 0 : lastInternshipId);

        String keywordsParameter = "";
        // The same null rule holds here: keywords, degree and category must be non-null, and empty
        // ones are left out.
        if(!keywords.equalsIgnoreCase(""))
            keywordsParameter = "&keywords=" + TextUtil.URLencode(keywords);

        String degreeParameter = "";
        if(!degree.equalsIgnoreCase(""))
            degreeParameter = "&degree=" + degree;

        String categoryParameter = "";
        if(!category.equalsIgnoreCase(""))
            categoryParameter = "&category=" + TextUtil.URLencode(category);


        // Example: limit 10, no direction, no date, a null id and empty filters give
        // get_internship_list/10?access_token=...&internship_id=0.
        String url = "https://careers.example/api2/job_vacancy/get_internship_list/" + limit + mode + "?access_token=" + Appconfig.AUTH_API_KEY + dateParameter + internshipParameter
                + keywordsParameter + degreeParameter + categoryParameter;

        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.get(url);
    }

    /**
     * Builds the same URL as the Handler overload but fetches it with Ion, which gives the
     * response body as a String, or an exception, to the FutureCallback.
     */
    public static void getInternshipList(Context context, FutureCallback<String> callback, int limit, String direction, String lastDate, Integer lastInternshipId, String keywords, String degree, String category){

        String mode =  (direction==null) ? "" : ("/" + direction);

        String dateParameter = "";
        if (lastDate != null) {
            try {
                dateParameter = "&date=" + URLEncoder.encode(lastDate, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String internshipParameter = "&internship_id=" + ((lastInternshipId==null) ? 0 : lastInternshipId);

        String keywordsParameter = "";
        if(!keywords.equalsIgnoreCase(""))
            keywordsParameter = "&keywords=" + TextUtil.URLencode(keywords);

        String degreeParameter = "";
        if(!degree.equalsIgnoreCase(""))
            degreeParameter = "&degree=" + degree;

        String categoryParameter = "";
        if(!category.equalsIgnoreCase(""))
            categoryParameter = "&category=" + TextUtil.URLencode(category);


        String url = "https://careers.example/api2/job_vacancy/get_internship_list/" + limit + mode + "?access_token=" + Appconfig.AUTH_API_KEY + dateParameter + internshipParameter
                + keywordsParameter + degreeParameter + categoryParameter;

        // asString asks Ion for the raw body; parsing the JSON is left to the callback.
        Ion.with(context)
                .load(url)
                .asString()
                .setCallback(callback);
    }

    /**
     * category and topic are ints and are always sent; there is no paging and no limit.
     */
    public static void getSearchVacancyList(Handler callback, String findJob, String degree, int category, int topic){

        try {
            // The search text is encoded as UTF-8, so a space becomes +; if encoding failed, the
            // raw text would be sent.
            findJob = URLEncoder.encode(findJob,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // degree is sent even when empty, as "&degree=", unlike the list methods.
        String url = "https://careers.example/api2/job_vacancy/get_search_vacancy/?access_token=" + Appconfig.AUTH_API_KEY + "&find_job=" + findJob + "&degree=" + degree + "&category=" + category + "&topic=" + topic;

        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.get(url);
    }

    /**
     * Takes no search filters. The last seen id is sent as vacancy_id, 0 when null, and a null
     * lastDate drops the date filter.
     */
    public static void getExperiencedList(Handler callback, int limit, String direction, String lastDate, Integer lastExperiencedId){

        String mode =  (direction==null) ? "" : ("/" + direction);

        String dateParameter = "";
        if (lastDate != null) {
            try {
                dateParameter = "&date=" + URLEncoder.encode(lastDate, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String experiencedParameter = "&vacancy_id=" + ((lastExperiencedId==null) ? 0 : lastExperiencedId);

        // Example: limit 10, direction prev, no date and id 42 give
        // get_experienced_list/10/prev?access_token=...&vacancy_id=42.
        String url = "https://careers.example/api2/job_vacancy/get_experienced_list/" + limit + mode + "?access_token=" + Appconfig.AUTH_API_KEY + dateParameter + experiencedParameter;

        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.get(url);
    }

    /**
     * Posts a form rather than building a query; vacancy_id and access_token are always included.
     */
    public static void applyVacancy(Handler callback, boolean isInternship, int vacancyId, Integer coverLetterId, ArrayList<Integer> fileid){
        String url = "https://careers.example/api2/job_vacancy/apply_vacancy/";

        ArrayList<NameValuePair> unParam = new ArrayList<>();
        unParam.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        unParam.add(new BasicNameValuePair("vacancy_id", Integer.toString(vacancyId)));

        // internship applications send no cover letter or files
        if(!isInternship) {
            // coverLetterId must be non-null here, since Integer.toString unboxes it; a null
            // throws NullPointerException.
            unParam.add(new BasicNameValuePair("cover_letter_id", Integer.toString(coverLetterId)));
            // The id list is sent as one JSON array string, so ids 3 and 7 become [3,7].
            JSONArray array = new JSONArray(fileid);
            unParam.add(new BasicNameValuePair("file_id_list", array.toString()));
        }

        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.post(url, unParam);
    }

    /**
     * Builds a GET with the access token and the company id in the query string.
     */
    public static void getCompanylogo(Handler callback, int companyID){
        String url = "https://careers.example/api2/job_vacancy/get_company_logo/";
        url += "?access_token=" + Appconfig.AUTH_API_KEY;
        url += "&compay_id=" + companyID;
        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.get(url);
    }

    /**
     * Fetches one vacancy by id with a GET that carries the access token and vacancy_id; the
     * logged copy of the URL hides the token.
     */
    public static void get(Handler callback, int vacancyID){
        String url = "https://careers.example/api2/job_vacancy/get/";
        url += "?access_token=" + Appconfig.AUTH_API_KEY;
        url += "&vacancy_id=" + vacancyID;
        Log.i("aing7", "->" + url.replace("access_token=" + Appconfig.AUTH_API_KEY, "access_token=***"));
        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.get(url);
    }


}
