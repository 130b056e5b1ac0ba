/*
 * Shows the user's CV references as a stack of editable rows, loads them from the server, and
 * sends the whole edited list back in one batch. loadCurrentData builds one row per record through
 * createDataView, and the add button appends blank rows through addDataView. Two parallel lists
 * share one index per row: dataLayoutList holds the row views and listOfId holds the server id. A
 * removed row stays in both lists but its id becomes -1, so saveDataChanges skips it. Server
 * replies arrive as Handler messages where what 1 carries an Exception and what 2 carries the
 * response text.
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
import com.ixmevel.models.CVReference;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Reference extends CVDetailActivity {

	/**
	 * Both handlers use the no-argument Handler constructor, which binds them to the looper of the
	 * creating thread, so replies are handled on the UI thread that runs onCreate and the save
	 * action.
	 */
	@SuppressWarnings("deprecation")
	Handler dataHandler, updateDataHandler;

	private LinearLayout dataLLStage;
	private LinearLayout dataLayout;
	
	/**
	 * Scratch fields: saveDataChanges reassigns them for each row in turn, so after a save they
	 * point at the last live row.
	 */
	EditText name, position, institution;

	// data layout list
	private ArrayList<LinearLayout> dataLayoutList;
	/**
	 * Same index as dataLayoutList; the value is the server id, 0 for a row added on screen, or -1
	 * once the row has been removed.
	 */
	private ArrayList<Integer> listOfId;
	/**
	 * Next row index; it always equals the size of both lists before a row is added, so the list
	 * index and the view id match.
	 */
	private int listId;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_list);
		getSupportActionBar().setTitle(getString(R.string.reference));
		initView();
		// Must follow initView, because createDataView uses the inflater, the stage and both lists
		// that initView sets up.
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
						// Any status other than 1, including a missing one that optInt reads as 0,
						// takes the logout branch below.
						JSONObject dataJSONObj = new JSONObject(response);

						// authentication success
						if (dataJSONObj.optInt("status") == 1) {
							// The data field is read as a string and parsed again, so it may
							// arrive as an embedded JSON array or as text holding one.
							JSONArray dataJSONArray = new JSONArray(
									dataJSONObj.optString("data"));

							if (dataJSONArray.length() > 0) {
								for(int i = 0; i < dataJSONArray.length(); i++) {
									CVReference myCV = new CVReference(dataJSONArray.getJSONObject(i));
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
							// Clears the session, opens the login screen and closes this one.
							User.logout(Reference.this);
							startActivity(new Intent(Reference.this,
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

		// Starts the request; the rows appear only when the reply reaches dataHandler.
		CVReference.getReference(dataHandler);
	}

	/**
	 * Update info
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void saveDataChanges() {
		// Unlike loading, status 0 here means a plain save failure, and only other statuses log
		// the user out.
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
							User.logout(Reference.this);
							startActivity(new Intent(Reference.this,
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
		// k counts every entry, including removed ones, so i stays aligned with dataLayoutList;
		// for example, ids [12, -1, 0] send two objects, with ids 12 and 0.
		for (int idList : listOfId) {
			i = k++;
			
			if(idList == -1) {
				continue;
			}
			
			// Children 1, 3 and 5 of the row's first child are the three text fields, matching the
			// positions that createDataView fills.
			name = (EditText) ((LinearLayout) dataLayoutList.get(i)
					.getChildAt(0)).getChildAt(1);
			position = (EditText) ((LinearLayout) dataLayoutList.get(i)
					.getChildAt(0)).getChildAt(3);
			institution = (EditText) ((LinearLayout) dataLayoutList.get(i)
					.getChildAt(0)).getChildAt(5);

			// cv list
			CVReference cv = new CVReference();
			// A row added on screen carries id 0 here.
			cv.referenceId = idList;
			cv.name = name.getText().toString();
			cv.position = position.getText().toString();
			cv.company = institution.getText().toString();
			
			// check validation
			if(cv.name.equals("")) {
				// An empty field in any live row blocks the whole batch; the loop still serializes
				// all rows. Text made only of spaces passes.
				valid = false;
			}
			if(cv.position.equals("")) {
				valid = false;
			}
			if(cv.company.equals("")) {
				valid = false;
			}

			// add to list
			dataJSONArray.put(cv.toJSONObject());
		}
		
		// The screen closes only when the reply reports success; a failure keeps the edits open.
		if(valid) {
			// update
			CVReference.updateReference(updateDataHandler, dataJSONArray);
		} else {
			Toast toast = Toast.makeText(
					getApplicationContext(),
					getString(R.string.not_valid),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Delete a reference on the server
	 * 
	 * @param ReferenceId
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	public void deleteData(final int ReferenceId, View v) {
		// The reply only shows a toast or logs out; the caller has already removed the row from
		// the screen and marked it -1.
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
							User.logout(Reference.this);
							startActivity(new Intent(Reference.this,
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

		// Sends the server id for one row; rows added on screen are never passed here.
		CVReference.deleteReference(deleteDataHandler, ReferenceId);
	}

	/**
	 * Create view for list of activity class
	 */
	@SuppressLint("NewApi")
	private void createDataView(CVReference myCV) {
		// Loaded rows are appended in reply order, below any existing rows.
		dataLayout = (LinearLayout) inflater
				.inflate(R.layout.edit_reference, null);
		// The row and its delete button both get the current listId as their view id.
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout);
		dataLayoutList.add(dataLayout);

		// Recorded at index listId, the same index as the row in dataLayoutList.
		listOfId.add(myCV.referenceId);

		// fill text
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).setText("" + myCV.name);
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
				.getChildAt(3)).setText(myCV.position);
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
				.getChildAt(5)).setText("" + myCV.company);

		// set set onclick listener for delete button
		Button btndel = (Button) ((LinearLayout) dataLayoutList.get(listId)
				.getChildAt(0)).getChildAt(6);
		// The button's id is its key into listOfId when the confirm handler runs.
		btndel.setId(listId);
		btndel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				new AlertDialog.Builder(Reference.this,
						AlertDialog.THEME_HOLO_LIGHT)
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setTitle(R.string.alert_dialog_delete)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										// delete button action
										deleteData(listOfId.get(v.getId()), v);
										// The delete request is sent, then the row is removed and
										// its id set to -1 without waiting for the server, so a
										// failed delete still hides the row until the next load.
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
		// New rows are placed at the top of the stage, but the lists still append them, so list
		// order is creation order rather than screen order.
		dataLayout = (LinearLayout) inflater
				.inflate(R.layout.edit_reference, null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout, 0);
		dataLayoutList.add(dataLayout);

		// view index
		listOfId.add(0);

		// delete button action
		Button btndel = (Button) ((LinearLayout) dataLayoutList.get(listId)
				.getChildAt(0)).getChildAt(6);
		// Removing a row that was never saved needs no server call or dialog; marking it -1 is
		// enough to leave it out of the next save.
		btndel.setId(listId);
		btndel.setOnClickListener(new View.OnClickListener() {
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
