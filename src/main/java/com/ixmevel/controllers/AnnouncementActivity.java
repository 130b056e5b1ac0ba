/*
 * Shows the detail of one stored announcement. onCreate sets the layout and calls
 * initAnnouncementActivity, which reads the "selected_id" intent extra. With that id it loads the
 * announcement from AnnouncementsDataSource and its employer from EmployersDataSource. It then
 * fills the action bar title, the title, company, formatted time and the HTML body. Leaving
 * through the up button or the back key finishes the activity after a 200 ms delay, using a
 * left-to-right exit animation.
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
import com.ixmevel.datasources.AnnouncementsDataSource;
import com.ixmevel.datasources.EmployersDataSource;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.models.Announcement;
import com.ixmevel.models.Employer;

/**
 * Activity to display an Announcement's detail
 * 
 *
 */
@SuppressLint("SimpleDateFormat")
public class AnnouncementActivity extends SherlockActivity implements
		View.OnClickListener {

	private TextView annTvTitle;
	private TextView annTvCompanyName;
	private TextView annTvTime;
	private WebView annWvAnnouncementContent;
	/**
	 * Set once in initAnnouncementActivity, and only when the id is positive.
	 */
	private Announcement announcement;
	private AnnouncementsDataSource announcementsDataSource;

	/**
	 * Holds -1 when the extra is absent, which skips all loading.
	 */
	private int announcementId;

	private ActionBar actionBar;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement);

		initAnnouncementActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The finish is posted 200 ms later rather than run immediately, so any options item
		// triggers the same delayed exit as the back key.
		Handler delayThis = new Handler();
		delayThis.postDelayed(new Runnable() {

			@Override
			public void run() {
				AnnouncementActivity.this.finish();
				// Called right after finish so that this pair of animations replaces the default
				// exit transition.
				overridePendingTransition(R.anim.incoming_left_right, R.anim.outcoming_left_right);
			}
		}, 200L);
		return false;

	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; the posted Runnable does the finishing, giving the
		// same delayed animated exit as the up button.
		Handler delayThis = new Handler();
		delayThis.postDelayed(new Runnable() {

			@Override
			public void run() {
				AnnouncementActivity.this.finish();
				overridePendingTransition(R.anim.incoming_left_right, R.anim.outcoming_left_right);
			}
		}, 200L);
	}

	/**
	 * initialize various components in this Activity
	 * 
	 */
	private void initAnnouncementActivity() {

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);
		ImageView upView = (ImageView) findViewById(android.R.id.home);
		// Padding is set on the home icon view that the action bar places under android.R.id.home.
		upView.setPadding(12, 0, 12, 0); 

		this.annTvTitle = (TextView) this.findViewById(R.id.ann_tv_title);
		this.annTvCompanyName = (TextView) this
				.findViewById(R.id.ann_tv_company_name);
		this.annTvTime = (TextView) this.findViewById(R.id.ann_tv_time);
		this.annWvAnnouncementContent = (WebView) this
				.findViewById(R.id.ann_wv_announcement_content);

		// An id of 0 or below, including the -1 default, leaves every view at its layout default.
		this.announcementId = this.getIntent().getExtras()
				.getInt("selected_id", -1);
		if (announcementId > 0) {
			try {
				this.announcementsDataSource = new AnnouncementsDataSource(this);
				this.announcement = announcementsDataSource
						.getByID(announcementId);
				// The employer is found through the foreign key announcement.employerId, so both
				// records must exist to fill the company name.
				Employer employer = new EmployersDataSource(
						getApplicationContext())
						.get(announcement.employerId);

				actionBar.setTitle(announcement.title);
				annTvTitle.setText(announcement.title);
				annTvCompanyName.setText(employer.employerName);

				// format the time into readable format
				String timeStr = DateUtil.parseToReadableDate(announcement.created);
				annTvTime.setText(timeStr);
				annWvAnnouncementContent.getSettings().setBuiltInZoomControls(true);
				annWvAnnouncementContent.setHorizontalScrollBarEnabled(true);
				// The announcement body is HTML, loaded with relative references resolved against
				// the base URL and with zoom controls and horizontal scrolling enabled.
				annWvAnnouncementContent.loadDataWithBaseURL("https://portal.example/", announcement.fullText, "text/html", "utf-8", null);
			} catch (NullPointerException e) {
				// A null announcement or employer lands here; views already set keep their values
				// and the rest stay at their defaults.
				e.printStackTrace();
			}
		}
	}
}
