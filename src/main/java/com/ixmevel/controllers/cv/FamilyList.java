/*
 * Shows the user's family entries as a stack of inflated forms and lets them add, delete and save
 * entries. Server calls go through CVFamily, which replies via Handlers. loadCurrentData fetches
 * the records and builds one filled form for each with createDataView, and the add button builds
 * an empty form with addDataView. Two parallel lists indexed by listId hold each form and its
 * server id, and that index is also set as the id of the form and of its delete button so click
 * handlers can find their slot. saveDataChanges walks those lists, checks every remaining form and
 * sends them all in one update.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.models.CVFamily;
import com.ixmevel.models.User;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FamilyList extends CVDetailActivity {

	private LinearLayout dataLayout;
	/**
	 * Every form built so far, by index; removed forms stay here so the indexes keep matching
	 * listOfId.
	 */
	private ArrayList<LinearLayout> dataLayoutList;
	private LinearLayout dataLLStage;
	private LayoutInflater inflater;
	/**
	 * Next free index into dataLayoutList and listOfId; outside a form build it equals the size of
	 * both lists, since each build adds one entry to each and then increments it.
	 */
	private int listId;
	/**
	 * Server id per form, same index as dataLayoutList: 0 for a form added here and not yet saved,
	 * the record's familyId for a loaded one, and -1 once the form is removed; entries are never
	 * dropped, so indexes stay aligned.
	 */
	private ArrayList<Integer> listOfId;
	Handler dataHandler;
	Handler updateDataHandler;
	@SuppressWarnings("unused")
	int array;
	String[] degreeArray;
	@SuppressWarnings("unused")
	String title;
	@SuppressWarnings("unused")
	int btnId;
	@SuppressWarnings("unused")
	Context activity;
	/**
	 * Reused by saveDataChanges to point at the fields of the form it is reading at that moment.
	 */
	Button relationship;
	EditText name;
	EditText age;
	EditText education;
	EditText occupation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_list);
		getSupportActionBar().setTitle(getString(R.string.family_list));
		initView();
		loadCurrentData();
		
	}

	private void initView() {
		dataLLStage = (LinearLayout) findViewById(R.id.ll_stage);
		TextView cv_title = (TextView) findViewById(R.id.cv_title);
		cv_title.setText(getText(R.string.fam_list));
		cv_title.setVisibility(View.VISIBLE);
		dataLayoutList = new ArrayList<LinearLayout>();
		listOfId = new ArrayList<Integer>();
		listId = 0;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Button addBtn = (Button) findViewById(R.id.btn_add);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View oneView) {
				addDataView();
			}
		});
	}

	/**
	 * Puts an empty form at the top of the stage (position 0); deleting it is local only, with no
	 * confirmation and no server call.
	 */
	private void addDataView() {
		dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_family_list,
				null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout, 0);
		dataLayoutList.add(dataLayout);
		listOfId.add(0);
		// Inside each form, child 0 is a LinearLayout holding the relationship button at 1, the
		// name, age, education and occupation fields at 3, 5, 7 and 9, and the delete button at
		// 10; every lookup in this class relies on that order.
		Button btnDel = (Button) ((LinearLayout) dataLayoutList.get(listId)
				.getChildAt(0)).getChildAt(10);
		
		// The button id is the form's index, so the click handler can reach its listOfId slot
		// through view.getId().
		btnDel.setId(listId);
		
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The button's parent is the inner layout and that layout's parent is the whole
				// form, so the whole form is taken off the stage.
				dataLLStage
						.removeView((LinearLayout) ((LinearLayout) view
								.getParent()).getParent());
				listOfId.set(view.getId(), -1);
			}
		});
		
		// must run before listId is incremented, it uses the current listId
		initDropdown();
		listId++;
	}

	/**
	 * Wires only the relationship button of the form at index listId to the dropdown of
	 * relationship choices.
	 */
	private void initDropdown() {
				
		dropdownBtnOnClick(this, "Relationship", R.array.relationship_array,
				(Button) ((LinearLayout) dataLayoutList.get(listId)
						.getChildAt(0)).getChildAt(1),listId);
	
	}
	@SuppressLint("NewApi")
	private void createDataView(final CVFamily myCV) {
		dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_family_list,
				null);
		dataLayout.setId(listId);
		this.dataLLStage.addView(dataLayout);
		dataLayoutList.add(dataLayout);
		// listOfId's size equals listId here, so adding at index listId appends and stays in step
		// with dataLayoutList.
		listOfId.add(listId, myCV.familyId);

		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(1))
				.setText(myCV.relationship);
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(3))
			.setText(myCV.name);	
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(5))
		.setText(myCV.age+"");			
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(7))
		.setText(myCV.education);
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(9))
		.setText(myCV.occupation);
		Button btnDel = (Button) ((LinearLayout) dataLayoutList.get(listId)
				.getChildAt(0)).getChildAt(10);
		
		btnDel.setId(listId);
		
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				
				// Loaded records need confirmation; on confirm the server delete is requested and
				// the form is removed at once, without waiting for the reply.
				new AlertDialog.Builder(FamilyList.this, AlertDialog.THEME_HOLO_LIGHT).setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(R.string.alert_dialog_delete)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteData(listOfId.get(view.getId()), view);
								dataLLStage
										.removeView((LinearLayout) ((LinearLayout) view
												.getParent()).getParent());
								listOfId.set(view.getId(), -1);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Do nothing
							}
						}).create().show();
			}
		});
		
		// must run before listId is incremented, it uses the current listId
		this.initDropdown();
		listId++;
	}

	@Override
	protected void loadCurrentData() {

		// what 1 carries the connection Exception and what 2 carries the raw response text.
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
						// Status 1 means the data is present; any other status logs the user out
						// and opens the login screen.
						if (dataJSONObj.optInt("status") == 1) {
							// "data" holds JSON array text; each element becomes one filled form,
							// in array order.
							JSONArray dataJSONArray = new JSONArray(
									dataJSONObj.optString("data"));
							if (dataJSONArray.length() > 0) {
								CVFamily myCV;
								for (int i = 0; i < dataJSONArray.length(); i++) {
									myCV = new CVFamily(
											dataJSONArray.getJSONObject(i));
									createDataView(myCV);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.no_data),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							User.logout(FamilyList.this);
							startActivity(new Intent(FamilyList.this,
									LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		};
		CVFamily.getFamilyList(dataHandler);

	}

	@Override
	protected void saveDataChanges() {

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
					String resp = (String) m.obj;
					try {
						JSONObject resJSONObj = new JSONObject(resp);
						// Status 1 means saved and closes the screen, 0 means the save failed, and
						// any other value logs the user out.
						int res = resJSONObj.optInt("status");
						if (res == 1) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.saved),
									Toast.LENGTH_SHORT).show();
							finish();
						} else if (res == 0) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.save_failed),
									Toast.LENGTH_SHORT).show();
						} else {
							User.logout(FamilyList.this);
							startActivity(new Intent(FamilyList.this,
									LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		// i counts positions in listOfId, so dataLayoutList.get(i) reaches the same form as
		// idList.
		int i = 0;
		int idList;
		JSONArray dataJSONArray = new JSONArray();

		CVFamily cv;
		// Once any form fails a check this stays false; the loop still runs to the end, but
		// nothing is sent. For example, with two forms where the second has an empty occupation,
		// the not_valid toast shows and no request is made.
		boolean valid = true;
		for (Iterator<Integer> listItr = listOfId.iterator(); listItr.hasNext(); i++) {
			idList = listItr.next();
			// A removed form is skipped; i still advances through the loop's update step.
			if(idList==-1) continue;
			relationship = ((Button) ((LinearLayout) dataLayoutList.get(i)
					.getChildAt(0)).getChildAt(1));
			name = (EditText) ((LinearLayout) dataLayoutList.get(i)
					.getChildAt(0)).getChildAt(3);
			age = (EditText) ((LinearLayout) dataLayoutList.get(i)
					.getChildAt(0)).getChildAt(5);
			education = (EditText) ((LinearLayout) dataLayoutList.get(i)
					.getChildAt(0)).getChildAt(7);
			occupation = (EditText) ((LinearLayout) dataLayoutList.get(i)
					.getChildAt(0)).getChildAt(9);
			cv = new CVFamily();
			cv.familyId = idList;
			cv.relationship = relationship.getText().toString();
			cv.name = name.getText().toString();
			// An empty age becomes 0, which the check below then rejects; an entry that is no
			// int fails the save too.
			try {
				cv.age = age.getText().toString().equals("")?0:Integer.parseInt(age.getText().toString());
			} catch (NumberFormatException e) {
				valid = false;
			}
			cv.education = education.getText().toString();
			cv.occupation = occupation.getText().toString();
			
			if(cv.relationship.equals("")){
				valid = false;
			}
			if(cv.name.equals("")){
				valid = false;
			}
			// A typed age of 0 is rejected here as well.
			if(cv.age==0){
				valid = false;
			}
			if(cv.education.equals("")){
				valid = false;
			}
			if(cv.occupation.equals("")){
				valid = false;
			}
			dataJSONArray.put(cv.toJSONObject());
		}
		// The screen closes only when the reply reports success; a failure keeps the edits open.
		if(valid){
			CVFamily.updateFamilyList(updateDataHandler, dataJSONArray);
		}else{
			Toast.makeText(getApplicationContext(),
					getString(R.string.not_valid),
					Toast.LENGTH_SHORT).show();
		}
		
	}


	/**
	 * Asks the server to delete one record by its familyId; connection errors only print a stack
	 * trace, and the reply status is read as in saveDataChanges, with 1 for deleted and 0 for
	 * failed.
	 */
	public void deleteData(int familyId, View btn) {
		Handler deleteDataHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				switch (m.what) {
				case 1:
					Exception e = (Exception) m.obj;
					e.printStackTrace();
					break;
				case 2:
					String resp = (String) m.obj;
					try {
						JSONObject resJSONObj = new JSONObject(resp);
						int res = resJSONObj.optInt("status");
						if (res == 1) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.deleted),
									Toast.LENGTH_SHORT).show();
						} else if (res == 0) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.delete_failed),
									Toast.LENGTH_SHORT).show();
						} else {
							User.logout(FamilyList.this);
							startActivity(new Intent(FamilyList.this,
									LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		};
		CVFamily.deleteFamilyList(deleteDataHandler, familyId);

	}

}
