/*
 * Shows the user's employment history as a stack of inflated edit forms, loads the stored entries
 * from the server, lets the user add or delete entries and sends all remaining entries back in one
 * update request. onCreate builds the container and asks CVEmployment for the data; the reply
 * handler builds one filled form per entry through createDataView, while the add button builds
 * blank forms through addDataView. Both paths append to dataLayoutList and listOfId and then
 * increment listId, so an entry's list position, its view id and its delete-button id all match. A
 * deleted entry keeps its list slots, marked -1 in listOfId, and saveDataChanges skips those
 * slots.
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
import com.ixmevel.models.CVEmployment;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Employment extends CVDetailActivity  {
	/** variable for basic task control */
	private LayoutInflater inflater;
	private LinearLayout dataLayout;
	/**
	 * Every entry form in creation order, deleted ones included, so index i here always pairs with
	 * slot i of listOfId.
	 */
	private ArrayList<LinearLayout> dataLayoutList;
	/**
	 * Reply handlers for the load and update requests; each is rebuilt on every call.
	 */
	Handler dataHandler,updateDataHandler;
	
	/**
	 * Scratch references to one entry's fields, pointed by initDate and saveDataChanges at
	 * whichever entry they work on; lastPositionDesc is the single screen-level field shared by
	 * all entries.
	 */
	EditText firmName,dateStart,dateEnd,position,responsibilities,salary,reasonMoved,others,lastPositionDesc;
	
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
		setContentView(R.layout.cv_employment_list);
		getSupportActionBar().setTitle(getString(R.string.employment));
		
		// initView must run before loadCurrentData, because the reply handler builds forms with
		// the inflater, container and lists it creates.
		initView();

		lastPositionDesc=(EditText) findViewById(R.id.last_position_desc);
		loadCurrentData();
	}
	
	private void initView(){
		/** list container, device layout inflater and add button */
		dataLLStage = (LinearLayout) findViewById(R.id.ll_stage);
		dataLayoutList = new ArrayList<LinearLayout>();
		listOfId = new ArrayList<Integer>();
		// Starting at 0 gives the first entry index 0 in both lists and id 0 on its views.
		listId=0;
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		((Button)findViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addDataView();
			}
		});
	}
	
	/** Add New Employment Form View */
	private void addDataView(){
		// A blank entry goes to the top of the screen (index 0) but to the end of dataLayoutList,
		// so screen order and list order differ; saveDataChanges reads entries by list order.
		dataLayout  = (LinearLayout) inflater.inflate(
				R.layout.edit_employment,
				null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout,0);
		dataLayoutList.add(dataLayout);
		// 0 marks an entry not yet stored on the server; saveDataChanges sends it with
		// employmentId 0.
		listOfId.add(0);
		// The edit_employment layout fixes the field positions inside the form's first child: 1
		// firm, 3 start date, 5 end date, 7 position, 9 responsibilities, 11 salary, 13 reason
		// moved, 15 others, 16 the delete button.
		Button btnDel = (Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(16);
		// The button id is the entry's index, which the click handler uses to find its listOfId
		// slot.
		btnDel.setId(listId);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new entry has nothing on the server, so it is removed with no request or
				// confirmation; the button's grandparent is the whole form. The form stays in
				// dataLayoutList so later indices do not shift.
				dataLLStage.removeView((LinearLayout)((LinearLayout)arg0.getParent()).getParent());
				listOfId.set(arg0.getId(), -1);
			}
		});
		
		// initDate reads the entry at listId, so it must run before listId is incremented.
		initDate();
		
		listId++;
	}
	
	/** add common Listener to date selector fields
	 * 
	 */
    private void initDate(){
    	// fields for date selection
    	   
        dateStart = (EditText) ((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(3);
        // Both date fields share the date listener inherited from the parent activity.
        dateStart.setOnClickListener(dateBtnOnClickListener);
        
        dateEnd = (EditText) ((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(5);
        dateEnd.setOnClickListener(dateBtnOnClickListener);
        
    }

	/** Create Employment Form View
	 * @param myCV loaded employment entry to show
	 */
	@SuppressLint("NewApi")
	private void createDataView(CVEmployment myCV){
		// Loaded entries are appended at the bottom, so they appear in server order below any
		// blank ones added earlier.
		dataLayout  = (LinearLayout) inflater.inflate(
				R.layout.edit_employment,
				null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout);
		dataLayoutList.add(dataLayout);
		// listOfId holds exactly listId elements here, since every form creation appends one and
		// then increments listId, so this insert is an append of the server id used by delete and
		// update.
		listOfId.add(listId,myCV.employmentId);
		
		// Points dateStart and dateEnd at this entry before they are filled.
		initDate();		
		dateStart.setText(""+myCV.dateStart);
		dateEnd.setText(""+myCV.dateEnd);

		
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(1)).setText(myCV.firmName);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(7)).setText(myCV.position);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(9)).setText(myCV.responsibilities);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(11)).setText(myCV.salary);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(13)).setText(myCV.reasonMoved);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(15)).setText(myCV.others);
		
		// Loaded entries exist on the server, so their delete button asks for confirmation first.
		Button btnDel = (Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(16);
		btnDel.setId(listId);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				new AlertDialog.Builder(Employment.this, AlertDialog.THEME_HOLO_LIGHT)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(R.string.alert_dialog_delete)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The form is removed right after the request is started, without waiting
						// for the reply; a failed delete only shows a toast.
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
		listId++;
	}
	
	/** CV Delete Data
	 * @param employmentId server id of the entry to delete
	 * @param btn delete button of the entry
	 */
	public void deleteData(int employmentId, final View btn){
		Handler deleteDataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				JSONObject deleteJSONObject;
				// what 1 carries an Exception and 2 the response body. A status of 1 means
				// success, 0 (also a missing status, which optInt reads as 0) means failure; any
				// other status is treated as a lost session.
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
							User.logout(Employment.this);
							startActivity(new Intent(Employment.this,LoginActivity.class));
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
		CVEmployment.deleteEmployment(deleteDataHandler,employmentId);
	}

	@Override
	protected void loadCurrentData() {
		// The handler binds to the thread that calls loadCurrentData, the main thread from
		// onCreate, so it may touch views. Unlike delete and update, any status other than 1 here,
		// 0 included, logs the user out.
		dataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				JSONObject dataJSONObj;
				CVEmployment myCV;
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
							// The data field is read as a string and parsed again; a missing field
							// yields an empty string, which fails to parse and lands in the catch
							// below.
							dataJSONArray = new JSONArray(dataJSONObj.optString("data"));
							if (dataJSONArray.length()>0){
								for (int i = 0; i < dataJSONArray.length(); i++) {
									myCV=new CVEmployment(dataJSONArray.getJSONObject(i));
									createDataView(myCV);
									// The shared field is overwritten per entry, so the last one
									// wins: with three entries it shows the third entry's
									// lastPositionDesc.
									lastPositionDesc.setText(myCV.lastPositionDesc);
								}
							}else {
								Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							}
						}else {
							User.logout(Employment.this);
							startActivity(new Intent(Employment.this,LoginActivity.class));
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

		CVEmployment.getEmployment(dataHandler);
		
	}

	@Override
	protected void saveDataChanges() {
		Log.i("LIST ID", " = "+listId);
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
							User.logout(Employment.this);
							startActivity(new Intent(Employment.this,LoginActivity.class));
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

		// index counts every slot, deleted ones included, so it stays aligned with dataLayoutList
		// while listOfId is walked.
		JSONArray dataJSONArray=new JSONArray();
		int idList,index=0;
		// Becomes false once any live entry has an empty field; entries are still read and put in
		// the array, which is then not sent.
		boolean valid=true;
		// Counts live entries; with none, the user is asked to add one and nothing is sent.
		int countValid=0;
		CVEmployment cv;
		for (Integer integer : listOfId) {
			idList=integer;
			// Example: listOfId [15, 0, -1] reads forms 0 and 1, sends entry 15 and the new entry
			// with id 0, and skips form 2.
			if (idList!=-1){
				countValid++;
			    firmName = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(1);
			    dateStart = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(3);
			    dateEnd = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(5);
			    position = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(7);
			    responsibilities = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(9);
			    salary = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(11);
			    reasonMoved = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(13);
			    others = (EditText) ((LinearLayout)dataLayoutList.get(index).getChildAt(0)).getChildAt(15);
				// The one screen-level field is copied into every entry's JSON.
				lastPositionDesc=(EditText) findViewById(R.id.last_position_desc);
				
				
				cv=new CVEmployment();
				// 0 for entries added on this screen, the loaded server id for the others.
				cv.employmentId=idList;
				cv.firmName=firmName.getText().toString();
				cv.dateStart=dateStart.getText().toString();
				cv.dateEnd=dateEnd.getText().toString();
				cv.position=position.getText().toString();
				cv.responsibilities=responsibilities.getText().toString();
				cv.salary=salary.getText().toString();
				cv.reasonMoved=reasonMoved.getText().toString();
				cv.others=others.getText().toString();
				cv.lastPositionDesc=lastPositionDesc.getText().toString();

				// Every field, the shared last-position text included, is required; text made only
				// of spaces passes because nothing is trimmed.
				if (cv.firmName.equals("")) {
					valid=false;
				}
				if (cv.dateStart.equals("")) {
					valid=false;
				}
				if (cv.dateEnd.equals("")) {
					valid=false;
				}
				if (cv.position.equals("")) {
					valid=false;
				}
				if (cv.responsibilities.equals("")) {
					valid=false;
				}
				if (cv.salary.equals("")) {
					valid=false;
				}
				if (cv.reasonMoved.equals("")) {
					valid=false;
				}
				if (cv.others.equals("")) {
					valid=false;
				}
				if (cv.lastPositionDesc.equals("")) {
					valid=false;
				}
				
				// Entries go in creation order, not screen order.
				dataJSONArray.put(cv.toJSONObject());
			}
			index++;
		}
		
		if (countValid>0) {
			if (valid) {
				CVEmployment.updateEmployment(updateDataHandler,dataJSONArray);
				// The screen closes only when the reply reports success; a failure keeps the edits open.
			}else {
				Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(getApplicationContext(), getString(R.string.add_one), Toast.LENGTH_SHORT).show();
		}
	}

}
