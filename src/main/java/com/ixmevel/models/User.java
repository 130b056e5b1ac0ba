/*
 * Maps a server user record from JSON into public fields and builds the account requests: auth
 * token, login, registration, password change and reset, and the app update check. Each request
 * method forms a URL, plus a form for POSTs, then hands the caller's Handler to a new
 * AsyncHttpConnection; none of them returns a result. Login state comes from the rows in the local
 * UsersDataSource. Logout deletes the ixmevel_lite.db database and the private files, and clears
 * the shared Appconfig id and key that other requests read.
 */
package com.ixmevel.models;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.config.Models;
import com.ixmevel.datasources.UsersDataSource;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.helpers.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class User extends Models {

    public final String AUTH_TOKEN_PARAM_URL = "auth/get_auth_token/";
    public final String ACCESS_TOKEN_PARAM_URL = "auth/get_access_token?auth_token=";
    public final String REGISTER_PARAM_URL = "register/jobseeker/";


    public int userId;
    public String userName;
    public Date expiryDate;
    public int userType;
    public String email;
    public int subscribe;
    public String apiKey;
    public UsersDataSource usersDataSource;

    public User(){
    }

    public User(Context context){

    }

    /**
     * Sets CLASS_URL, inherited from Models. A missing number becomes 0 and a missing string
     * becomes empty, apiKey and usersDataSource stay unset, and expiry_date goes through DateUtil.
     */
    public User(JSONObject data){
        CLASS_URL = "users/";
        userId = data.optInt("user_id");
        userName = data.optString("user_name");

        email = data.optString("email");
        userType = data.optInt("user_type");
        expiryDate = DateUtil.parseFromDateString(data.optString("expiry_date"));
        subscribe = data.optInt("subscribe");
    }

    public void login(Handler callback, String username, String password, String authToken){
        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("username",username));
        postData.add(new BasicNameValuePair("password",password));

        // Credentials travel in the POST body and only the auth token sits in the URL: token abc
        // gives BASE_URL followed by auth/get_access_token?auth_token=abc.
        String url = BASE_URL + ACCESS_TOKEN_PARAM_URL + authToken;
        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.post(url, postData);
    }

    public void getAuthToken(Handler callback) {
        // Unlike login and register, this uses a fixed API root rather than BASE_URL.
        String url = "https://careers.example/api2/" + AUTH_TOKEN_PARAM_URL;
        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.get(url);
    }

    public boolean isUserLoggedIn(Context context){
        UsersDataSource usersDataSource = new UsersDataSource(context);
        List<User> usersList = usersDataSource.getAllUsers();

        // Any stored row counts as logged in, and a fresh UsersDataSource is made on each call.
        if(usersList.size()>0) return true;
        else return false;
    }

    public static void logout(Context context){
        Log.i("user", "logout");
        File dbFile = context.getDatabasePath("ixmevel_lite.db");
        if (dbFile.exists()) {
            dbFile.delete();
        }
        // changePassword and the Vacancy requests send AUTH_API_KEY as access_token, so after
        // logout they send an empty one.
        Appconfig.AUTH_USER_ID = -1;
        Appconfig.AUTH_API_KEY = "";
        FileUtils.deletePrivateFiles();
    }

    /**
     * registerData needs at least ten entries in this order: full name, is_itb, degree,
     * university, ktm, faculty, major, phone, email, password. Fewer entries throw
     * ArrayIndexOutOfBoundsException.
     */
    public void register(Handler callback, String[] registerData){
        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("full_name",registerData[0]));
        postData.add(new BasicNameValuePair("is_itb",registerData[1]));
        postData.add(new BasicNameValuePair("degree",registerData[2]));
        postData.add(new BasicNameValuePair("university",registerData[3]));
        postData.add(new BasicNameValuePair("ktm",registerData[4]));
        postData.add(new BasicNameValuePair("faculty",registerData[5]));
        postData.add(new BasicNameValuePair("major",registerData[6]));
        postData.add(new BasicNameValuePair("phone",registerData[7]));
        postData.add(new BasicNameValuePair("email",registerData[8]));
        postData.add(new BasicNameValuePair("password",registerData[9]));


        String url = BASE_URL + REGISTER_PARAM_URL;
        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.post(url, postData);
    }

    public static User getLoggedInUser(Context context){
        UsersDataSource usersDataSource = new UsersDataSource(context);
        List<User> usersList = usersDataSource.getAllUsers();

        // Returns the first stored user, or null when there is none, so callers must check for
        // null.
        if(usersList.size()>0) return usersList.get(0);
        else return null;
    }

    public static void changePassword(Handler callback, String oldPassword, String newPassword){
        ArrayList<NameValuePair> postData = new ArrayList<>();
        // The token comes from shared Appconfig state rather than a parameter, so this sends
        // whatever key is set at the time of the call.
        postData.add(new BasicNameValuePair("access_token", Appconfig.AUTH_API_KEY));
        postData.add(new BasicNameValuePair("old_password", oldPassword));
        postData.add(new BasicNameValuePair("new_password", newPassword));
        String url = "https://careers.example/api2/users/change_password/";
        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.post(url, postData);
    }

    public static void forgotPassword(Handler callback, String email){
        ArrayList<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("email", email));
        String url = "https://careers.example/api2/users/forgot_password/";
        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.post(url, postData);
    }

    public static void checkForUpdate(Handler callback, String appVersion){
        // appVersion is appended as it is as the last path segment, so version 1.2 ends the URL
        // with check_app_update/1.2.
        String url = "https://careers.example/api2/users/check_app_update/" + appVersion;
        AsyncHttpConnection connection = new AsyncHttpConnection(callback);
        connection.get(url);
    }


}
