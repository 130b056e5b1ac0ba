/*
 * Shows the user's family members as a stack of inflated edit forms, loads stored members from the
 * server, lets the user add or delete members and sends the remaining ones back in one update.
 * onCreate builds the container and asks CVFamilyCondition for the data; the reply handler builds
 * filled forms through createDataView and the add button builds blank forms through addDataView.
 * Both append to dataLayoutList and listOfId, attach the relationship dropdown and then increment
 * listId, keeping list position, view id and delete-button id equal. A deleted member keeps its
 * list slots, marked -1 in listOfId, which saveDataChanges skips.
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
import com.ixmevel.models.CVFamilyCondition;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class FamilyCondition extends CVDetailActivity{
	/** variable for basic task control */
	private LayoutInflater inflater;
	private LinearLayout dataLayout;
	/**
	 * Every entry form in creation order, deleted ones included, so index i pairs with slot i of
	 * listOfId.
	 */
	private ArrayList<LinearLayout> dataLayoutList;
	Handler dataHandler,updateDataHandler;
	/**
	 * Scratch references to one entry's fields, set by saveDataChanges per entry; relationship is
	 * a Button whose text carries the chosen value.
	 */
	EditText name,age,education,occupation;
	Button relationship;
	
	String[] degreeArray;
	Context activity;
	int array;
	String title; 
	int btnId;
	
	/** root container's object, holds all list's views. */
	private LinearLayout dataLLStage;
	
	/** counter of list entries,
	 *  used as id of each entry's view and delete button.
	 */
	private int listId;
	/** ArrayList keeps list's key,
	 * for key retrieval in deletion
	 * & update operations.
	 */
	private ArrayList<Integer> listOfId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The generic cv_list layout supplies the ll_stage container and btn_add button that
		// initView looks up.
		setContentView(R.layout.cv_list);
		getSupportActionBar().setTitle(getString(R.string.family_condition));
		
		// initView must run before loadCurrentData, because the reply handler needs the inflater,
		// container and lists it creates.
		initView();

		loadCurrentData();
	}
	
	private void initView(){
		/** list container, device layout inflater and add button */
		dataLLStage = (LinearLayout) findViewById(R.id.ll_stage);
		dataLayoutList = new ArrayList<LinearLayout>();
		listOfId = new ArrayList<Integer>();
		listId=0;
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		((Button)findViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addDataView();
			}
		});
	}
	
	/** Add New Family Member Form View */
	private void addDataView(){
		// A blank entry goes to the top of the screen but to the end of dataLayoutList, so
		// saveDataChanges reads entries in creation order, not screen order.
		dataLayout  = (LinearLayout) inflater.inflate(
				R.layout.edit_family_condition,
				null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout,0);
		dataLayoutList.add(dataLayout);
		// 0 marks a member not yet stored on the server; saveDataChanges sends it with
		// familyConditionId 0.
		listOfId.add(0);
		// The edit_family_condition layout fixes positions in the form's first child: 1
		// relationship, 3 name, 5 age, 7 education, 9 occupation, 10 the delete button.
		Button btnDel = (Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(10);
		btnDel.setId(listId);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new entry has nothing on the server, so its whole form (the button's
				// grandparent) is removed with no request; it keeps its list slots so later
				// indices stay aligned.
				dataLLStage.removeView((LinearLayout)((LinearLayout)arg0.getParent()).getParent());
				// -1 tells saveDataChanges to skip this index.
				listOfId.set(arg0.getId(), -1);
			}
		});
		
		// initDropdown reads the entry at listId, so it must run before the increment.
		initDropdown();
		listId++;
	}
	
	/**
	 * Attach the relationship dropdown to the current entry
	 * 
	 */
	private void initDropdown(){
		// Hands the relationship button (child 1), a label, the choice array and the entry's
		// listId to the inherited dropdownBtnOnClick.
		dropdownBtnOnClick(this,"Relationship", R.array.cond_relationship_array,
				(Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(1),listId);
	}
	
	/** Create Family Member Form View
	 * @param myCV loaded family member entry to show
	 */
	@SuppressLint("NewApi")
	private void createDataView(CVFamilyCondition myCV){
		// Loaded entries are appended at the bottom, in server order below any blank ones.
		dataLayout  = (LinearLayout) inflater.inflate(
				R.layout.edit_family_condition,
				null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout);
		dataLayoutList.add(dataLayout);
		// listOfId holds exactly listId elements here, because each form creation appends one and
		// then increments listId, so this insert appends the server id used by delete and update.
		listOfId.add(listId,myCV.familyConditionId);
		
		((Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(1)).setText(myCV.relationship);
		
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(3)).setText(myCV.name);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(5)).setText(""+myCV.age);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(7)).setText(myCV.education);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(9)).setText(myCV.occupation);
		
		// Loaded entries exist on the server, so their delete button asks for confirmation first.
		Button btnDel = (Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(10);
		btnDel.setId(listId);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				new AlertDialog.Builder(FamilyCondition.this, AlertDialog.THEME_HOLO_LIGHT)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(R.string.alert_dialog_delete)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The form is removed right after the request starts, without waiting for
						// the reply; a failed delete only shows a toast.
						deleteData(listOfId.get(arg0.getId()),arg0);
						dataLLStage.removeView((LinearLayout)((LinearLayout)arg0.getParent()).getParent());
						listOfId.set(arg0.getId(), -1);
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
			}
		});
		
		// Loaded entries get the dropdown too, after their stored relationship text is set.
		initDropdown();
		
		listId++;
	}

	@Override
	protected void loadCurrentData() {
		// Any status other than 1, 0 included, logs the user out and opens the login screen.
		dataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				JSONObject dataJSONObj;
				CVFamilyCondition myCV;
				JSONArray dataJSONArray;
				switch (message.what) {
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) message.obj;
					try {
						dataJSONObj=new JSONObject(response);
						int status=dataJSONObj.optInt("status");
						if (status==1){
							// A missing data field yields an empty string, which fails to parse
							// and lands in the catch below.
							dataJSONArray = new JSONArray(dataJSONObj.optString("data"));
							if (dataJSONArray.length()>0){
								for (int i = 0; i < dataJSONArray.length(); i++) {
									myCV=new CVFamilyCondition(dataJSONArray.getJSONObject(i));
									createDataView(myCV);
								}
							}else {
								Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							}
						}else {
							User.logout(FamilyCondition.this);
							startActivity(new Intent(FamilyCondition.this,LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						// A malformed reply is only logged; no forms appear and no message is
						// shown.
						e1.printStackTrace();
					}
					break;
				}
			}
		};

		CVFamilyCondition.getFamilyCondition(dataHandler);
		
	}

	@Override
	protected void saveDataChanges() {
		// On status 1 the activity finishes; on 0 the forms stay for another try; a reply that is
		// not JSON shows a parse-failure toast.
		updateDataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				JSONObject responseJSONObj;
				switch (message.what) {
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) message.obj;
					try {
						responseJSONObj=new JSONObject(response);
						int status=responseJSONObj.optInt("status");
						if (status==1) {
							Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
							finish();
						}else if (status==0) {
							Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
						}else {
							User.logout(FamilyCondition.this);
							startActivity(new Intent(FamilyCondition.this,LoginActivity.class));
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

		JSONArray dataJSONArray=new JSONArray();
		// index counts every slot, deleted ones included, so it stays aligned with dataLayoutList.
		int idList,index=0;
		// Becomes false once any live entry fails a check; entries are still read and put in the
		// array, which is then not sent.
		boolean valid=true;
		CVFamilyCondition cv;
		for (Integer integer : listOfId) {
			idList=integer;
			// Example: listOfId [7, -1, 0] reads forms 0 and 2, sending member 7 and a new member
			// with id 0.
			if (idList!=-1){
			    relationship = (Button)((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(1);
			    name = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(3);
			    age = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(5);
			    education = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(7);
			    occupation = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(9);
				
				cv=new CVFamilyCondition();
				// 0 for entries added on this screen, the loaded server id for the others.
				cv.familyConditionId=idList;
				cv.relationship=relationship.getText().toString();
				cv.name=name.getText().toString();
				// An empty age becomes 0, which the check below rejects; text that is no int fails
				// the save too.
				try {
					cv.age=age.getText().toString().equals("")?0:Integer.parseInt(age.getText().toString());
				} catch (NumberFormatException e) {
					valid=false;
				}
				cv.education=education.getText().toString();
				cv.occupation=occupation.getText().toString();

				// Every field is required; text made only of spaces passes because nothing is
				// trimmed.
				if (cv.relationship.equals("")) {
					valid=false;
				}
				if (cv.name.equals("")) {
					valid=false;
				}
				if (cv.age==0) {
					valid=false;
				}
				if (cv.education.equals("")) {
					valid=false;
				}
				if (cv.occupation.equals("")) {
					valid=false;
				}
				
				// Entries go in creation order, not screen order.
				dataJSONArray.put(cv.toJSONObject());
			}
			index++;
		}
		
		// There is no count of live entries here: with every entry deleted, valid stays true and
		// an empty array is sent.
		if (valid) {
			CVFamilyCondition.updateFamilyCondition(updateDataHandler,dataJSONArray);
			// The screen closes only when the reply reports success; a failure keeps the edits open.
		}else {
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
		}
	}

	/** CV Delete Data
	 * @param familyConditionId server id of the entry to delete
	 * @param btn delete button of the entry
	 */
	public void deleteData(int familyConditionId, final View btn){
		Handler deleteDataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				JSONObject deleteJSONObject;
				switch (message.what) {
				// A failed request is only logged, with no message to the user.
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					break;
				case 2:
					String response = (String) message.obj;
					try {
						deleteJSONObject=new JSONObject(response);
						int status=deleteJSONObject.optInt("status");
						if (status==1) {
							Toast.makeText(getApplicationContext(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
						}else if (status==0) {
							Toast.makeText(getApplicationContext(), getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
						}else {
							User.logout(FamilyCondition.this);
							startActivity(new Intent(FamilyCondition.this,LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						// An unreadable reply is only logged.
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		CVFamilyCondition.deleteFamilyCondition(deleteDataHandler,familyConditionId);
	}

}
