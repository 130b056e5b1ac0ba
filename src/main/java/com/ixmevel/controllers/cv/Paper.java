/*
 * Shows the user's CV paper entries as editable rows, fills them from a server reply and posts
 * them back as one JSON array on save. loadCurrentData asks CVPaper for the entries, and its
 * handler calls createDataView once per entry; the add button inserts blank rows on top through
 * addDataView. Rows live in dataLayoutList, their ids in listOfId at the same index, and listId is
 * the next slot, also set as each delete button's id. A removed row keeps its slot with -1, which
 * saveDataChanges skips while reading the fields back by child position.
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
import com.ixmevel.models.CVPaper;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Paper extends CVDetailActivity {

	Handler				dataHandler;
	Handler				updateDataHandler;
	private	LinearLayout	dataLLStage;
	private LinearLayout dataLayout;
	/**
	 * Rows in creation order, paired by index with listOfId; screen order differs once rows are
	 * added on top.
	 */
	private ArrayList<LinearLayout> dataLayoutList;
	/**
	 * Server id per row, 0 for rows added here and -1 after removal; slots are overwritten, never
	 * taken out, so indices stay aligned.
	 */
	private ArrayList<Integer> listOfId;
	/**
	 * Next slot index, also stored as the row's and delete button's view id.
	 */
	private int listId;
	private LayoutInflater inflater;

	/**
	 * Scratch references reused by saveDataChanges for each row it reads.
	 */
	EditText				title;
	EditText				published;
	EditText				year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_list);
		getSupportActionBar().setTitle(getText(R.string.paper));

		initView();
		loadCurrentData();
	}
	
	private void initView() {
		dataLLStage = (LinearLayout)findViewById(R.id.ll_stage);
		dataLayoutList = new ArrayList<LinearLayout>();
		listOfId = new ArrayList<Integer>();
		listId = 0;
        inflater = (LayoutInflater)Paper.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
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
		// Message what 1 carries an Exception, what 2 the response string; the handler belongs to
		// the calling thread.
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

						// A missing or non-numeric status reads as 0 through optInt and, like any
						// value but 1, logs out and opens the login screen.
						if (dataJSONObj.optInt("status") == 1) {
							dataJSONArray = new JSONArray(dataJSONObj
									.optString("data"));
							if (dataJSONArray.length() > 0) {
								CVPaper myCV;
								for (int i = 0; i < dataJSONArray.length(); i++) {
									myCV = new CVPaper(
											dataJSONArray.getJSONObject(i));
									createDataView(myCV);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.no_data),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							User.logout(Paper.this);
							startActivity(new Intent(Paper.this,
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
		CVPaper.getPaper(dataHandler);
	}

	@Override
	protected void saveDataChanges() {
		// Replies use the same codes as in loading: what 1 an Exception, what 2 the response
		// string.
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
						// Status 1 saves and closes, 0 shows a failure, any other value logs out.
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
							User.logout(Paper.this);
							startActivity(new Intent(Paper.this,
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
		// k advances for every slot, skipped ones included, keeping it paired with dataLayoutList.
		for (int idList : listOfId) {
			if (idList == -1) {
				;// removed entry, skip
			} else {
				// Children 1, 3 and 5 of the row's first child must be the title, published and
				// year EditTexts of edit_paper.
				title = (EditText) ((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(1);
				published = (EditText) ((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(3);
				year = (EditText) ((LinearLayout) dataLayoutList.get(k).getChildAt(0)).getChildAt(5);

				
				CVPaper cv = new CVPaper();
				cv.paperId = idList;
				cv.title = title.getText().toString();
				cv.year = year.getText().toString();
				cv.published = published.getText().toString();
								
				// Any blank field in any kept row sets valid to false and nothing is sent; e.g.
				// one row with an empty year stops the whole save.
				if (cv.title.equals(""))
					valid = false;
				if (cv.year.equals(""))
					valid = false;
				if (cv.published.equals(""))
					valid = false;

				
				dataJSONArray.put(cv.toJSONObject());
			}
			k++;
		}
		if (valid) {
			CVPaper.updatePaper(updateDataHandler, dataJSONArray);
			// The screen closes only when the reply reports success; a failure keeps the edits open.
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Requests deletion of one server id; the reply only shows a toast or logs out for a status
	 * other than 0 or 1, and a connection failure is just printed.
	 */
	public void deleteData(int PaperId, final View btn) {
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
							User.logout(Paper.this);
							startActivity(new Intent(Paper.this,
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

		CVPaper.deletePaper(deleteDataHandler, PaperId);
	}

	@SuppressLint("NewApi")
	private void createDataView(CVPaper myCV) {
		dataLayout = (LinearLayout)inflater.inflate(R.layout.edit_paper, null);
		dataLayout.setId(listId);
		// Appended below the rows already shown, so loaded entries keep the array's order.
		dataLLStage.addView(dataLayout);
		dataLayoutList.add(dataLayout);
		listOfId.add(myCV.paperId);
 
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0))
		        .getChildAt(1)).setText(""+myCV.title);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0))
				    .getChildAt(3)).setText(myCV.published);
		((EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0))
			    .getChildAt(5)).setText(myCV.year);
 		
		
		((Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(6)).setId(listId);
		((Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(6)).setOnClickListener(new View.OnClickListener() {
		    // The button's id gives the slot in listOfId for this row.
		    public void onClick(final View arg0) {
		        new AlertDialog.Builder(Paper.this, AlertDialog.THEME_HOLO_LIGHT)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(R.string.alert_dialog_delete)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Read the id before the slot becomes -1; the removed view is the
								// row two parents above the button.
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
		dataLayout = (LinearLayout)inflater.inflate(R.layout.edit_paper, null);
		dataLayout.setId(listId);
		// Inserted at the top of the stage while appended to the lists.
		dataLLStage.addView(dataLayout, 0);
		dataLayoutList.add(dataLayout);
		// New rows carry id 0, sent as their paperId on save.
		listOfId.add(0);
 		
		((Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(6)).setId(listId);
		((Button)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(6)).setOnClickListener(new View.OnClickListener() {
		    public void onClick(final View arg0) {
		        // Only removes the row from the screen and marks its slot -1; no server call is
		        // made.
		        dataLLStage.removeView((LinearLayout)((LinearLayout) arg0.getParent()).getParent());
				listOfId.set(arg0.getId(), -1);
		    }
		});
 
		listId++;
	}
}
