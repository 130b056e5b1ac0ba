/*
 * Edits up to five interest categories of the CV, each held as the label of a dropdown button.
 * Loading fetches the record through CVInterest.getInterest and shows each interest, or the
 * choose_interest placeholder where none is set. Saving reads the five labels back, drops any
 * still equal to the placeholder and sends the rest as a JSON array string through
 * CVInterest.updateInterest. Replies arrive on Handlers as message code 1 with an Exception or 2
 * with the JSON body; other codes are ignored.
 */
package com.ixmevel.controllers.cv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.models.CVInterest;
import com.ixmevel.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interest extends CVDetailActivity {
	CheckBox chkInterest;
	/**
	 * The five buttons share one category array. Their text is both what the user sees and what
	 * gets saved.
	 */
	Button interest1, interest2, interest3, interest4, interest5;
	private Handler interestHandler, updateInterestHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_interest);
		getSupportActionBar().setTitle(getString(R.string.interest));
		
		initFields();
		loadCurrentData();
	}
	
	private void initFields() {		
		interest1 = (Button) findViewById(R.id.interest_1);
		dropdownBtnOnClick(this, "All Categories", R.array.src_categories, interest1, 0);
		
		interest2 = (Button) findViewById(R.id.interest_2);
		dropdownBtnOnClick(this, "All Categories", R.array.src_categories, interest2, 0);
		
		interest3 = (Button) findViewById(R.id.interest_3);
		dropdownBtnOnClick(this, "All Categories", R.array.src_categories, interest3, 0);
		
		interest4 = (Button) findViewById(R.id.interest_4);
		dropdownBtnOnClick(this, "All Categories", R.array.src_categories, interest4, 0);
		
		interest5 = (Button) findViewById(R.id.interest_5);
		dropdownBtnOnClick(this, "All Categories", R.array.src_categories, interest5, 0);
	}
	
	JSONArray varArray;
	JSONArray interestArray;
	
	@Override
	protected void loadCurrentData() {
		interestHandler = new Handler() {
			@SuppressLint("ShowToast")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception ex = (Exception) msg.obj;
					ex.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) msg.obj;
					try {
						JSONObject dataJSONObj = new JSONObject(response);
						int status = dataJSONObj.optInt("status");
						// Any status but 1 logs the user out and opens the login screen.
						if (status == 1) {
							String choose = getResources().getString(R.string.choose_interest);
							
							CVInterest cv = new CVInterest(dataJSONObj.getJSONObject("data"));
							
							// A null interest shows the placeholder, which saveDataChanges
							// recognizes and leaves out of the saved list.
							interest1.setText(cv.interest1==null?choose:cv.interest1);
							interest2.setText(cv.interest2==null?choose:cv.interest2);
							interest3.setText(cv.interest3==null?choose:cv.interest3);
							interest4.setText(cv.interest4==null?choose:cv.interest4);
							interest5.setText(cv.interest5==null?choose:cv.interest5);
						} else {
							User.logout(Interest.this);
							startActivity(new Intent(Interest.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
		CVInterest.getInterest(interestHandler);
	}

	@Override
	protected void saveDataChanges() {
		final CVInterest cv = new CVInterest();
		updateInterestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception ex = (Exception) msg.obj;
					ex.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) msg.obj;
					try {
						JSONObject dataJSONObj = new JSONObject(response);
						int status = dataJSONObj.optInt("status");
						// The save reply has three outcomes: 1 confirms and closes, 0 reports
						// failure and stays on the form, and anything else logs out.
						if (status == 1) {
							Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
							
							finish();
						} else if (status == 0) {
							Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
						} else {
							User.logout(Interest.this);
							startActivity(new Intent(Interest.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
			}
		};
		
		cv.interest1 = interest1.getText().toString();
		cv.interest2 = interest2.getText().toString();
		cv.interest3 = interest3.getText().toString();
		cv.interest4 = interest4.getText().toString();
		cv.interest5 = interest5.getText().toString();
		
		JSONArray varArray = new JSONArray();
		
		// Buttons still showing the placeholder text are left out
		String choose = getResources().getString(R.string.choose_interest);
		
		// The comparison ignores case, and button order is kept. For example, with interests 1 and
		// 3 set to "A" and "B" and the rest on the placeholder, interest becomes ["A","B"].
		if (!cv.interest1.equalsIgnoreCase(choose))
			varArray.put(cv.interest1);
		if (!cv.interest2.equalsIgnoreCase(choose))
			varArray.put(cv.interest2);
		if (!cv.interest3.equalsIgnoreCase(choose))
			varArray.put(cv.interest3);
		if (!cv.interest4.equalsIgnoreCase(choose))
			varArray.put(cv.interest4);
		if (!cv.interest5.equalsIgnoreCase(choose))
			varArray.put(cv.interest5);
		// No check follows, so choosing nothing sends the empty array "[]".
		cv.interest = varArray.toString();
		
		CVInterest.updateInterest(updateInterestHandler, cv);
	}
}
