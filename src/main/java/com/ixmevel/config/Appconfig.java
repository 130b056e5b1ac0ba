package com.ixmevel.config;

import android.os.Environment;

/**
 * Session and storage settings shared by the whole app. A user id of -1 and an empty key mean
 * that nobody is logged in.
 */
public class Appconfig {

    public static String AUTH_API_KEY = "";
    public static int AUTH_USER_ID = -1;

    // Set when a login or an application changes what the drawer shows; the fragment manager
    // relaunches itself on resume and clears it.
    public static boolean needToRefresh = false;

    public static final String CV_PATH = Environment.getExternalStorageDirectory() + "/Android/data/com.ixmevel/cv/";
    public static final String FILE_MANAGER_PATH = Environment.getExternalStorageDirectory() + "/Android/data/com.ixmevel/file_manager/";
    // Downloaded files land here through DownloadManager's public directory ITBCareerCenter/FileManager.
    public static final String FILE_MANAGER_PATH_VISIBLE = Environment.getExternalStorageDirectory() + "/ITBCareerCenter/FileManager/";
}
