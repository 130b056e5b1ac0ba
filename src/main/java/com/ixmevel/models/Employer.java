/*
 * Represents an employer's profile and builds it from JSON or from a Parcel. Two JSON constructors
 * serve payloads of different shape. The first reads the id from company_id and the site from
 * website. The second takes the id from the caller and the site from web. writeToParcel and the
 * Parcel constructor must keep the same six-field order for CREATOR to restore an instance.
 */
package com.ixmevel.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.config.Models;
import com.ixmevel.datasources.EmployersDataSource;

import org.json.JSONObject;

public class Employer extends Models implements Parcelable {
    
    public int employerId;
    public String employerName;
    public String employerLogo;
    public String description;
    public String website;
    public String modifiedDate;
    
    public EmployersDataSource       employersDataSource;

    public Employer(){
        
    }
    
    /**
     * Missing keys give 0 for the id and "" for each text field, through optInt and optString.
     */
    public Employer(JSONObject json){
        employerId           = json.optInt("company_id");
        employerName         = json.optString("company_name");
        employerLogo         = json.optString("company_logo");
        description          = json.optString("description");
        website              = json.optString("website");
        modifiedDate         = json.optString("modified_date");
    }
    
    /**
     * Used when the payload carries no id; the website value comes from the key web here, not
     * website.
     */
    public Employer(JSONObject json, int id){
        employerId           = id;
        employerName         = json.optString("company_name");
        employerLogo         = json.optString("company_logo");
        description          = json.optString("description");
        website              = json.optString("web");
        modifiedDate         = json.optString("modified_date");
    }

    /**
     * Reads in writeToParcel's order: id, name, logo, description, website, modified date.
     */
    public Employer(Parcel source){
        this.employerId      = source.readInt();
        this.employerName    = source.readString();
        this.employerLogo    = source.readString();
        this.description     = source.readString();
        this.website         = source.readString();
        this.modifiedDate    = source.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(employerId);
        out.writeString(employerName);
        out.writeString(employerLogo);
        out.writeString(description);
        out.writeString(website);
        out.writeString(modifiedDate);
    }

    public static final Parcelable.Creator<Employer> CREATOR = new Parcelable.Creator<Employer>() {
        public Employer createFromParcel(Parcel source) {
            return new Employer(source);
        }

        public Employer[] newArray(int size) {
            return new Employer[size];
        }
    };
    
}
