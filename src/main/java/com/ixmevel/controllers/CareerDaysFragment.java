/*
 * Career-days screen: shows event description text, a button that opens the event site in a
 * browser, and a ticket button for logged-in users. onCreateView decides the login state, binds
 * the views, then calls loadTicketData. When the ticket data reply has status 1, it shows the
 * description and chains into loadCurrentData, which posts the user name to the getticket
 * endpoint. A "success" reply to that post makes the ticket button queue a PDF download with
 * DownloadManager. A receiver registered between onStart and onStop opens the system downloads
 * screen when a download completes.
 */
package com.ixmevel.controllers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixmevel.R;
import com.ixmevel.config.Appconfig;
import com.ixmevel.config.AsyncHttpConnection;
import com.ixmevel.datasources.UsersDataSource;
import com.ixmevel.helpers.TextUtil;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Career Days fragment
 * 
 *
 */
public class CareerDaysFragment extends SherlockFragment{
	/**
	 * Its click listener is set only after a successful getticket reply; otherwise it may be
	 * disabled with the print_ticket_disabled text.
	 */
	private Button tiket;
	private TextView content;
	/**
	 * Activity captured in onCreateView, used later as the Toast context inside delayed callbacks.
	 */
	private Context thisContext;
	/**
	 * Replaced with a new receiver in each onStart and unregistered in the matching onStop.
	 */
	DownLoadComplte mDownload;
	/**
	 * Defaults to true and is cleared in onCreateView before initView and the loaders read it.
	 */
	private boolean isLogin = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		thisContext = getActivity();
		View v = inflater.inflate(R.layout.career_days, container, false);

		// The login check must come first because initView hides the ticket button and both
		// loaders skip their requests when isLogin is false.
		User user = new User();
		user = User.getLoggedInUser(getActivity());
		if(user==null){
			Log.i("isUser", "NULL");
			isLogin=false;
		}
		
		initView(v);

		loadTicketData();

		return v;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	protected void initView(View v) {
		content = (TextView)v.findViewById(R.id.content);
		Button web = (Button)v.findViewById(R.id.btn_web);
		web.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Handler delayThis = new Handler();
				// The browser is launched after a 50 ms delay rather than directly in the click.
				delayThis.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/titiankarir/"));
						startActivity(browserIntent);
					}
				}, 50L);
			}
		});    
		this.tiket = (Button) v.findViewById(R.id.btn_tiket);

		// Logged-out users never see the ticket button.
		if(!isLogin){
			tiket.setVisibility(View.GONE);
		}
	}

	public void loadCurrentData() {
		// Created on the UI thread, so its handleMessage may change the ticket button.
		Handler dataHandler = new Handler(){
			@Override
			public void handleMessage(Message message){
				switch(message.what){
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					break;
				case 2:
					String response = (String) message.obj; 
					try {
						JSONObject dataJSONObj = new JSONObject(response);
						// optString returns an empty string when "status" is missing, which fails
						// the case-insensitive match and disables the button.
						if ( dataJSONObj.optString("status").equalsIgnoreCase("success") ) {
							// The "data" value is inserted between the base path and "pdf" with no
							// separator added.
							final String dataUrl = "https://portal.example/titiankarir/"+ dataJSONObj.optString("data") + "pdf";
							tiket.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Handler delayThis = new Handler();
									delayThis.postDelayed(new Runnable() {
										@Override
										public void run() {
																	
											Toast.makeText(thisContext, "Downloading ...", Toast.LENGTH_LONG).show();
											
											// The DownloadManager is fetched through the activity
											// when the delayed Runnable runs, not when the
											// listener is attached.
											DownloadManager mManager= (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
											DownloadManager.Request mRqRequest = new DownloadManager.Request(
													Uri.parse(dataUrl));
											mRqRequest.setDescription(dataUrl);
											
											// The returned download id is not kept; completion is
											// noticed only through the DownLoadComplte receiver.
											mManager.enqueue(mRqRequest);
										}
									}, 50L);
								}
							});
						} else {
							tiket.setEnabled(false);
							tiket.setText(getString(R.string.print_ticket_disabled));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}   

					break;
				default:
					break;
				}
			}
		};

		// The user name is read even when logged out, but the request is sent only when isLogin is
		// true.
		UsersDataSource usersDataSource = new UsersDataSource(getActivity());
		String userName = usersDataSource.getCurrentUserName();
		if(isLogin){
			getTicket(dataHandler, userName); 
		}

	}

	public void loadTicketData() {

		Handler dataHandler = new Handler(){
			@Override
			public void handleMessage(Message message){
				switch(message.what){
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					break;
				case 2:
					String response = (String) message.obj; 
					try {
						JSONObject dataJSONObj = new JSONObject(response);
						// optInt gives 0 for a missing status, so {} takes the status 0 branch.
						// There getJSONObject("data") then throws, which the catch below prints,
						// after the button has already been disabled.
						int status = dataJSONObj.optInt("status");
						if ( status == 1  ) {
							String desc = TextUtil.html2text(dataJSONObj.getJSONObject("data").optString("description")).trim();
							content.setText(desc);
							// The ticket request is sent only after the ticket data reports status
							// 1, so the two calls always run in this order.
							loadCurrentData();
						} else if (status == 0){
							tiket.setEnabled(false);
							tiket.setText(getString(R.string.print_ticket_disabled));
							String desc_off = TextUtil.html2text(dataJSONObj.getJSONObject("data").optString("description_off")).trim();
							content.setText(desc_off);
						} else {
							// Any status other than 0 or 1 ends the session and replaces the
							// activity with LoginActivity.
							User.logout(getActivity());

							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
							getActivity().finish();
						}  
					} catch (JSONException e1) {
						e1.printStackTrace();
					}   

					break;
				default:
					break;
				}
			}
		};	
		if(isLogin){
			getTicketData(dataHandler);
		}
	}

	/**
	 * Posts the current user name as the "ixmevel_search" form field; the reply arrives on the given
	 * handler.
	 */
	public static void getTicket(Handler handler, String userName) {
		ArrayList<NameValuePair> dataList = new ArrayList<NameValuePair>();
		BasicNameValuePair authKeyParam = new BasicNameValuePair("ixmevel_search", userName);     
		dataList.add(authKeyParam);         
		String go ="https://portal.example/titiankarir/getticket";
		AsyncHttpConnection connection = new AsyncHttpConnection(handler);
		// The request is sent as a form POST through AsyncHttpConnection, which delivers the
		// result to handler.
		connection.post(go, dataList);
	}

	public static void getTicketData(Handler handler) {
		// The API key from Appconfig is appended as the access_token query parameter of a GET
		// request.
		String url = "https://portal.example/api2/events/get_ticket_data?access_token=" + Appconfig.AUTH_API_KEY;
		AsyncHttpConnection connection = new AsyncHttpConnection(handler);
		connection.get(url);
	}

	/**
	 * Registered on every start and unregistered on every stop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Intent filter to get notified when downloads go finish
		mDownload = new DownLoadComplte();
		// Intent with ACTION_DOWNLOAD_COMPLETE
		getActivity().registerReceiver(mDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	
	@Override
	public void onStop() {
		super.onStop();
		// unregister the Download complete intent
		getActivity().unregisterReceiver(mDownload);  
	}
	
	/**
	 * Inner class so onReceive can call the fragment's startActivity.
	 */
	private class DownLoadComplte extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the download-complete action opens the system downloads view.
			if (intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				Intent mView = new Intent();
				mView.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
				startActivity(mView);
			}
		}
	}

}
