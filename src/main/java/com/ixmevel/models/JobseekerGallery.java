/*
 * Models a jobseeker's gallery file and wraps the file-manager endpoints that add files, list
 * them, update them, list their titles and delete them. Instances round-trip through JSON and
 * Parcel with six fields; contentName is not part of either form. addFile loads the current key
 * from UsersDataSource into the shared static Appconfig.AUTH_API_KEY before posting. Every other
 * request reads that static, so calls made after addFile send the refreshed key. Requests go by
 * POST as name-value pairs, except getFileTitleList, which uses GET.
 */
package com.ixmevel.models;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;
import com.ixmevel.datasources.UsersDataSource;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobseekerGallery extends Models implements Parcelable {
    public int             id;
    public int             contentType;
    public String          title;
    public String          description;
    public int             order;                                                   
    public String          stringFile;
    public static final int QUERY_LIMIT                  = 10;
    /**
     * Indexes into the content array passed to addFile; that array needs at least five entries,
     * one for each constant 0 to 4.
     */
    public static final int CONTENT_TYPE 				 = 0;
    public static final int STRING_FILE 				 = 1;
    public static final int TITLE 						 = 2;
    public static final int DESCRIPTION 				 = 3;
    public static final int ORDER 						 = 4;
    public String contentName = "";
	
    /**
     * Relative endpoint paths that addFile, updateFile and deleteFile append to the API base URL.
     */
    private static final String ADD_FILE_URL 					= "file_manager/add_file/";
    public final String  GET_FILE_LIST_URL 			= "file_manager/get_file_list/";
    public final String  UPDATE_FILE_URL 			= "file_manager/update_file/";
    private static final String  DELETE_FILE_URL 			= "file_manager/delete_file/";
    
    public JobseekerGallery() {
    }

    /**
     * Same order as writeToParcel: id, contentType, title, description, order, stringFile.
     */
    public JobseekerGallery(Parcel source) {
        this.id = source.readInt();
        this.contentType = source.readInt();
        this.title = source.readString();
        this.description = source.readString();
        this.order = source.readInt();
        this.stringFile = source.readString();
        
    }

    /**
     * The file data comes from the key file_string; also sets the inherited CLASS_URL.
     */
    public JobseekerGallery(JSONObject json) {
        CLASS_URL = "file_manager/";
        this.id = json.optInt("id");
        this.contentType = json.optInt("content_type");
        this.title = json.optString("title");
        this.description = json.optString("description");
        this.order = json.optInt("order");
        this.stringFile = json.optString("file_string");        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeInt(this.contentType);
        out.writeString(this.title);
        out.writeString(this.description);
        out.writeInt(this.order);
        out.writeString(this.stringFile);
    }

    public static final Parcelable.Creator<JobseekerGallery> CREATOR = new Parcelable.Creator<JobseekerGallery>() {
        public JobseekerGallery createFromParcel(Parcel source) {
            return new JobseekerGallery(source);
        }

        public JobseekerGallery[] newArray(int size) {
            return new JobseekerGallery[size];
        }
    };
    
    /**
     * content[CONTENT_TYPE] is sent as type and content[DESCRIPTION] as desc, so the form names
     * differ from the constant names. For content = {"2", "abc", "Logo", "My logo", "1"}, the
     * request posts type=2, string_file=abc, title=Logo, desc=My logo and order=1.
     */
    public static void addFile(Handler handler, String[] content,Context context) {

    	// Overwrites the shared static key, so any later request from any model also sends this
    	// value.
    	Appconfig.AUTH_API_KEY      =  new UsersDataSource(context).getCurrentApiKey();
    	ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
    	data.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
    	data.add(new BasicNameValuePair("type",content[CONTENT_TYPE]));
    	data.add(new BasicNameValuePair("string_file",content[STRING_FILE]));
    	data.add(new BasicNameValuePair("title",content[TITLE]));
    	data.add(new BasicNameValuePair("desc",content[DESCRIPTION]));
    	data.add(new BasicNameValuePair("order",content[ORDER]));
    	
    	String url = "https://careers.example/api2/"+ADD_FILE_URL;
    	AsyncHttpConnection ahc = new AsyncHttpConnection(handler);
        ahc.post(url, data);

    }
    
    public static void getFileList(Handler handler, ArrayList<String> available_images, int offset, int limit){

    	ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
    	data.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
    	// The list is posted as a single JSON array string, so a list of a.jpg and b.jpg becomes
    	// ["a.jpg","b.jpg"].
    	data.add(new BasicNameValuePair("available_images",new JSONArray(available_images).toString()));
    	data.add(new BasicNameValuePair("offset",Integer.toString(offset)));
    	data.add(new BasicNameValuePair("limit",Integer.toString(limit)));
    	
    	String url = "https://careers.example/api2/file_manager/get_file_list/";
    	AsyncHttpConnection ahc = new AsyncHttpConnection(handler);
        ahc.post(url, data);
        
    }

    /**
     * This is an instance method because UPDATE_FILE_URL is an instance field. The receiving
     * object's own fields are not sent; only the arguments are.
     */
    public void updateFile(Handler handler,String id, String title,String desc) {
    	
    	ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
    	data.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
    	data.add(new BasicNameValuePair("id",id));
    	data.add(new BasicNameValuePair("title",title));
    	data.add(new BasicNameValuePair("desc",desc));

    	String url = "https://careers.example/api2/"+UPDATE_FILE_URL;
    	AsyncHttpConnection ahc = new AsyncHttpConnection(handler);
        ahc.post(url, data);  	
    	
    }
    
    public static void getFileTitleList(Handler handler) {

    	String paramvalue = "?access_token="+Appconfig.AUTH_API_KEY;
    	
    	String url = "https://careers.example/api2/file_manager/get_file_title_list/"+paramvalue;
    	AsyncHttpConnection ahc = new AsyncHttpConnection(handler);
        ahc.get(url); 
    	
    }
    
    /**
     * The id is converted to a string because the form pairs carry only strings.
     */
    public static void deleteFile(Handler handler, int id) {
    	ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
    	data.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
    	data.add(new BasicNameValuePair("id",Integer.toString(id)));
    	
    	String url = "https://careers.example/api2/"+ DELETE_FILE_URL;
    	AsyncHttpConnection ahc = new AsyncHttpConnection(handler);
        ahc.post(url, data);
    }

}
