/*
 * Displays the About Us page inside the news article layout, fetching its content asynchronously.
 * onCreateView binds the title and WebView, hides the unused time field, then calls
 * loadCurrentData, which hands a UI-thread Handler to News.getAboutUs. A message with what 1
 * carries an Exception that is only printed. A message with what 2 carries the JSON reply: status
 * 1 renders the page, and any other status ends the session and sends the user to LoginActivity.
 */
package com.ixmevel.controllers;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixmevel.R;
import com.ixmevel.models.News;
import com.ixmevel.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * About Us Fragment
 *
 */
public class AboutUsFragment extends SherlockFragment{

	private WebView content;
	private TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The news layout is reused, so its article_time view is hidden because nothing on this
		// page fills it.
		View v = inflater.inflate(R.layout.activity_news, container, false);
		
		title 	= (TextView) v.findViewById(R.id.article_title);
        TextView datetime 	= (TextView) v.findViewById(R.id.article_time);
        datetime.setVisibility(View.GONE);
        content = (WebView) v.findViewById(R.id.article_content);        
		// The views must be bound before this call, because the handler writes to title and
		// content when the reply arrives.
		loadCurrentData();

		return v;
	}


	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}




	protected void loadCurrentData() {

		// A no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread, so handleMessage may touch views.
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
							// optInt yields 0 when "status" is missing or not numeric, so a
							// malformed reply such as {} takes the logout branch.
							int status = dataJSONObj.optInt("status");
							if ( status == 1  ) {
								News news;
								news = new News(dataJSONObj.getJSONObject("data"));
								title.setText(news.title);
								content.getSettings().setBuiltInZoomControls(true);
								content.setHorizontalScrollBarEnabled(true); 
								// Relative links and images in fullText resolve against the base
								// URL; the null history URL leaves nothing to go back to.
								content.loadDataWithBaseURL("https://portal.example/", news.fullText, "text/html", "utf-8", null);
							} else {
								// session no longer valid: log out and go back to the login screen
								User.logout(getActivity());
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
								// Finishing removes this activity, so pressing back from the login
								// screen does not return here.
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

		
		News.getAboutUs(dataHandler); 

	}
}
