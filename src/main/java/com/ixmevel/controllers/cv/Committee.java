/*
 * Shows the committee entries of a CV as editable rows and lets the user add, delete and save
 * them. Loaded entries become rows through createDataView, and addDataView adds blank rows. Two
 * parallel lists track each row, one holding its layout and one its server id, under a shared
 * index that also becomes each row's delete-button id. Every server call answers through a
 * Handler: what 1 carries an Exception and what 2 a JSON string whose "status" is 1 for success, 0
 * for failure, and anything else logs the user out.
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
import com.ixmevel.models.CVCommittee;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Committee extends CVDetailActivity {

	private LinearLayout dataLayout;
	private LinearLayout dataLLStage;
	private ArrayList<LinearLayout> dataLayoutList;
	private LayoutInflater inflater;
	/**
	 * Per-row server id: committeeId for loaded rows, 0 for rows added here, -1 for removed rows;
	 * the index matches dataLayoutList.
	 */
	private ArrayList<Integer> listOfId;
	Handler      dataHandler;
	Handler      updateDataHandler;
	/**
	 * Next row index, always equal to the size of both lists after an add.
	 */
	private int listId;

	/**
	 * Scratch references reassigned for each row during saveDataChanges.
	 */
	EditText committee;
	EditText year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_list);
		getSupportActionBar().setTitle(getString(R.string.committee));
		// initView must come first, since loaded rows need the inflater, the stage and the lists.
		initView();
		loadCurrentData();
	}

	private void initView() {
		dataLLStage = (LinearLayout) findViewById(R.id.ll_stage);
		dataLayoutList = new ArrayList<LinearLayout>();
		listOfId = new ArrayList<Integer>();
		listId = 0;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Button btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
             public void onClick(View arg0) {
            	 addDataView();
             }
        });
	}
	
	private void addDataView() {
		dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_committee, null);
    	dataLayout.setId(listId);
    	// Inserting at position 0 puts the new row at the top of the screen, while the lists
    	// append it at the end.
    	dataLLStage.addView(dataLayout, 0);
    	dataLayoutList.add(dataLayout);
    	// Id 0 marks a row not yet stored on the server.
    	listOfId.add(0);
    	// Child 4 of the row's first inner LinearLayout is the delete button; children 1 and 3 are
    	// the committee and year fields.
    	final Button btnDel = (Button) ((LinearLayout) (dataLayoutList.get(listId)).getChildAt(0)).getChildAt(4);
		btnDel.setId(listId);
		btnDel.setOnClickListener(new View.OnClickListener()  {
	         public void onClick(View v) {
	        	 dataLLStage.removeView((LinearLayout) ((LinearLayout) v.getParent()).getParent());
	        	 // Only the local row is dropped; marking -1 makes saveDataChanges skip it.
	        	 listOfId.set(v.getId(), -1);
	         }
	    });
    	listId++;
	}
	
	@SuppressLint("NewApi")
	private void createDataView (CVCommittee myCV) {
		dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_committee, null);
    	dataLayout.setId(listId);
    	dataLLStage.addView(dataLayout);
    	dataLayoutList.add(dataLayout);
    	// listId equals the list's size here, so this insert appends, keeping the index aligned
    	// with dataLayoutList.
    	listOfId.add(listId, myCV.committeeId);
    	
    	((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(1)).setText(myCV.committee);
    	((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(3)).setText(myCV.year+"");
    	
    	final Button btnDel = (Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4);
		btnDel.setId(listId);
		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View arg0) {
				AlertDialog ad = new AlertDialog.Builder(Committee.this,
						AlertDialog.THEME_HOLO_LIGHT)
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setTitle(R.string.alert_dialog_delete)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The id must be read before it is replaced by -1 below,
										// or the server would be asked to delete -1.
										deleteData(listOfId.get(arg0.getId()), arg0);
										dataLLStage
												.removeView((LinearLayout) ((LinearLayout) arg0
														.getParent()).getParent());
										listOfId.set(arg0.getId(), -1);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				ad.show();
			}
		});
		listId++;
	}

	@Override
	protected void loadCurrentData() {
		dataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch(message.what) {
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) message.obj;
					try {
						JSONObject dataJSONObj = new JSONObject(response);
						int status = dataJSONObj.optInt("status");
						// Any status other than 1 on load is handled as a lost session, with
						// logout and a jump to login.
						if (status == 1) {
							// "data" is read as a string and parsed into an array; an empty array
							// only shows a no-data toast.
							JSONArray dataJSONArray = new JSONArray(dataJSONObj.optString("data"));
							if (dataJSONArray.length() > 0) {
								for(int i = 0; i < dataJSONArray.length() ; i++) {
									CVCommittee myCV = new CVCommittee(dataJSONArray.getJSONObject(i));
									createDataView(myCV);
								}
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							}
						} else {
							User.logout(Committee.this);
							startActivity(new Intent(Committee.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};

		CVCommittee.getCommittee(dataHandler);
	}

	@Override
	protected void saveDataChanges() {
		updateDataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch(message.what) {
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) message.obj;
					try {
						JSONObject dataJSONObj = new JSONObject(response);
						int status = dataJSONObj.optInt("status");
						if (status == 1) {
							Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
							finish();
						} else if (status == 0) {
							Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
						} else {
							User.logout(Committee.this);
							startActivity(new Intent(Committee.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
		
		JSONArray dataJSONArray = new JSONArray();
		int k = 0;
		boolean valid = true;
		
		// rows removed from the stage are marked with -1
		for(int idList: listOfId) {
			// k counts removed entries too, so i keeps pointing at the matching layout in
			// dataLayoutList.
			int i = k++;
			if (idList != -1) {
				committee = (EditText) ((LinearLayout) dataLayoutList.get(i).getChildAt(0)).getChildAt(1);
				year = (EditText) ((LinearLayout) dataLayoutList.get(i).getChildAt(0)).getChildAt(3);
				
				CVCommittee cv = new CVCommittee();
				cv.committeeId = idList;
				cv.committee = committee.getText().toString();
				// A blank year becomes 0, which the check below treats as missing. Text that is no
				// int fails the save too.
				try {
					cv.year = year.getText().toString().equals("") ? 0 : Integer.parseInt(year.getText().toString());
				} catch (NumberFormatException e) {
					valid = false;
				}
				
				// Invalid rows are still serialized, but the array is only sent when every kept
				// row passed. For example, with rows "Board" / 2020 and "" / 2021, nothing is
				// sent.
				if (cv.committee.equals("")) valid = false;
				if (cv.year == 0) valid = false;
				
				dataJSONArray.put(cv.toJSONObject());
			}
		}
		
		if (valid) {
			CVCommittee.updateCommittee(updateDataHandler, dataJSONArray);
			// The screen closes only when the reply reports success; a failure keeps the edits open.
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks the server to delete one committee entry; the result is shown as a toast, and a
	 * connection error is only printed.
	 */
	public void deleteData(int committeeId, View btn) {
		Handler deleteDataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch(message.what) {
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					break;
				case 2:
					String response = (String) message.obj;
					try {
						JSONObject dataJSONObj = new JSONObject(response);
						int status = dataJSONObj.optInt("status");
						if (status == 1) {
							Toast.makeText(getApplicationContext(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
						} else if (status == 0) {
							Toast.makeText(getApplicationContext(), getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
						} else {
							User.logout(Committee.this);
							startActivity(new Intent(Committee.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		
		CVCommittee.deleteCommittee(deleteDataHandler, committeeId);
	}
	
}
