/*
 * Edits the CV's living situation: a place picked from a dropdown and a free-text dependants
 * field. The record is fetched through CVLiveStatus.getLiveStatusDetail and shown in the form.
 * saveDataChanges sends the form through CVLiveStatus.updateLiveStatus after checking that a place
 * is set. Replies reach Handlers as code 1 with an Exception or 2 with the JSON body.
 */
package com.ixmevel.controllers.cv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.models.CVLiveStatus;
import com.ixmevel.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStatus extends CVDetailActivity {
	Context activity;
	String title;
	String[] degreeArray;
	int array, btnId;
	
	Button livePlace;
	EditText liveDependants;
	
	Handler liveStatusHandler, updateLiveStatusHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_live_status);
		getSupportActionBar().setTitle(getString(R.string.live_status));
		
		// The dropdown is attached here, before initFields looks the same view up again and binds
		// liveDependants.
		livePlace = (Button) findViewById(R.id.live_place);
		dropdownBtnOnClick(this, "Live Place", R.array.live_array, livePlace, 0);
				
		initFields();
		// Both views must be bound before loading starts, because the load handler writes into
		// them.
		loadCurrentData();
	}

	@Override
	protected void loadCurrentData() {
		liveStatusHandler = new Handler() {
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
						// Only status 1 counts as success; any other value ends the session and
						// opens the login screen.
						if (status == 1) {
							CVLiveStatus cv = new CVLiveStatus(dataJSONObj.getJSONObject("data"));
							livePlace.setText(cv.livePlace);
							// The record's details field feeds the dependants box, and saving
							// writes it back to the same field.
							liveDependants.setText(cv.details);
						} else {
							User.logout(LiveStatus.this);
							startActivity(new Intent(LiveStatus.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e) {
						// A bad reply is only printed, and the form keeps its layout text.
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
		CVLiveStatus.getLiveStatusDetail(liveStatusHandler);
	}

	@Override
	protected void saveDataChanges() {
		final CVLiveStatus cv = new CVLiveStatus();
		updateLiveStatusHandler = new Handler() {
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
						// The save reply has three outcomes: 1 confirms and closes, 0 shows a
						// failure and keeps the form, and other values log out.
						if (status == 1) {
							Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
							finish();
						} else if (status == 0) {
							Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
						} else {
							User.logout(LiveStatus.this);
							startActivity(new Intent(LiveStatus.this, LoginActivity.class));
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
		
		cv.livePlace = livePlace.getText().toString();
		cv.details = liveDependants.getText().toString();
		
		boolean valid = true;
		
		// Only the place is required; an empty dependants field is still sent.
		if (cv.livePlace.equals("")) {
			valid = false;
		}
		
		if (valid)
			CVLiveStatus.updateLiveStatus(updateLiveStatusHandler, cv);
		else
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
	}
	
	private void initFields() {
		livePlace = (Button) findViewById(R.id.live_place);
		liveDependants = (EditText) findViewById(R.id.live_dependants);
	}
}
