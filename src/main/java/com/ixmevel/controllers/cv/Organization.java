/*
 * Shows the user's CV organization entries as editable rows, fills them from a server reply and
 * sends them back as one JSON array on save. loadCurrentData asks CVOrganization for the entries,
 * and its handler builds one row per entry through createDataView; the add button puts blank rows
 * on top through addDataView. Both keep three structures in step: the inflated rows in
 * dataLayoutList, their ids in listOfId, and the running index listId, which each row's delete
 * button carries as its view id. Removing a row writes -1 into listOfId, and saveDataChanges skips
 * those slots when it reads the fields back.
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
import com.ixmevel.models.CVOrganization;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Organization extends CVDetailActivity {

	Handler				dataHandler;
	Handler				updateDataHandler;
	private	LinearLayout	dataLLStage;
	private LinearLayout dataLayout;
	/**
	 * Rows in creation order; index k here pairs with index k in listOfId, not with the on-screen
	 * order, because added rows are placed at the top of the stage.
	 */
	private ArrayList<LinearLayout> dataLayoutList;
	/**
	 * Server id per row, 0 for rows added on this screen and -1 once a row is removed; slots are
	 * overwritten, never taken out, so indices stay aligned with dataLayoutList.
	 */
	private ArrayList<Integer> listOfId;
	/**
	 * Next free slot in both lists; it is also set as the id of the row and its delete button so a
	 * click can find its slot.
	 */
	private int listId;
	private LayoutInflater inflater;

	/**
	 * Scratch references that saveDataChanges points at the row it is reading.
	 */
	EditText				name;
	EditText				periode;
	EditText				position;
	EditText				responsibilities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_list);
		getSupportActionBar().setTitle(getText(R.string.organization));

		initView();
		loadCurrentData();
	}
	
	private void initView() {
		dataLLStage = (LinearLayout)findViewById(R.id.ll_stage);
		dataLayoutList = new ArrayList<LinearLayout>();
		listOfId = new ArrayList<Integer>();
		listId = 0;
        inflater = (LayoutInflater)Organization.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        Button btnAdd = (Button)findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		addDataView();
        	}
        });
	}

	@Override
	protected void loadCurrentData() {
		// Made on the thread that calls this method, so replies are handled there; what 1 carries
		// an Exception and what 2 the response string.
		dataHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				switch (m.what) {
				case 1:
					Exception e = (Exception) m.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) m.obj;
					JSONArray dataJSONArray;
					try {
						JSONObject dataJSONObj = new JSONObject(response);

						// optInt gives 0 when status is missing or not a number, so such a reply
						// is treated like a rejected session and leads to the login screen.
						if (dataJSONObj.optInt("status") == 1) {
							dataJSONArray = new JSONArray(dataJSONObj
									.optString("data"));
							if (dataJSONArray.length() > 0) {
								CVOrganization myCV;
								for (int i = 0; i < dataJSONArray.length(); i++) {
									myCV = new CVOrganization(
											dataJSONArray.getJSONObject(i));
									// Each entry appends a row, so rows follow the order of the
									// data array.
									createDataView(myCV);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.no_data),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							User.logout(Organization.this);
							startActivity(new Intent(Organization.this,
									LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;

				default:
					break;
				}
			}

		};
		CVOrganization.getOrganization(dataHandler);
	}

	@Override
	protected void saveDataChanges() {
		// Uses the same message codes as the load handler: what 1 carries an Exception and what 2
		// the response string.
		updateDataHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				switch (m.what) {
				case 1:
					Exception e = (Exception) m.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) m.obj;
					JSONObject dataJSONObj;
					try {
						dataJSONObj = new JSONObject(response);

						int ret = dataJSONObj.optInt("status");
						// 1 means saved and 0 means failed; any other value, for example 2, logs
						// the user out and opens the login screen.
						if (ret == 1) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.saved),
									Toast.LENGTH_SHORT).show();
							finish();
						} else if (ret == 0) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.save_failed),
									Toast.LENGTH_SHORT).show();
						} else {
							User.logout(Organization.this);
							startActivity(new Intent(Organization.this,
									LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
					}
					break;

				default:
					break;
				}
			}

		};
		int k = 0;
		JSONArray dataJSONArray = new JSONArray();
		boolean valid = true;
		// k counts every slot, skipped ones included, so dataLayoutList.get(k) stays paired with
		// this id.
		for (int idList : listOfId) {
			if (idList == -1) {
				;// removed entry, skip
			} else {
				// Children 1, 3, 5 and 7 of the row's first child must be the four EditTexts of
				// edit_organization in this order.
				name = (EditText) ((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(1);
				periode = (EditText) ((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(3);
				position = (EditText) ((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(5);
				responsibilities = (EditText) ((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(7);
				
				CVOrganization cv = new CVOrganization();
				cv.organizationId = idList;
				cv.name = name.getText().toString();
				cv.periode = periode.getText().toString();
				cv.position = position.getText().toString();
				cv.responsibilities = responsibilities.getText().toString();
				
				// One blank field in any kept row blocks the whole save; with two rows and an
				// empty position in the second, nothing is sent.
				if (cv.name.equals(""))
					valid = false;
				if (cv.periode.equals(""))
					valid = false;
				if (cv.position.equals(""))
					valid = false;
				if (cv.responsibilities.equals(""))
					valid = false;
				
				dataJSONArray.put(cv.toJSONObject());
			}
			k++;
		}
		if (valid) {
			CVOrganization.updateOrganization(updateDataHandler, dataJSONArray);
			// The screen closes only when the reply reports success; a failure keeps the edits open.
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Sends a delete for one server id; the reply only shows a toast or, for a status other than 0
	 * or 1, logs out, and a connection failure is just printed.
	 */
	public void deleteData(int OrganizationId, final View btn) {
		Handler deleteDataHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				switch (m.what) {
				case 1:
					Exception e = (Exception) m.obj;
					e.printStackTrace();
					break;
				case 2:
					String response = (String) m.obj;
					JSONObject dataJSONObj;
					try {
						dataJSONObj = new JSONObject(response);
						int ret = dataJSONObj.optInt("status");
						if (ret == 1) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.deleted),
									Toast.LENGTH_SHORT).show();
						} else if (ret == 0) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.delete_failed),
									Toast.LENGTH_SHORT).show();
						} else {
							User.logout(Organization.this);
							startActivity(new Intent(Organization.this,
									LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;

				default:
					break;
				}
			}

		};

		CVOrganization.deleteOrganization(deleteDataHandler, OrganizationId);
	}

	@SuppressLint("NewApi")
	private void createDataView(CVOrganization myCV) {
		dataLayout = (LinearLayout)inflater.inflate(R.layout.edit_organization, null);
		dataLayout.setId(listId);
		// Appended at the bottom of the stage, after rows already shown.
		dataLLStage.addView(dataLayout);
		dataLayoutList.add(dataLayout);
		listOfId.add(myCV.organizationId);
 
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0))
		        .getChildAt(1)).setText(""+myCV.name);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0))
		    .getChildAt(3)).setText(myCV.periode);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0))
			    .getChildAt(5)).setText(""+myCV.position);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0))
			    .getChildAt(7)).setText(myCV.responsibilities);
 		
		
		((Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(8)).setId(listId);
		((Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(8)).setOnClickListener(new View.OnClickListener() {
		    // The button's id is its row's listId, the slot to look up in listOfId.
		    public void onClick(final View arg0) {
		        new AlertDialog.Builder(Organization.this, AlertDialog.THEME_HOLO_LIGHT)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(R.string.alert_dialog_delete)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The id must be read before the slot is set to -1 below; the view
								// removed is the row two parents above the button.
								deleteData(listOfId.get(arg0.getId()), arg0);
								dataLLStage.removeView((LinearLayout)((LinearLayout) arg0.getParent()).getParent());
								listOfId.set(arg0.getId(), -1);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
		    }
		});
 
		listId++;
	}

	private void addDataView() {
		dataLayout = (LinearLayout)inflater.inflate(R.layout.edit_organization, null);
		dataLayout.setId(listId);
		// Placed at the top of the stage but appended to the lists, so screen order and list order
		// differ.
		dataLLStage.addView(dataLayout, 0);
		dataLayoutList.add(dataLayout);
		// New rows carry id 0, which saveDataChanges sends as their organizationId.
		listOfId.add(0);
 		
		((Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(8)).setId(listId);
		((Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(8)).setOnClickListener(new View.OnClickListener() {
		    public void onClick(final View arg0) {
		        // No server call here: the row only leaves the screen and its slot is marked -1 so
		        // the save leaves it out.
		        dataLLStage.removeView((LinearLayout)((LinearLayout) arg0.getParent()).getParent());
				listOfId.set(arg0.getId(), -1);
		    }
		});
 
		listId++;
	}
}
