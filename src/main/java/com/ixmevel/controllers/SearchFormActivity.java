/*
 * Collects search criteria through picker dialogs and a keyword field, then starts
 * SearchResultActivity with them as extras. Topic, degree and category each come from a
 * string-array resource chosen by list index. The degree and category buttons are shown only when
 * the topic text is Vacancies or Internships, ignoring case. Index 0 of the degree and category
 * lists means no filter and is sent as an empty string. One AlertDialog.Builder serves all three
 * pickers, and each click replaces its title and items before creating a new dialog.
 */
package com.ixmevel.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;

public class SearchFormActivity extends SherlockActivity implements android.view.View.OnClickListener {

	private Button srcBtnTopic, srcBtnDegree, srcBtnCategory, srcBtnOk;
	private EditText srcEtSearchField;
	private AlertDialog.Builder builder;
	private AlertDialog alert;

	private ActionBar actionBar;

	/**
	 * An empty string means no degree filter; it is set initially and again when index 0 is
	 * chosen.
	 */
	private String selectedDegree;
	/**
	 * The topic id is the list index in src_topics; the category id is parsed from the parallel
	 * src_categories_id array rather than taken from the index.
	 */
	private int selectedCategoryId, selectedTopicId;
	private String selectedCategoryText, selectedTopicText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_form);
		initSearchFromActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu item, not just home, closes the screen after a 200 ms delay with a
		// left-to-right animation; the method returns false.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				overridePendingTransition(R.anim.incoming_left_right, R.anim.outcoming_left_right);
			}
		}, 200);
		return false;
	}

	private void initSearchFromActivity() {
		// SET UP ACTIONBAR
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);
		actionBar.setTitle("Search");

		ImageView view = (ImageView) findViewById(android.R.id.home);
		view.setPadding(12, 0, 12, 0);

		srcEtSearchField = (EditText) findViewById(R.id.src_et_search_field);

		srcBtnTopic = (Button) findViewById(R.id.src_btn_topic);
		srcBtnDegree = (Button) findViewById(R.id.src_btn_degree);
		srcBtnCategory = (Button) findViewById(R.id.src_btn_category);
		srcBtnOk = (Button) findViewById(R.id.src_btn_ok);
		srcBtnTopic.setOnClickListener(this);
		srcBtnDegree.setOnClickListener(this);
		srcBtnCategory.setOnClickListener(this);
		srcBtnOk.setOnClickListener(this);

		builder = new AlertDialog.Builder(this);

		selectedTopicId = 0;
		selectedDegree = "";
		selectedCategoryId = 0;
		// The starting topic is read from the button's layout text, so the initial visibility of
		// the degree and category buttons matches whatever topic the layout shows.
		selectedTopicText = srcBtnTopic.getText().toString();
		if (selectedTopicText.equalsIgnoreCase("Vacancies") || selectedTopicText.equalsIgnoreCase("Internships")) {
			showVacancyOption();
		} else {
			hideVacancyOption();
		}
		selectedCategoryText = "";
	}

	private void hideVacancyOption() {
		// Hiding does not clear selectedDegree or selectedCategoryId, so earlier choices stay in
		// the fields and are still sent by the OK button.
		srcBtnDegree.setVisibility(View.GONE);
		srcBtnCategory.setVisibility(View.GONE);
	}

	private void showVacancyOption() {
		srcBtnDegree.setVisibility(View.VISIBLE);
		srcBtnCategory.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		if (v == srcBtnTopic) {
			builder.setTitle("Topic");
			builder.setItems(R.array.src_topics, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					// which indexes the same array the dialog displays, so the label and id stay
					// aligned.
					String[] topic = getResources().getStringArray(R.array.src_topics);

					srcBtnTopic.setText(topic[which]);
					selectedTopicId = which;
					selectedTopicText = topic[which];

					if ((selectedTopicText.equalsIgnoreCase("Vacancies") || selectedTopicText.equalsIgnoreCase("Internships"))) {
						showVacancyOption();
					} else {
						hideVacancyOption();
					}
				}
			});
			alert = builder.create();

			alert.show();

		} else if (v == srcBtnDegree) {
			builder.setTitle("Degree");
			builder.setItems(R.array.src_degrees, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					String[] degree = getResources().getStringArray(R.array.src_degrees);
					srcBtnDegree.setText(degree[which]);
					if (which != 0) {
						selectedDegree = degree[which];
					} else {
						selectedDegree = "";
					}
				}
			});
			alert = builder.create();
			alert.show();

		} else if (v == srcBtnCategory) {
			builder.setTitle("Category");
			builder.setItems(R.array.src_categories, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					String[] category = getResources().getStringArray(R.array.src_categories);
					srcBtnCategory.setText(category[which]);

					String[] categoryId = getResources().getStringArray(R.array.src_categories_id);
					// Parsed for every choice, including index 0, so src_categories_id needs an
					// integer at each index of src_categories.
					selectedCategoryId = Integer.parseInt(categoryId[which]);
					if (which != 0) {
						selectedCategoryText = category[which];
					} else {
						selectedCategoryText = "";
					}
				}
			});
			alert = builder.create();
			alert.show();

		} else if (v == srcBtnOk) {
			// All six values are sent whatever the topic; keywords come straight from the text
			// field and may be empty.
			Intent searchResultintent = new Intent(this, SearchResultActivity.class);

			searchResultintent.putExtra("selectedTopicId", selectedTopicId);
			searchResultintent.putExtra("selectedTopicText", selectedTopicText);
			searchResultintent.putExtra("keywords", srcEtSearchField.getText().toString());
			searchResultintent.putExtra("selectedDegree", selectedDegree);
			searchResultintent.putExtra("selectedCategoryId", selectedCategoryId);
			searchResultintent.putExtra("selectedCategoryText", selectedCategoryText);

			startActivity(searchResultintent);
			// Right-to-left transition, mirrored by the left-to-right one used when leaving
			// through the menu.
			overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
		}

	}
}
