/*
 * Shows the award entries of a CV as editable rows and lets the user add, delete and save them.
 * The rows come from CVAward.getAward and are built one per entry by createDataView, while
 * addDataView adds blank rows. Each row is tracked by the same index in two parallel lists, one
 * holding its layout and one its server id. Server replies arrive as Messages on Handlers: what 1
 * carries an Exception and what 2 the response JSON string, whose "status" decides the outcome.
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
import com.ixmevel.models.CVAward;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Award extends CVDetailActivity {

	private LinearLayout dataLayout;
	private LinearLayout dataLLStage;
	/**
	 * Index i here and in listOfId refer to the same row; removed rows stay in this list, so the
	 * indices never shift.
	 */
	private ArrayList<LinearLayout> dataLayoutList;
	private LayoutInflater inflater;
	/**
	 * Holds the server id of each row: the loaded awardId, 0 for a row added on this screen, or -1
	 * once the row is removed.
	 */
	private ArrayList<Integer> listOfId;
	Handler dataHandler;
	Handler updateDataHandler;
	/**
	 * Index the next row will get; after each add it equals the size of both lists.
	 */
	private int listId;

	/**
	 * Scratch references that saveDataChanges reassigns for each row it reads.
	 */
	EditText from;
	EditText year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_list);
		getSupportActionBar().setTitle(getText(R.string.award));
		// Must run before loadCurrentData, because the reply handler builds rows with the inflater
		// and lists set up here.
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
	
	@Override
	protected void loadCurrentData() {
		dataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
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
						// Any status other than 1 is treated as an expired session: the user is
						// logged out and sent to the login screen.
						if (status == 1) {
							// The "data" value is read as a string and parsed again into an array;
							// a parse failure is only printed.
							JSONArray dataJSONArray = new JSONArray(dataJSONObj.optString("data"));
							if (dataJSONArray.length() > 0) {
								for (int i = 0; i < dataJSONArray.length(); i++) {
									CVAward myCV = new CVAward(dataJSONArray.getJSONObject(i));
									createDataView(myCV);
								}
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							}
						} else {
							User.logout(Award.this);
							startActivity(new Intent(Award.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		
		CVAward.getAward(dataHandler);
	}

	@Override
	protected void saveDataChanges() {
		updateDataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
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
							User.logout(Award.this);
							startActivity(new Intent(Award.this, LoginActivity.class));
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
		for (int idList : listOfId) {
			// k advances for every entry, including -1 ones, so i stays the matching index into
			// dataLayoutList.
			int i = k++;
			if (idList != -1) {
				// In each row, the first child is a LinearLayout whose children 1 and 3 are the
				// two EditTexts and child 4 is the delete button.
				from = (EditText) ((LinearLayout) dataLayoutList.get(i).getChildAt(0)).getChildAt(1);
				year = (EditText) ((LinearLayout) dataLayoutList.get(i).getChildAt(0)).getChildAt(3);

				CVAward cv = new CVAward();
				cv.awardId = idList;
				cv.from = from.getText().toString();
				cv.year = year.getText().toString();

				// A blank field marks the whole save invalid but the loop goes on. For ids [5, -1,
				// 0] with the new row blank, row 5 is serialized and nothing is sent.
				if (cv.from.equals(""))
					valid = false;
				if (cv.year.equals(""))
					valid = false;

				dataJSONArray.put(cv.toJSONObject());
			}
		}

		if (valid) {
			CVAward.updateAward(updateDataHandler, dataJSONArray);
			// The screen closes only when the reply reports success; a failure keeps the edits open.
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks the server to delete one award; the reply only shows a toast, and a connection error is
	 * just printed.
	 */
	public void deleteData(int AwardId, View btn) {
		Handler deleteDataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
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
							User.logout(Award.this);
							startActivity(new Intent(Award.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};

		CVAward.deleteAward(deleteDataHandler, AwardId);
	}

	@SuppressLint("NewApi")
	private void createDataView(CVAward myCV) {
		dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_award, null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout);
		dataLayoutList.add(dataLayout);
		// Appended so that index listId in listOfId matches the row just added to dataLayoutList.
		listOfId.add(myCV.awardId);

		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(1)).setText(myCV.from + "");
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(3)).setText(myCV.year);
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4)).setId(listId);
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4)).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View arg0) {
				AlertDialog ad = new AlertDialog.Builder(Award.this, AlertDialog.THEME_HOLO_LIGHT).setIconAttribute(android.R.attr.alertDialogIcon)
						.setTitle(R.string.alert_dialog_delete).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The stored id is read before it is overwritten with -1;
								// reversing these steps would send -1 to deleteData.
								deleteData(listOfId.get(arg0.getId()), arg0);
								// The button's parent is the inner LinearLayout, and that layout's
								// parent is the inflated row.
								dataLLStage.removeView((LinearLayout) ((LinearLayout) arg0.getParent()).getParent());
								listOfId.set(arg0.getId(), -1);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				ad.show();
			}
		});

		listId++;
	}

	private void addDataView() {
		dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_award, null);
		dataLayout.setId(listId);
		// New rows go to the top of the screen but to the end of the lists, so on-screen order
		// differs from list order.
		dataLLStage.addView(dataLayout, 0);
		dataLayoutList.add(dataLayout);
		// A new row carries id 0 until saved.
		listOfId.add(0);
		
		((Button) ((LinearLayout) (dataLayoutList.get(listId)).getChildAt(0)).getChildAt(4)).setId(listId);
		((Button) ((LinearLayout) (dataLayoutList.get(listId)).getChildAt(0)).getChildAt(4)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No server call is made for a new row; it is only removed from the screen and
				// marked -1 so saving skips it.
				dataLLStage.removeView((LinearLayout) ((LinearLayout) v.getParent()).getParent());
				listOfId.set(v.getId(), -1);
			}
		});
		listId++;
	}

}
