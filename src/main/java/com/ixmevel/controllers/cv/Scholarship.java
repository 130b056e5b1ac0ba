/*
 * Presents the user's CV scholarships as editable rows, fetched from the server and saved back as
 * one JSON array. Loading parses the reply and calls createDataView for each record, and the add
 * button inserts empty rows through addDataView. Each row's position in dataLayoutList matches its
 * position in listOfId, which stores the scholarship id, 0 for a new row, or -1 after removal.
 * saveDataChanges walks listOfId, reads the text fields of every row not marked -1, and submits
 * only if none is empty. Network results come back as Handler messages, with what 1 carrying an
 * Exception and what 2 carrying the reply string.
 */
package com.ixmevel.controllers.cv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.models.CVScholarship;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scholarship extends CVDetailActivity {

	/**
	 * Created with the deprecated no-argument constructor, so messages run on the thread that
	 * creates them, the UI thread here.
	 */
	@SuppressWarnings("deprecation")
	Handler dataHandler, updateDataHandler;

	private LinearLayout dataLLStage;
	private LinearLayout dataLayout;
	
	/**
	 * Overwritten for every live row during a save; they hold no state between calls.
	 */
	EditText from, year;

	// data layout list
	private ArrayList<LinearLayout> dataLayoutList;
	/**
	 * Parallel to dataLayoutList; entries are never deleted, only replaced with -1, so indexes
	 * stay stable.
	 */
	private ArrayList<Integer> listOfId;
	/**
	 * Used as both list index and view id for the next row, then incremented at the end of each
	 * create or add.
	 */
	private int listId;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_list);
		getSupportActionBar().setTitle(getText(R.string.scholarship));
		initView();
		// initView has to run first, because the rows built from the reply need the inflater,
		// stage and lists.
		loadCurrentData();
	}

	/**
	 * Initialise display for views
	 */
	private void initView() {
		dataLLStage = (LinearLayout) findViewById(R.id.ll_stage);

		dataLayoutList = new ArrayList<LinearLayout>();
		listOfId = new ArrayList<Integer>();
		listId = 0;

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Button addBtn = (Button) findViewById(R.id.btn_add);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDataView();
			}
		});
	}

	/**
	 * Load current CV info
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void loadCurrentData() {
		dataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception curEx = (Exception) msg.obj;
					curEx.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) msg.obj;
					try {
						// A status other than 1, or none, which optInt reports as 0, sends the
						// user to the login screen.
						JSONObject dataJSONObj = new JSONObject(response);

						// authentication success
						if (dataJSONObj.optInt("status") == 1) {
							// optString followed by a new parse accepts the data field either as a
							// nested array or as a string containing one.
							JSONArray dataJSONArray = new JSONArray(
									dataJSONObj.optString("data"));

							// An empty array only shows a toast; the stage keeps any rows already
							// added.
							if (dataJSONArray.length() > 0) {
								for(int i = 0; i < dataJSONArray.length(); i++) {
									CVScholarship myCV = new CVScholarship(dataJSONArray.getJSONObject(i));
									createDataView(myCV);
								}
							} else {
								Toast toast = Toast.makeText(
										getApplicationContext(),
										getString(R.string.no_data),
										Toast.LENGTH_SHORT);
								toast.show();
							}

						} else {
							User.logout(Scholarship.this);
							startActivity(new Intent(Scholarship.this,
									LoginActivity.class));
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};

		// Fires the fetch; dataHandler fills the stage once the reply arrives.
		CVScholarship.getScholarship(dataHandler);
	}

	/**
	 * Update info
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void saveDataChanges() {
		// Status 1 closes the screen, status 0 shows a failure toast, and any other value logs the
		// user out.
		updateDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception curEx = (Exception) msg.obj;
					curEx.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.optInt("status") == 1) {
							// change success
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getString(R.string.saved),
									Toast.LENGTH_SHORT);
							toast.show();
							finish();
						} else if (jsonObject.optInt("status") == 0) {
							// change failed
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getString(R.string.save_failed),
									Toast.LENGTH_SHORT);
							toast.show();
						} else {
							User.logout(Scholarship.this);
							startActivity(new Intent(Scholarship.this,
									LoginActivity.class));
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};

		JSONArray dataJSONArray = new JSONArray();
		int k = 0;
		int i;
		boolean valid = true;
		// i tracks the list position, including skipped entries; for ids [5, 0, -1], i runs 0, 1,
		// 2 and only the first two rows are read.
		for (int idList : listOfId) {
			i = k++;
			
			if(idList == -1) {
				continue;
			}
			
			// Children 1 and 3 of the row's inner layout are the text fields, the same positions
			// createDataView fills.
			from = (EditText) ((LinearLayout) dataLayoutList.get(i)
					.getChildAt(0)).getChildAt(1);
			year = (EditText) ((LinearLayout) dataLayoutList.get(i)
					.getChildAt(0)).getChildAt(3);

			// cv list
			CVScholarship cv = new CVScholarship();
			// New rows carry id 0 into the payload.
			cv.scholarshipId = idList;
			cv.from = from.getText().toString();
			cv.year = year.getText().toString();
			
			// check validation
			if(cv.from.equals("")) {
				valid = false;
			}
			if(cv.year.equals("")) {
				valid = false;
			}

			// add to list
			dataJSONArray.put(cv.toJSONObject());
		}
		
		// The screen closes only when the reply reports success; a failure keeps the edits open.
		if(valid) {
			// update
			CVScholarship.updateScholarship(updateDataHandler, dataJSONArray);
		} else {
			Toast toast = Toast.makeText(
					getApplicationContext(),
					getString(R.string.not_valid),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Delete a scholarship on the server
	 * 
	 * @param ScholarshipId
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	public void deleteData(final int ScholarshipId, View v) {
		// Reports the outcome only; the row is already gone from the stage and marked -1 by the
		// time the reply arrives.
		Handler deleteDataHandler;
		deleteDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception curEx = (Exception) msg.obj;
					curEx.printStackTrace();
					break;
				case 2:
					String response = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.optInt("status") == 1) {
							// change success
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getString(R.string.deleted),
									Toast.LENGTH_SHORT);
							toast.show();

						} else if (jsonObject.optInt("status") == 0) {
							// change failed
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getString(R.string.delete_failed),
									Toast.LENGTH_SHORT);
							toast.show();
						} else {
							User.logout(Scholarship.this);
							startActivity(new Intent(Scholarship.this,
									LoginActivity.class));
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};

		// Called only for rows built from server data, with the id stored in listOfId.
		CVScholarship.deleteScholarship(deleteDataHandler, ScholarshipId);
	}

	/**
	 * Create view for list of activity class
	 */
	@SuppressLint("NewApi")
	private void createDataView(CVScholarship myCV) {
		// Appended at the bottom of the stage, so loaded rows keep the order of the server array.
		dataLayout = (LinearLayout) inflater
				.inflate(R.layout.edit_scholarship, null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout);
		dataLayoutList.add(dataLayout);

		// Stored at index listId, so the delete button can find it through its own view id.
		listOfId.add(myCV.scholarshipId);

		// fill text
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).setText("" + myCV.from);
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
				.getChildAt(3)).setText(myCV.year);
		
		// set set onclick listener for delete button
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4)).setId(listId);
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4)).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(final View v) {
					new AlertDialog.Builder(Scholarship.this, AlertDialog.THEME_HOLO_LIGHT)
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setTitle(R.string.alert_dialog_delete)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										// delete button action
										deleteData(listOfId.get(v.getId()), v);
										// The row is removed locally right after the request is
										// sent, whatever the server later replies.
										dataLLStage
												.removeView((LinearLayout) ((LinearLayout) v
														.getParent())
														.getParent());
										// delete from array list
										listOfId.set(v.getId(), -1);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										// cancel button action
									}
								}).create().show();
				}
			});

		// add number
		listId++;
	}

	/**
	 * Add view for activity
	 */
	private void addDataView() {
		dataLayout = (LinearLayout) inflater
				.inflate(R.layout.edit_scholarship, null);
		dataLayout.setId(listId);
		// Inserted at the top of the stage, while both lists append, so screen order and list
		// order differ.
		dataLLStage.addView(dataLayout, 0);
		dataLayoutList.add(dataLayout);

		// view index
		listOfId.add(0);

		// delete button action
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
				.getChildAt(4)).setId(listId);
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
				.getChildAt(4)).setOnClickListener(new View.OnClickListener() {
			// An unsaved row is dropped with no confirmation and no request; the -1 mark keeps it
			// out of the next save.
			public void onClick(View v) {
				dataLLStage.removeView((LinearLayout) ((LinearLayout) v
						.getParent()).getParent());
				// delete from array list
				listOfId.set(v.getId(), -1);
			}
		});

		// add number
		listId++;
	}
}
