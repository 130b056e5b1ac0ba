/*
 * Checks a server for a newer build of the running app, asks the user whether to update, downloads
 * the package through the system DownloadManager and opens it for installation once the download
 * finishes. checkAppUpdate sends the installed version name through User.checkForUpdate and reads
 * the JSON reply in a Handler. A positive reply leads to showPromptUpdate, then getNewApp. The
 * constructor registers a broadcast receiver, and getNewApp and that receiver share
 * downloadedFileName to find the finished file.
 */
package com.ixmevel.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.models.User;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdate {
	
	/**
	 * Name of the package file most recently queued by getNewApp, read by the completion receiver.
	 * While it is still the empty string, the receiver ignores completion broadcasts.
	 */
	private String downloadedFileName = "";
	private Activity activity = null;
	
	public AppUpdate(Activity activity){ 
		this.activity = activity;
		// Registering on construction means each AppUpdate instance adds its own listener for
		// download-completion broadcasts.
		this.activity.registerReceiver(
        		getBroadcastReceiver(), 
        		new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                );
	}
	
	private BroadcastReceiver getBroadcastReceiver(){
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            // The completion broadcast is not matched to a download id here, so any finished
	            // download reaches this point. The file-name and existence checks stop it from
	            // opening anything unless the expected file is on disk.
	            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
	            	if(!downloadedFileName.equalsIgnoreCase("")){
		            	File downloadedFile = new File(
	        			Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS,
	        			downloadedFileName);
		            	
		            	if (downloadedFile.exists()) {
			            	Intent intentExec = new Intent();
			            	intentExec.setAction(android.content.Intent.ACTION_VIEW);
			            	// Sends a file URI typed as an Android package archive to whichever
			            	// activity handles that type, which starts the install flow.
			            	intentExec.setDataAndType(Uri.fromFile(downloadedFile), "application/vnd.android.package-archive");
			            	activity.startActivity(intentExec);
			            }
	            	}
	            }
	        }
	    };
		return receiver;
	}
		
	private void showPromptUpdate(final String url){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(activity.getString(R.string.prompt_update_app));
		dialogBuilder.setMessage(activity.getString(R.string.ask_update_app));
		dialogBuilder.setPositiveButton(activity.getResources().getText(R.string.yes), new OnClickListener() 
		{
			public void onClick(DialogInterface dialog,  int whichButton) 
			{
				// The update is fetched only when the user taps yes. No and cancel just close the
				// dialog.
				getNewApp(url);
			}
		});
		dialogBuilder.setNegativeButton(activity.getString(R.string.no), new OnClickListener() 
		{
			public void onClick(DialogInterface dialog,  int whichButton) 
			{
				dialog.dismiss();
			}
		});
		dialogBuilder.setCancelable(true);
		dialogBuilder.create().show();
		
	}
	
	/**
	 * The no-argument Handler binds to the calling thread's looper, so this must be called on a
	 * thread that has one. Replies arrive as what 1, with an exception in obj, or what 2, with the
	 * response string in obj.
	 */
	public void checkAppUpdate(final boolean runInBackgorund){
		String versionName = "";
		try {
			// If the package lookup fails, the empty version name is still sent to the server.
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: // request failed
					((Exception) msg.obj).printStackTrace();
					break;
				case 2: // response received
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						// Only status 1 together with update true prompts for an update. For
						// example, {"status":1,"update":false} or a reply with no status falls to
						// the no-updates branch. A parse failure shows no dialog.
						if (jsonObject.optInt("status") == 1 && jsonObject.optBoolean("update")) {
							showPromptUpdate(jsonObject.optString("url"));
						} else {
							showPromptNoUpdates(runInBackgorund);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		User.checkForUpdate(updateHandler, versionName);
	}
	
	private void showPromptNoUpdates(final boolean runInBackgorund){		
		// A background check that finds no update stays silent. Only a foreground check tells the
		// user they already have the latest version.
		if(!runInBackgorund){
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			dialogBuilder.setTitle(activity.getString(R.string.prompt_update_app));
			dialogBuilder.setMessage(activity.getString(R.string.your_application_is_the_latest_version));
			dialogBuilder.setPositiveButton(activity.getResources().getText(R.string.ok), new OnClickListener() 
			{
				public void onClick(DialogInterface dialog,  int whichButton) 
				{
					dialog.dismiss();
				}
			});
			dialogBuilder.setCancelable(true);
			dialogBuilder.create().show();
		}
	}
	
	private void getNewApp(final String url){
		Handler handler = new Handler();
		// The download setup is posted to run 50 ms later on this thread's looper rather than
		// inside the click callback.
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	Toast.makeText(activity, activity.getString(R.string.downloading), Toast.LENGTH_LONG).show();
                DownloadManager mManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
                
                Uri uri = Uri.parse(url);
                DownloadManager.Request mRqRequest = new DownloadManager.Request(Uri.parse(url));
                mRqRequest.setTitle(uri.getLastPathSegment());
                  
                String fileNameOriExt = uri.getLastPathSegment();			
    			// Extension-free base name, used to build numbered alternatives when the plain
    			// name is taken.
    			String fileNameOri = fileNameOriExt.substring(0,fileNameOriExt.lastIndexOf("."));
    			
    			String fileNameNew = fileNameOriExt;
    			
    			int suffix = 1;					
    			File downloadedFile = new File(
    					Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS,
    					fileNameNew);		
    			Log.i("Environment.DIRECTORY_DOWNLOADS", Environment.DIRECTORY_DOWNLOADS);
    			// pick a file name that does not exist yet in the downloads folder
    			while (downloadedFile.exists()) {
    				fileNameNew = fileNameOri+"-"+suffix+".apk";
    				downloadedFile = new File(
                			Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS,
                			fileNameNew
            			);
    				suffix++;
    			}
    			// Stored before enqueueing so the receiver later looks for exactly this name.
    			downloadedFileName = fileNameNew;
    			
                // The destination is the same public Downloads path the collision check and the
                // receiver build.
                mRqRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadedFileName);

                mRqRequest.setMimeType("application/vnd.android.package-archive");
                
                mManager.enqueue(mRqRequest);
		    }
		}, 50);
	}

}
