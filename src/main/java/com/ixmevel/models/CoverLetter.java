/*
 * Holds a cover letter's id, title and body parsed from JSON, and requests the user's cover-letter
 * list by GET with the shared Appconfig.AUTH_API_KEY, passing the caller's Handler to
 * AsyncHttpConnection.
 */
package com.ixmevel.models;

import android.content.Context;
import android.os.Handler;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;

import org.json.JSONObject;

public class CoverLetter extends Models {
    public int coverletterId;
    public String title;
    public String body;
    
    public CoverLetter(){
        
    }
    
    /**
     * A missing coverletter_id gives 0 and missing strings give ""; also sets the inherited
     * CLASS_URL.
     */
    public CoverLetter(JSONObject json){
        CLASS_URL           = "users/";
        coverletterId       = json.optInt("coverletter_id");
        title               = json.optString("title");
        body                = json.optString("body");
    }

     
    
    public CoverLetter(Context context){
    	
	}

	/**
	 * The path is "limit/offset": (10, 20) gives "10/20", and a null argument is sent as "null".
	 */
	public static void getCoverLetterList(Handler handler, Integer limit, Integer offset) {
    	

        String c_limit = "";
        if(limit == null)
        	c_limit += "null";
        else
        	c_limit += limit;

        c_limit += "/";
        
        
        if(offset == null)
        	c_limit += "null";
        else
        	c_limit += offset;

                
        // The final form is .../get_cover_letter_list/{limit}/{offset}?access_token=..., with the
        // token added after the path built above.
        String url = "https://careers.example/api2/cover_letter/get_cover_letter_list/"+c_limit+"?access_token="+Appconfig.AUTH_API_KEY;
        AsyncHttpConnection ahc = new AsyncHttpConnection(handler);
        ahc.get(url);
        
    }
}
