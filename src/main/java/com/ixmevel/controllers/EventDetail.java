/*
 * Shows one stored event. The int extra "selected_id" picks the Event that EventDataSource loads.
 * Its fields fill the text views, and its HTML description is rendered in a WebView. The back key
 * and any action bar item both close the screen with the same delayed finish and left-to-right
 * transition.
 */
package com.ixmevel.controllers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.datasources.EventDataSource;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.models.Event;

/**
 * All lookups and view binding happen once, from onCreate through initActivity. The fields then
 * hold the views and the loaded event for the activity's lifetime.
 */
@SuppressLint("SimpleDateFormat")
public class EventDetail extends SherlockActivity implements View.OnClickListener {

	private ActionBar actionBar;
	private TextView title, date, time, place, organizer;
	private WebView content;
	private int eventId;
	private EventDataSource eventDataSource;
	private Event event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		initActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// finish runs 200 ms later on the main thread. overridePendingTransition is called right
		// after finish so the exit uses the left-to-right animations.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(R.anim.incoming_left_right,
						R.anim.outcoming_left_right);
			}
		}, 200L);
		// The item is never inspected, so every menu item, including home, schedules the same
		// close.
		return false;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity closes only through the delayed finish below.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(R.anim.incoming_left_right,
						R.anim.outcoming_left_right);
			}
		}, 200L);

	}

	private void initActivity() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);
		// setPadding takes pixels, so the home icon gets 12 px on each side whatever the screen
		// density.
		ImageView view = (ImageView) findViewById(android.R.id.home);
		view.setPadding(12, 0, 12, 0);
		actionBar.setTitle("Event Detail");

		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		time = (TextView) findViewById(R.id.time);
		place = (TextView) findViewById(R.id.place);
		organizer = (TextView) findViewById(R.id.organizer);
		content = (WebView) findViewById(R.id.description);

		// getExtras() must be non-null. If "selected_id" is missing, getInt yields 0 and that id
		// is looked up.
		eventId = getIntent().getExtras().getInt("selected_id");
		eventDataSource = new EventDataSource(this);
		event = eventDataSource.get(eventId);

		title.setText(event.title);
		String dateFrom = DateUtil.parseToReadableDate(event.dateFrom, "dd MMMM yyyy");
		String dateTo = DateUtil.parseToReadableDate(event.dateTo, "dd MMMM yyyy");
		// The comparison uses the formatted strings, so two timestamps on the same day show one
		// date. Different days show "first to second".
		date.setText(dateFrom.equals(dateTo) ? (dateFrom) : (dateFrom + " to " + dateTo));
		time.setText(event.time);
		place.setText(event.place);
		organizer.setText(event.organizer);
		
		content.getSettings().setBuiltInZoomControls(true);		
		content.setHorizontalScrollBarEnabled(true);		
		// The description is loaded as HTML with a base URL, so its relative links and images
		// resolve against that host. The history URL is null.
		content.loadDataWithBaseURL("https://portal.example/", event.description, "text/html", "utf-8", null);

	}

	@Override
	public void onClick(View view) {
	}
}
