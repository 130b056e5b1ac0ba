/*
 * Edits the user's list of practical CV entries. Each entry is an inflated row with activity and
 * year inputs and a delete button. listOfId and dataLayoutList are parallel lists indexed by the
 * running counter listId, which also becomes the id of each row and of its delete button so that a
 * click can find its slot. Rows loaded from the server keep their server id, rows added on screen
 * get 0, and removed rows are set to -1 but stay in both lists. Saving walks both lists in step,
 * sends every slot not set to -1 as one JSON array, and closes the screen once the server reports
 * success.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.models.CVPractical;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Practical extends CVDetailActivity {

	/**
	 * Scratch references that are pointed at each row's inputs in turn while saving; they do not
	 * stay tied to any one row.
	 */
	EditText activity;
	EditText year;

	Handler dataHandler, updateDataHandler;

	private LayoutInflater inflater;
	private LinearLayout dataLayout;
	private LinearLayout dataLLStage;


	/**
	 * Server id for each row slot: the stored id, 0 for a row added on this screen, or -1 once the
	 * row has been removed.
	 */
	private ArrayList<Integer> listOfId;
	/**
	 * Row views in creation order. Entries are never removed, so index k here always matches index
	 * k in listOfId.
	 */
	private ArrayList<LinearLayout> dataLayoutList;
	/**
	 * Next free slot index; after each create or add it equals the size of both lists.
	 */
	private int listId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_list);
        getSupportActionBar().setTitle(getText(R.string.practical));

		initView();
		loadCurrentData();
	}

	private void initView() {
		dataLLStage = (LinearLayout) findViewById(R.id.ll_stage);
		dataLayoutList = new ArrayList<LinearLayout>();
		listOfId = new ArrayList<Integer>();
		
		listId=0;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Button btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addDataView();
			}
		});
	}
	
	@Override
	protected void loadCurrentData() {
		dataHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				CVPractical myCV;

				switch (msg.what) {
				case 0:
					break;
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) msg.obj;

	
					try {
						JSONObject dataJSONObj = new JSONObject(response);
						int status = dataJSONObj.optInt("status");
						if (status == 1) {
							// The "data" value is read as a string and parsed again. If it is
							// missing, optString gives "" and the parse throws, which leads to the
							// parse-failed toast.
							JSONArray dataJSONArray = new JSONArray(dataJSONObj.optString("data"));

							if (dataJSONArray.length() > 0) {
								for (int i = 0; i < dataJSONArray.length(); i++) {
									myCV = new CVPractical(dataJSONArray.getJSONObject(i));
									// Each entry is appended in reply order, and each call uses up
									// one slot index.
									createDataView(myCV);
								}
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							}
						} else {
							User.logout(Practical.this);
							startActivity(new Intent(Practical.this, LoginActivity.class));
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

		CVPractical.getPractical(dataHandler);
	}

	@Override
	protected void saveDataChanges() {
		updateDataHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					break;
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) msg.obj;
					try {
						JSONObject responseJSONObj = new JSONObject(response);
						final int status = responseJSONObj.optInt("status");
						if (status == 1) {
							Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
							finish();
						} else if (status == 0) {
							Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
						} else {
							User.logout(Practical.this);
							startActivity(new Intent(Practical.this, LoginActivity.class));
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

		// If every slot has been set to -1, the array stays empty and is still sent, since valid
		// stays true.
		JSONArray dataJSONArray = new JSONArray();
		int k = 0;
		CVPractical cv;
		boolean valid = true;
		// k counts every slot, removed ones included, so it stays aligned with dataLayoutList. For
		// example, listOfId [7, -1, 0] sends the rows at slots 0 and 2, with ids 7 and 0.
		for (int idList : listOfId) {
			if(idList != -1) {
				// Child 0 of each row holds the inputs: child 1 is the activity text, child 3 the
				// year, and child 4 the delete button.
				activity = (EditText) ((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(1);
				year = (EditText) ((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(3);

				cv = new CVPractical();
				cv.practicalId = idList;
				cv.activity = activity.getText().toString();
				cv.year = year.getText().toString();
							
				// One empty field in any kept row blocks the whole save. Nothing is sent, and the
				// edits stay on screen.
				if(cv.activity.equals("")) valid = false;
				if(cv.year.equals("")) valid = false;		
				
		        dataJSONArray.put(cv.toJSONObject());
			}
			k++;
		}

		// The screen closes only when the reply reports success; a failure keeps the edits open.
		if(valid) {
			CVPractical.updatePractical(updateDataHandler, dataJSONArray);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * Asks the server to delete one stored entry. The confirm handler removes the row from the
	 * screen right after this call without waiting for the reply, so a failed delete only shows a
	 * toast, or just a log on a connection error, while the row is already gone.
	 */
	public void deleteData(int PracticalId, View btn) {

		Handler deleteDataHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					break;
				case 1:
					Log.i("Practical","Error");
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					break;
				case 2:
					String response = (String) msg.obj;
					try {
						JSONObject responseJSONObj = new JSONObject(response);
						final int status = responseJSONObj.optInt("status");
						if (status == 1) {
							Toast.makeText(getApplicationContext(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
						} else if (status == 0) {
							Toast.makeText(getApplicationContext(), getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
						} else {
							User.logout(Practical.this);
							startActivity(new Intent(Practical.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					break;
				}
			}

		};
		CVPractical.deletePractical(deleteDataHandler, PracticalId);
	}

	/**
	 * The themed AlertDialog constructor and setIconAttribute need a newer API level than lint
	 * assumes, and this annotation silences that check.
	 */
	@SuppressLint("NewApi")
	private void createDataView(CVPractical myCV) {
		// Inflated with no parent, so it is attached to the stage by hand just below.
		dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_practical, null);

		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout);
		dataLayoutList.add(dataLayout);
		listOfId.add(myCV.practicalId);

		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(1)).setText(myCV.activity + "");
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(3)).setText(myCV.year);
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4)).setId(listId);
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {

				new AlertDialog.Builder(Practical.this, AlertDialog.THEME_HOLO_LIGHT)
		    	.setIconAttribute(android.R.attr.alertDialogIcon)
		        .setTitle(R.string.alert_dialog_delete)
		        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// Reads the server id from the clicked slot before that slot is set to -1;
		            	// swapping these two steps would send -1 to the server.
		            	deleteData(listOfId.get(arg0.getId()), arg0);
	
						// The button's parent is the inner input layout, and that layout's parent
						// is the whole row, which is removed.
						dataLLStage.removeView((LinearLayout) ((LinearLayout) arg0.getParent()).getParent());
						// The slot is set to -1 instead of being deleted, so the indexes of later
						// rows, and the button ids based on them, keep pointing at the right
						// slots.
						listOfId.set(arg0.getId(),-1);
		            }
		        })
		        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	
		        }})
		        .create().show();
			}


		});
		// Incremented only after every use above, so all of this row's lookups use the same slot.
		listId++;
		
	}

	/**
	 * Adds an empty row at the top of the screen but at the end of both lists, so screen order and
	 * slot order differ. Its id 0 tells the save that the row is new. Its delete button removes
	 * the row without a dialog or a server call, since nothing has been stored for it yet.
	 */
	private void addDataView() {
		dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_practical, null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout,0);
		dataLayoutList.add(dataLayout);
		listOfId.add(0);

		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4)).setId(listId);
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dataLLStage.removeView((LinearLayout) ((LinearLayout) arg0.getParent()).getParent());
				listOfId.set(arg0.getId(),-1);

			}


		});
		listId++;
	}
}
