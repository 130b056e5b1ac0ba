/*
 * Lets the user review and edit the foreign-language entries of their CV. When the screen is
 * created it fetches the entries through CVForeignLang and inflates one editable row for each, and
 * the user can add blank rows or delete rows. Rows are tracked in parallel lists indexed by a
 * running counter, and that counter also becomes each row's delete-button id, so a click maps
 * straight back to its row. Saving walks the rows, turns the language and proficiency labels back
 * into numbers, checks five text fields and sends the rows still on screen in one array. Each
 * request answers through a Handler message carrying an Exception (what 1) or the response text
 * (what 2).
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
import com.ixmevel.models.CVForeignLang;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ForeignLang extends CVDetailActivity {

	/**
	 * Most recently inflated row, used only while that row is being built.
	 */
	private LinearLayout dataLayout;
	/**
	 * Every row ever inflated, in creation order; entries are never removed, so an index stays
	 * valid after its view leaves the screen.
	 */
	private ArrayList<LinearLayout> dataLayoutList;
	/**
	 * Server id for the row at the same index in dataLayoutList: the loaded entry's id, 0 for a
	 * row added on this screen, or -1 once the row is removed from the screen.
	 */
	private ArrayList<Integer> listOfId;
	/**
	 * Index the next row will take in both lists; it also becomes that row's delete-button id, and
	 * initDropdown reads it before createDataView or addDataView increments it.
	 */
	private int listId;

	/**
	 * Scratch references, reassigned for each row inside saveDataChanges.
	 */
	Button countryId;
	Button proficiencyLang;
	EditText certificateLang;
	EditText yearLang;
	EditText placeLang;
	EditText scoreLang;
	EditText forLang;

	private LayoutInflater inflater;

	private LinearLayout dataLLStage;

	/**
	 * Recreated on each load or save; a Handler made with the no-argument constructor is bound to
	 * the creating thread's Looper, so handleMessage runs on that thread.
	 */
	Handler dataHandler;
	Handler updateDataHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// cv_list supplies the row container ll_stage and the add button that initView wires up.
		setContentView(R.layout.cv_list);
		getSupportActionBar().setTitle(getText(R.string.foreign_lang));

		// initView must run first, because it creates the lists and the inflater that the rows
		// built from the load response rely on.
		initView();
		loadCurrentData();
	}

	private void initView() {
		dataLLStage = (LinearLayout) findViewById(R.id.ll_stage);
		dataLayoutList = new ArrayList<LinearLayout>();
		listOfId = new ArrayList<Integer>();
		listId = 0;

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		((Button) findViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener() {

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
			public void handleMessage(Message message) {
				// what 1 carries the Exception from the request and what 2 carries the response
				// body as a String.
				switch (message.what) {
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) message.obj;

					try {
						CVForeignLang myCV;
						JSONObject dataJSONObj = new JSONObject(response);

						// Any status other than 1 is treated as an ended session: the user is
						// logged out and sent to the login screen.
						if (dataJSONObj.optInt("status") == 1) {
							// The data value is read as text and then parsed as an array; if it is
							// missing or is not an array, the JSONException is only printed and no
							// rows are built.
							JSONArray dataJSONArray = new JSONArray(dataJSONObj.optString("data"));
							if (dataJSONArray.length() > 0) {

								// Rows are appended in response order, and each one takes the next
								// listId.
								for (int i = 0; i < dataJSONArray.length(); i++) {
									myCV = new CVForeignLang(dataJSONArray.getJSONObject(i));
									createDataView(myCV);
								}

							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							}

						} else {

							User.logout(ForeignLang.this);

							Intent intent = new Intent(ForeignLang.this, LoginActivity.class);
							startActivity(intent);

							ForeignLang.this.finish();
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
		// Rows are built only when dataHandler later receives a what 2 message.
		CVForeignLang.getForeignLang(dataHandler);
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
						final int status = dataJSONObj.optInt("status");

						// Status 1 shows a success message, 0 shows a failure and keeps the screen
						// open, and any other value logs the user out.
						if (status == 1) {

							Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
							ForeignLang.this.finish();

						} else if (status == 0) {

							Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();

						} else {
							User.logout(ForeignLang.this);

							Intent intent = new Intent(ForeignLang.this, LoginActivity.class);
							startActivity(intent);

							ForeignLang.this.finish();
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
		// Holds one JSON object for each row still on screen.
		JSONArray dataJSONArray = new JSONArray();
		CVForeignLang cv;
		int idList;
		int index;
		int i = 0;
		// Set to false by any empty field in any row and never reset, so one incomplete row blocks
		// the whole save.
		boolean valid = true;
		int proficiency = 0;
		int type = 0;

		// i counts every entry, removed ones included, so index always matches the row's position
		// in dataLayoutList.
		for (int I : listOfId) {
			idList = I;
			index = i;
			i++;

			// Rows removed from the screen are skipped; for a loaded row, deleteData has already
			// sent the deletion.
			if (idList == -1)
				continue;

			// The child positions 1, 3, 5, 7, 9, 11 and 13 inside the row's first child must match
			// the edit_foreign_lang layout and the same positions used in createDataView.
			countryId = (Button) ((LinearLayout) dataLayoutList.get(index).getChildAt(0)).getChildAt(1);
			proficiencyLang = (Button) ((LinearLayout) dataLayoutList.get(index).getChildAt(0)).getChildAt(3);
			certificateLang = (EditText) ((LinearLayout) dataLayoutList.get(index).getChildAt(0)).getChildAt(5);
			yearLang = (EditText) ((LinearLayout) dataLayoutList.get(index).getChildAt(0)).getChildAt(7);
			placeLang = (EditText) ((LinearLayout) dataLayoutList.get(index).getChildAt(0)).getChildAt(9);
			scoreLang = (EditText) ((LinearLayout) dataLayoutList.get(index).getChildAt(0)).getChildAt(11);
			forLang = (EditText) ((LinearLayout) dataLayoutList.get(index).getChildAt(0)).getChildAt(13);

			// Labels map to 0 through 5 in the order in which createDataView indexes
			// toefl_proficiency_array; an unknown label is saved as 0.
			if (proficiencyLang.getText().equals("Elementary Proficiency"))
				proficiency = 0;
			else if (proficiencyLang.getText().equals("Limited Studying Proficiency"))
				proficiency = 1;
			else if (proficiencyLang.getText().equals("Limited Working Proficiency"))
				proficiency = 2;
			else if (proficiencyLang.getText().equals("Professional Working Proficiency"))
				proficiency = 3;
			else if (proficiencyLang.getText().equals("Full Professional Proficiency"))
				proficiency = 4;
			else if (proficiencyLang.getText().equals("Native/Bilingual"))
				proficiency = 5;
			else
				proficiency = 0;

			// Matching is by English label, and an unmatched label gives 0.
			// createDataView reads country[countryId - 1], so these numbers have to stay in step
			// with the order of country_array.
			if (countryId.getText().equals("Albanian"))
				type = 1;
			else if (countryId.getText().equals("Arabic"))
				type = 2;
			else if (countryId.getText().equals("Belarusian"))
				type = 3;
			else if (countryId.getText().equals("Bengali"))
				type = 4;
			else if (countryId.getText().equals("Bosnian"))
				type = 5;
			else if (countryId.getText().equals("Bulgarian"))
				type = 6;
			else if (countryId.getText().equals("Catalan"))
				type = 7;
			else if (countryId.getText().equals("Chinese"))
				type = 8;
			else if (countryId.getText().equals("Croatian"))
				type = 9;
			else if (countryId.getText().equals("Czech"))
				type = 10;
			else if (countryId.getText().equals("Danish"))
				type = 11;
			else if (countryId.getText().equals("Dutch"))
				type = 12;
			else if (countryId.getText().equals("English"))
				type = 13;
			else if (countryId.getText().equals("Esperanto"))
				type = 14;
			else if (countryId.getText().equals("Estonian"))
				type = 15;
			else if (countryId.getText().equals("Filipino"))
				type = 16;
			else if (countryId.getText().equals("Finnish"))
				type = 17;
			else if (countryId.getText().equals("French"))
				type = 18;
			else if (countryId.getText().equals("Galician"))
				type = 19;
			else if (countryId.getText().equals("Georgian"))
				type = 20;
			else if (countryId.getText().equals("German"))
				type = 21;
			else if (countryId.getText().equals("Greek"))
				type = 22;
			else if (countryId.getText().equals("Hebrew"))
				type = 23;
			else if (countryId.getText().equals("Hindi"))
				type = 24;
			else if (countryId.getText().equals("Hungarian"))
				type = 25;
			else if (countryId.getText().equals("Icelandic"))
				type = 26;
			else if (countryId.getText().equals("Indonesian"))
				type = 27;
			else if (countryId.getText().equals("Irish"))
				type = 28;
			else if (countryId.getText().equals("Italian"))
				type = 29;
			else if (countryId.getText().equals("Japanese"))
				type = 30;
			else if (countryId.getText().equals("Kannada"))
				type = 31;
			else if (countryId.getText().equals("Korean"))
				type = 32;
			else if (countryId.getText().equals("Latvian"))
				type = 33;
			else if (countryId.getText().equals("Lithuanian"))
				type = 34;
			else if (countryId.getText().equals("Macedonian"))
				type = 35;
			else if (countryId.getText().equals("Malay"))
				type = 36;
			else if (countryId.getText().equals("Maltese"))
				type = 37;
			else if (countryId.getText().equals("Norwegian"))
				type = 38;
			else if (countryId.getText().equals("Persian"))
				type = 39;
			else if (countryId.getText().equals("Polish"))
				type = 40;
			else if (countryId.getText().equals("Portuguese"))
				type = 41;
			else if (countryId.getText().equals("Romanian"))
				type = 42;
			else if (countryId.getText().equals("Russian"))
				type = 43;
			else if (countryId.getText().equals("Serbian"))
				type = 44;
			else if (countryId.getText().equals("Slovak"))
				type = 45;
			else if (countryId.getText().equals("Slovenian"))
				type = 46;
			else if (countryId.getText().equals("Spanish"))
				type = 47;
			else if (countryId.getText().equals("Swahili"))
				type = 48;
			else if (countryId.getText().equals("Swedish"))
				type = 49;
			else if (countryId.getText().equals("Thai"))
				type = 50;
			else if (countryId.getText().equals("Turkish"))
				type = 51;
			else if (countryId.getText().equals("Ukrainian"))
				type = 52;
			else if (countryId.getText().equals("Vietnamese"))
				type = 53;
			else
				type = 0;

			cv = new CVForeignLang();
			// A row added on this screen carries id 0, set by addDataView.
			cv.foreignLangId = idList;
			cv.countryId = type;
			cv.proficiencyLang = proficiency;
			cv.certificateLang = certificateLang.getText().toString();
			cv.yearLang = yearLang.getText().toString();
			cv.placeLang = placeLang.getText().toString();
			cv.scoreLang = scoreLang.getText().toString();
			cv.forLang = forLang.getText().toString();

			// Language and proficiency are not checked; only these five text fields must be
			// non-empty.
			if (cv.certificateLang.equals(""))
				valid = false;
			if (cv.yearLang.equals(""))
				valid = false;
			if (cv.placeLang.equals(""))
				valid = false;
			if (cv.scoreLang.equals(""))
				valid = false;
			if (cv.forLang.equals(""))
				valid = false;

			// Incomplete rows are still added, but the array is sent only if valid stays true.
			dataJSONArray.put(cv.toJSONObject());
		}

		// The screen closes only when the reply reports success; a failure keeps the edits open.
		if (valid == true) {

			// All collected rows go in one request, and updateDataHandler decides what happens
			// next.
			CVForeignLang.updateForeignLang(updateDataHandler, dataJSONArray);

		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the deletion at once; the caller removes the row from the screen and marks it -1
	 * without waiting for the reply.
	 */
	public void deleteData(int ForeignLangId, View btn) {
		Handler deleteDataHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// A failed request is only printed, while the row is already gone from the screen.
				case 1:
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					break;
				case 2:
					String response = (String) message.obj;

					try {
						JSONObject dataJSONObj = new JSONObject(response);
						final int status = dataJSONObj.optInt("status");

						// Statuses 1 and 0 only show a message; any other status logs the user
						// out, as in the load handler.
						if (status == 1) {

							Toast.makeText(getApplicationContext(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();

						} else if (status == 0) {

							Toast.makeText(getApplicationContext(), getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();

						} else {
							User.logout(ForeignLang.this);

							Intent intent = new Intent(ForeignLang.this, LoginActivity.class);
							startActivity(intent);

							ForeignLang.this.finish();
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
		// The outcome for this row arrives in deleteDataHandler, which is created anew for each
		// call.
		CVForeignLang.deleteForeignLang(deleteDataHandler, ForeignLangId);
	}

	@SuppressLint("NewApi")
	private void createDataView(CVForeignLang myCV) {
		// The row is inflated without a parent and appended to the stage, so loaded rows keep the
		// response order on screen.
		dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_foreign_lang, null);
		dataLayout.setId(listId);
		dataLLStage.addView(dataLayout);
		dataLayoutList.add(dataLayout);
		// The new entry takes the same index as the row in dataLayoutList, which is listId here.
		listOfId.add(myCV.foreignLangId);

		final String[] proficiency = getResources().getStringArray(R.array.toefl_proficiency_array);
		// countryId counts from 1, so 13 shows country[12] and 0 leaves the button empty, while
		// proficiencyLang indexes from 0 with no offset.
		String[] country = getResources().getStringArray(R.array.country_array);

		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(1)).setText(myCV.countryId > 0 ? country[myCV.countryId - 1] : "");
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(3)).setText(proficiency[myCV.proficiencyLang]);
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(5)).setText(myCV.certificateLang);
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(7)).setText(myCV.yearLang + "");
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(9)).setText(myCV.placeLang + "");
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(13)).setText(myCV.forLang);
		((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(11)).setText(myCV.scoreLang + "");
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(14)).setId(listId);
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(14)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a loaded row asks for confirmation before it is deleted.
				new AlertDialog.Builder(ForeignLang.this, AlertDialog.THEME_HOLO_LIGHT).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.alert_dialog_delete).setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// arg0's id is the row index set above, so it selects this row's
								// server id from listOfId.
								deleteData(listOfId.get(arg0.getId()), arg0);
								// The button's parent is the inner layout, and that layout's
								// parent is the row added to the stage.
								dataLLStage.removeView((LinearLayout) ((LinearLayout) arg0.getParent()).getParent());
								// The row stays in both lists so later indexes keep working, and
								// -1 makes saveDataChanges skip it.
								listOfId.set(arg0.getId(), -1);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
			}
		});
		// Must run before listId++, because initDropdown finds the current row through listId.
		initDropdown();
		listId++;
	}

	private void addDataView() {
		dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_foreign_lang, null);
		dataLayout.setId(listId);
		// New rows go to the top of the stage but to the end of the lists, so screen position and
		// list index differ; every lookup goes through the list index.
		dataLLStage.addView(dataLayout, 0);
		dataLayoutList.add(dataLayout);
		// This 0 is sent as foreignLangId for the row when it is saved.
		listOfId.add(0);
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(14)).setId(listId);
		((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(14)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A row that was never saved is removed with no request and no confirmation.
				dataLLStage.removeView((LinearLayout) ((LinearLayout) arg0.getParent()).getParent());
				listOfId.set(arg0.getId(), -1);
			}
		});
		initDropdown();
		listId++;
	}

	/**
	 * Wires the language and proficiency buttons of row listId to their string arrays through the
	 * inherited dropdownBtnOnClick. The last argument is listId*2 for one button and listId*2+1
	 * for the other, so row 3 passes 6 and 7 and no two buttons receive the same value.
	 */
	private void initDropdown() {
		dropdownBtnOnClick(this, "Country", R.array.country_array, (Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(1), listId * 2);
		dropdownBtnOnClick(this, "Proficiency", R.array.toefl_proficiency_array, (Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0)).getChildAt(3), listId * 2 + 1);
	}
}
