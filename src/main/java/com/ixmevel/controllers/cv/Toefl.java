/*
 * Shows the user's English test records as editable rows, saves them back to the server in one
 * request, and deletes saved records one at a time. loadCurrentData fetches the records and its
 * handler builds one row per record through createDataView; the Add button calls addDataView for a
 * blank row. Rows live in two parallel lists, one of layouts and one of server ids, indexed by a
 * counter that also becomes the remove button's id. Proficiency and certificate are chosen from
 * dropdown buttons: an index is turned into a label when a row is filled, and the label is turned
 * back into an index on save.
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
import com.ixmevel.models.CVToefl;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Toefl extends CVDetailActivity {
	
	/**
	 * Container on screen for the rows; loaded rows are appended at the bottom, new rows inserted
	 * at the top.
	 */
	private LinearLayout dataLLStage;
	/**
	 * Every row created, in creation order; entries are never taken out, so an index stays valid
	 * after its row is removed from the screen.
	 */
	private ArrayList<LinearLayout> dataLayoutList;
	/**
	 * Parallel to dataLayoutList: the server id of each row, 0 for a row added here, or -1 once
	 * removed; saving skips -1.
	 */
	private ArrayList<Integer> listOfId;
	private LinearLayout dataLayout;
	private LayoutInflater inflater;
	/**
	 * Next row index for both lists, equal to their size because each row creation appends to both
	 * once before incrementing it.
	 */
	private int listId;
	
	// Initiate component
	Button proficiencyToefl;
	Button certificateToefl;
	EditText yearToefl;
	EditText placeToefl;
	EditText scoreToefl;
	/**
	 * Reused for each row during a save; they end up holding only the last row read.
	 */
	EditText forToefl;
	
	// Initiate handler
	Handler dataHandler;
	Handler updateDataHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_list);
		
		getSupportActionBar().setTitle(getText(R.string.english_proficiency));
		
		initView();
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
		// what 1 carries an Exception and what 2 the raw response text. A parse error here is only
		// printed, with no toast.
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
							// Any status other than 1 logs the user out, opens the login screen
							// and closes this one.
							if(status == 1) {
								JSONArray dataJSONArray = new JSONArray(dataJSONObj.optString("data"));
								if(dataJSONArray.length() > 0) {
									for(int i=0;i<dataJSONArray.length();i++) {
										// One row per array element, in server order.
										CVToefl myCV = new CVToefl(dataJSONArray.getJSONObject(i));
										createDataView(myCV);
									}
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
								}
							} else {
								User.logout(Toefl.this);
								startActivity(new Intent(Toefl.this, LoginActivity.class));
								Toefl.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		};
		// Only starts the request; rows are built when the handler gets what 2.
		CVToefl.getToefl(dataHandler);
	}
	
	CVToefl myCV;
	ArrayList<CVToefl> arrayCV;
	String stringCV;
	ArrayList<String> arrayCVString;
	@Override
	protected void saveDataChanges(){
		arrayCV = new ArrayList<CVToefl>();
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
							
							// Status 1 closes the screen, 0 keeps it open with the edits, any
							// other value logs the user out.
							if (resultCode == 1) {
								Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
								Toefl.this.finish();
							} else if(resultCode == 0) {
								Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
							} else {
								User.logout(Toefl.this);
								startActivity(new Intent(Toefl.this, LoginActivity.class));
								Toefl.this.finish();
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
		// k indexes dataLayoutList alongside listOfId and must advance for removed rows too, hence
		// k++ outside the if.
		for(int idList : listOfId) {
			if(idList != -1) {
				// Inside child 0 of a row, the odd children 1 to 11 are the two dropdown buttons
				// and four text fields; these positions must match edit_toefl.
				proficiencyToefl = (Button)(((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(1));
				certificateToefl = (Button)(((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(3));
				yearToefl = (EditText)(((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(5));
				placeToefl = (EditText)(((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(7));
				scoreToefl = (EditText)(((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(9));
				forToefl = (EditText)(((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(11));
				
				// The label shown on the button is mapped back to an index. For example, a button
				// reading IELTS gives 2; text that matches none of the four labels leaves 0.
				int cert = 0;
                if (certificateToefl.getText().equals("TOEFL iBT"))
                    cert = 0;
                else if (certificateToefl.getText().equals("TOEFL Paper"))
                    cert = 1;
                else if (certificateToefl.getText().equals("IELTS"))
                    cert = 2;
                else if (certificateToefl.getText().equals("TOEIC"))
                    cert = 3;
				
				// Same mapping for proficiency: Full Professional Proficiency gives 4, and
				// unmatched text falls back to 0.
				int prof = 0;
                if (proficiencyToefl.getText().equals("Elementary Proficiency"))
                    prof = 0;
                else if (proficiencyToefl.getText().equals("Limited Studying Proficiency"))
                    prof = 1;
                else if (proficiencyToefl.getText().equals("Limited Working Proficiency"))
                    prof = 2;
                else if (proficiencyToefl.getText().equals("Professional Working Proficiency"))
                    prof = 3;
                else if (proficiencyToefl.getText().equals("Full Professional Proficiency"))
                    prof = 4;
                else if (proficiencyToefl.getText().equals("Native/Bilingual"))
                    prof = 5;
				
				// A blank field in any row blocks the whole save; nothing is sent and a toast is
				// shown.
				if(yearToefl.getText().toString().equals("")) valid = false;
				if(certificateToefl.getText().toString().equals("")) valid = false;
				if(proficiencyToefl.getText().toString().equals("")) valid = false;
				if(scoreToefl.getText().toString().equals("")) valid = false;
				if(forToefl.getText().toString().equals("")) valid = false;
				if(placeToefl.getText().toString().equals("")) valid = false;
				
				JSONObject jsonObject = new JSONObject();
				
				try {
					// toefl_id is 0 for a row added here and the server id otherwise; year, score,
					// place and purpose are sent as the typed text, while certificate and
					// proficiency are sent as the indices computed above.
					jsonObject.put("toefl_id", idList);
		            jsonObject.put("year", yearToefl.getText().toString());
		            jsonObject.put("certificate", cert);
		            jsonObject.put("proficiency", prof);
		            jsonObject.put("for", forToefl.getText().toString());
		            jsonObject.put("score", scoreToefl.getText().toString());
		            jsonObject.put("place", placeToefl.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dataJSONArray.put(jsonObject);
			}
			k++;
		}
		
		if(valid) {
			CVToefl.updateToefl(updateDataHandler, dataJSONArray);
			// The screen closes only when the reply reports success; a failure keeps the edits open.
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends a delete request for one saved record id and reports the result by toast or logout;
	 * connection and parse errors are only printed.
	 */
	public void deleteData(final int toeflId, final View btn) {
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
								Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
								dataLLStage.removeView((LinearLayout)btn.getParent());
							} else if(status == 0) {
								Toast.makeText(getApplicationContext(), "Delete Failed", Toast.LENGTH_SHORT).show();
							} else {
								User.logout(Toefl.this);
								startActivity(new Intent(Toefl.this, LoginActivity.class));
								Toefl.this.finish();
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
		
		CVToefl.deleteToefl(deleteDataHandler, toeflId);
	}
	
	@SuppressLint("NewApi")
	private void createDataView(CVToefl myCV) {
		dataLayout = (LinearLayout)inflater.inflate(R.layout.edit_toefl, null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout);
	    dataLayoutList.add(dataLayout);
		// Appending the id at the same index as the layout keeps the two lists parallel under
		// listId.
		listOfId.add(myCV.toeflId);
		
        // The stored proficiency and certificate values index these arrays to pick the label the
        // button shows; for example, certificate 1 shows the second entry.
        String[] proficiency = getResources().getStringArray(R.array.toefl_proficiency_array);
        String[] certificate = getResources().getStringArray(R.array.toefl_certificate_array);
		
		((Button)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(1))).setText(proficiency[myCV.proficiency]);
		((Button)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(3))).setText(certificate[myCV.certificate]);
		((EditText)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(5))).setText(""+myCV.year);
		((EditText)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(7))).setText(myCV.place);
		((EditText)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(9))).setText(""+myCV.score);
		((EditText)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(11))).setText(myCV.aim);
		
		// Btn Remove Part
		((Button)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(12))).setId(listId);
		((Button)(((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(12))).setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				new AlertDialog.Builder(Toefl.this, AlertDialog.THEME_HOLO_LIGHT)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(R.string.alert_dialog_delete)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// The button's id is its row's index, giving the server id to delete. The
						// row is then taken off the screen and marked -1 right away, whatever the
						// reply.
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
		
		// Called before listId++ because initDropdown reads the row at the current listId.
		initDropdown();
		listId++;
	}
	
	private void initDropdown() {
		// Each row passes a distinct pair of numbers to dropdownBtnOnClick, listId*2 and
		// listId*2+1; for example, row 3 passes 6 and 7.
		dropdownBtnOnClick(Toefl.this, "Proficiency", R.array.toefl_proficiency_array, (Button)(((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(1)), listId*2);
		dropdownBtnOnClick(Toefl.this, "Certificate", R.array.toefl_certificate_array, (Button)(((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(3)), listId*2+1);
	}
	
	private void addDataView() {
		dataLayout = (LinearLayout)inflater.inflate(R.layout.edit_toefl, null);
		dataLayout.setId(listId);
		// Inserted at the top of the screen but appended to the lists, so rows are found by index
		// rather than by their position on screen.
		dataLLStage.addView(dataLayout, 0);
	    dataLayoutList.add(dataLayout);
		// 0 marks a row that does not exist on the server yet.
		listOfId.add(0);
		
		// Btn Remove Part
		((Button)((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(12)).setId(listId);
		((Button)((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(12)).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Nothing is stored on the server for a new row, so removal only drops it from the
				// screen and marks its slot -1.
				dataLLStage.removeView((LinearLayout)((LinearLayout) view.getParent()).getParent());
				listOfId.set(view.getId(), -1);
			}
		});
		
		// New rows get the same dropdown wiring as loaded rows; it must run while listId still
		// points at this row.
		initDropdown();
		listId++;
	}
}
