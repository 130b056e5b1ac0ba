/*
 * Shows the user's skill entries as editable rows, saves them back to the server in one request,
 * and deletes saved entries one at a time. onCreate builds the view state and then calls
 * loadCurrentData, whose handler turns each skill in the reply into a row through createDataView.
 * The Add button calls addDataView for a blank row. Two parallel lists, one of row layouts and one
 * of server ids, share an index that is also set as the remove button's id. saveDataChanges walks
 * both lists together and skips rows whose id was set to -1 when they were removed.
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
import com.ixmevel.models.CVSkill;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Skill extends CVDetailActivity {
	
	/**
	 * Container on screen for the rows; rows loaded from the server are appended at the bottom and
	 * rows added by the user are inserted at the top.
	 */
	private LinearLayout dataLLStage;
	/**
	 * Every row created, in creation order. Entries are never taken out, so an index stays valid
	 * after its row leaves the screen.
	 */
	private ArrayList<LinearLayout> dataLayoutList;
	/**
	 * Parallel to dataLayoutList: the server id of each row, 0 for a row added on this screen, or
	 * -1 once the row was removed.
	 */
	private ArrayList<Integer> listOfId;
	private LinearLayout dataLayout;
	private LayoutInflater inflater;
	/**
	 * Index the next row will take in both lists. It equals their size because each row creation
	 * appends to both once and then increments it.
	 */
	private int listId;
	
	// Initiate component
	EditText skill;
	/**
	 * Reused by saveDataChanges for each row in turn, so afterwards they hold only the last row
	 * read.
	 */
	EditText description;
	
	// Initiate handler
	Handler dataHandler;
	Handler updateDataHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_list);
		
		getSupportActionBar().setTitle(getText(R.string.skill));
		
		initView();
		// Runs after initView because the reply handler fills the lists and the container that
		// initView sets up.
		loadCurrentData();
	}
	
	private void initView() {
		dataLLStage = (LinearLayout)findViewById(R.id.ll_stage);
		dataLayoutList = new ArrayList<LinearLayout>();
		listOfId = new ArrayList<Integer>();
		listId = 0;
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		((Button)findViewById(R.id.btn_add)).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDataView();
			}
		});
		
	}
	
	@Override
	protected void loadCurrentData() {
		// The handler receives what 1 with an Exception or what 2 with the raw response text; any
		// other value is ignored.
		dataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: {
						Exception e = (Exception) msg.obj;
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					}
					break;

					case 2: {
						String response = (String) msg.obj;
						try {
							JSONObject dataJSONObj = new JSONObject(response);
							int status = dataJSONObj.optInt("status");
							// Any status other than 1 is treated as an ended session: the user is
							// logged out, sent to the login screen and this screen closes.
							if(status == 1) {
								JSONArray dataJSONArray = new JSONArray(dataJSONObj.optString("data"));
								if(dataJSONArray.length() > 0) {
									for(int i=0;i<dataJSONArray.length();i++) {
										// Each array element becomes one row, appended in the
										// order the server sent them.
										CVSkill myCV = new CVSkill(dataJSONArray.getJSONObject(i));
										createDataView(myCV);
									}
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
								}
							} else {
								User.logout(Skill.this);
								startActivity(new Intent(Skill.this, LoginActivity.class));
								Skill.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
			}
		};
		// Only starts the request; rows appear when the handler later receives what 2.
		CVSkill.getSkill(dataHandler);
	}
	
	@Override
	protected void saveDataChanges(){
		updateDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: 
					{
						Exception e = (Exception) msg.obj;
						
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					}
					break;
	
					case 2: 
					{
						String response = (String) msg.obj;
						
						try {
							JSONObject jsonObject = new JSONObject(response);
							int resultCode = jsonObject.optInt("status");
							
							// Status 1 closes the screen, 0 keeps it open with the edits, and any
							// other value logs the user out.
							if (resultCode == 1) {
								Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
								Skill.this.finish();
							} else if(resultCode == 0) {
								Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
							} else {
								User.logout(Skill.this);
								startActivity(new Intent(Skill.this, LoginActivity.class));
								Skill.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
						}
					}
					break;
	
					default:
					break;
				}
			}
        };
		JSONArray dataJSONArray = new JSONArray();
		boolean valid = true;
		int k=0;
		// k indexes dataLayoutList in step with listOfId, so it must advance for removed rows too,
		// which is why k++ sits outside the if.
		for(int idList : listOfId) {
			if(idList != -1) {
				// Child 0 of a row is the inner layout holding the fields; children 1 and 3 are
				// the two text fields, so these positions must match edit_skill.
				skill = (EditText)(((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(1));
				description = (EditText)(((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(3));
				
				CVSkill cv = new CVSkill();
				// 0 for a row added here, otherwise the id the server sent when the row was
				// loaded.
				cv.skillId = idList;
				cv.skill = skill.getText().toString();
				cv.description = description.getText().toString();
				
				// A single blank field in any row makes the whole save invalid, and nothing is
				// sent.
				if(cv.skill.equals("")) valid = false;
				if(cv.description.equals("")) valid = false;
	
				dataJSONArray.put(cv.toJSONObject());
			}
			k++;
		}
		
		if(valid) {
			CVSkill.updateSkill(updateDataHandler, dataJSONArray);
			// The screen closes only when the reply reports success; a failure keeps the edits open.
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends a delete request for one saved skill id and reports the result only by toast or
	 * logout; connection and parse errors are just printed. The caller removes the row from the
	 * screen.
	 */
	public void deleteData(final int SkillId, final View btn) {
		Handler deleteDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: 
					{
						Exception e = (Exception) msg.obj;
						
						e.printStackTrace();
					}
					break;
	
					case 2: 
					{
						String response = (String) msg.obj;
						
						try {
							int status = new JSONObject(response).optInt("status");
							
							if (status == 1) {
								Toast.makeText(getApplicationContext(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
							} else if(status == 0) {
								Toast.makeText(getApplicationContext(), getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
							} else {
								User.logout(Skill.this);
								startActivity(new Intent(Skill.this, LoginActivity.class));
								Skill.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
	
					default:
					break;
				}
			}
		};
		
		CVSkill.deleteSkill(deleteDataHandler, SkillId);
	}
	
	@SuppressLint("NewApi")
	private void createDataView(CVSkill myCV) {
		dataLayout = (LinearLayout)inflater.inflate(R.layout.edit_skill, null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout);
		dataLayoutList.add(dataLayout);
		// Appending the id at the same index as the layout keeps the two lists parallel, so listId
		// addresses both.
		listOfId.add(myCV.skillId);
		((EditText)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(1))).setText(""+myCV.skill);
		((EditText)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(3))).setText(myCV.description);
		
		// Btn Remove Part
		((Button)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4))).setId(listId);
		((Button)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4))).setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				new AlertDialog.Builder(Skill.this, AlertDialog.THEME_HOLO_LIGHT)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(R.string.alert_dialog_delete)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// The button's id is its row's index, so this looks up the server id. The
						// request is sent, then the row is taken off the screen and marked -1
						// without waiting for the reply; the removed view is the button's
						// grandparent, the row itself.
						deleteData(listOfId.get(view.getId()), view);
						dataLLStage.removeView((LinearLayout)((LinearLayout) view.getParent()).getParent());
						listOfId.set(view.getId(), -1);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
		
					}
				})
				.create().show();
			}
		});
		// Must come last, because every line above addresses the lists with the current listId.
		listId++;
	}
	
	private void addDataView() {
		dataLayout = (LinearLayout)inflater.inflate(R.layout.edit_skill, null);
		dataLayout.setId(listId);
		// Inserted at the top of the screen but appended to the lists, so screen order and list
		// order differ; rows are found by index, never by position.
		dataLLStage.addView(dataLayout, 0);
	    dataLayoutList.add(dataLayout);
		listOfId.add(0);
		
		// Btn Remove Part
		((Button)((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4)).setId(listId);
		((Button)((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(4)).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// A new row has nothing on the server, so removing it only drops it from the
				// screen and marks its slot -1.
				dataLLStage.removeView((LinearLayout)((LinearLayout) view.getParent()).getParent());
				listOfId.set(view.getId(), -1);
			}
		});
		listId++;
	}
}
