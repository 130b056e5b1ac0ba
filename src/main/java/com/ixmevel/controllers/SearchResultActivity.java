/*
 * Shows search results as one list fragment, picked by the topic passed in the launching intent's
 * extras. When no extras arrive, it falls back to the companies list. onCreate reads the keywords
 * and topic, plus degree and category filters for vacancies and internships only. It then fills
 * the content area with the matching fragment and hands it those values. Selecting any menu item
 * closes the screen.
 */
package com.ixmevel.controllers;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.controllers.tabs.TabAnnouncement;
import com.ixmevel.controllers.tabs.TabCompany;
import com.ixmevel.controllers.tabs.TabInternship;
import com.ixmevel.controllers.tabs.TabVacancy;

public class SearchResultActivity extends SherlockFragmentActivity {

	String keywords = "";
	private String topic = "";
	private String degree = "";
	private String category = "";
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);
		
		// Finds the action bar's home icon view by its platform id and widens its horizontal
		// padding; the cast relies on that view being an ImageView.
		ImageView homeButton = (ImageView) findViewById(android.R.id.home);
		homeButton.setPadding(12, 0, 12, 0);
		
		Bundle extras = getIntent().getExtras();
		// Default topic, kept only when the intent carries no extras.
		topic = getString(R.string.companies);
		
		if (extras != null) {
			keywords = extras.getString("keywords", "");
			Log.i("keywords", keywords);
			
			// Overrides the default; for topics other than vacancies and internships, degree and
			// category stay empty strings.
			topic = extras.getString("selectedTopicText");
			Log.i("topic", topic);
			if (topic.equalsIgnoreCase(getResources().getString(R.string.vacancies))
					|| topic.equalsIgnoreCase(getResources().getString(R.string.internships))) {
				degree = extras.getString("selectedDegree", "");
				Log.i("degree", degree);
				category = extras.getString("selectedCategoryText", "");
				Log.i("category", category);
			}
		}
		
		FragmentManager fm = getSupportFragmentManager();

		// Adds a fragment only when the content area is empty, so a recreated activity reuses the
		// restored fragment instead of stacking a second one.
		if (fm.findFragmentById(android.R.id.content) == null) {
			// Matching ignores case against string resources; a topic matching none of the four
			// branches adds nothing, leaving the screen blank.
			if (topic.equalsIgnoreCase(getResources().getString(R.string.companies))) {
				Log.i("Selected Topic: ", "companies");
				TabCompany.CompanyListFragment list = new TabCompany.CompanyListFragment();
				list.setKeywords(keywords);
				fm.beginTransaction().add(android.R.id.content, list).commit();
			}
			else if (topic.equalsIgnoreCase(getResources().getString(R.string.vacancies))) {
				TabVacancy.VacancyListFragment list = new TabVacancy.VacancyListFragment();
				list.setKeywords(keywords, degree, category);
				fm.beginTransaction().add(android.R.id.content, list).commit();
			}
			else if (topic.equalsIgnoreCase(getResources().getString(R.string.internships))) {
				TabInternship.InternshipListFragment list = new TabInternship.InternshipListFragment();
				list.setKeywords(keywords, degree, category);
				fm.beginTransaction().add(android.R.id.content, list).commit();
			}
			else if (topic.equalsIgnoreCase(getResources().getString(R.string.announcements))) {
				TabAnnouncement.AnnouncementListFragment list = new TabAnnouncement.AnnouncementListFragment();
				list.setKeywords(keywords);
				fm.beginTransaction().add(android.R.id.content, list).commit();
			}	
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Every selected item finishes the activity, so the home/up icon behaves like back;
		// returning false reports the event as not consumed.
		finish();
		return false;
	}
}
