/*
 * Edits the health section of the CV. On create, the form's text boxes and three dropdown buttons
 * are bound, and the current record is fetched through CVHealth.getHealth and shown.
 * saveDataChanges reads the form back into a new CVHealth and sends it with CVHealth.updateHealth.
 * Both requests report through a Handler: message code 0 marks the start, 1 carries an Exception
 * and 2 carries the raw JSON reply. The fetched record is kept in myCV, and saving depends on it,
 * because the matter, accident and allergy row ids are copied from it.
 */
package com.ixmevel.controllers.cv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.models.CVHealth;
import com.ixmevel.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Health extends CVDetailActivity {
	@SuppressWarnings("unused")
	private final Context thisContext = this;
	Context activity;
	String title;
	int array, btnId;
	
	EditText height, weight, anyDrugsTaken, psychologyTestYear, psychologyTestPlace, psychologyTestFor,
		matter1, matter2, yearMatter1, yearMatter2, accident1, accident2, yearAccident1, yearAccident2,
		alergic1, alergic2;
	Button capableOutdoorWork, frequence1, frequence2;
	
	/**
	 * Last record loaded from the server, or an empty CVHealth when the reply's data was an empty
	 * string; it is null until a load succeeds.
	 */
	CVHealth myCV;
	
	Handler healthHandler, updateHealthHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_health);
		getSupportActionBar().setTitle(getString(R.string.health));
		// Views must be bound before loading starts, because the load handler writes straight into
		// them.
		initFields();
		
		loadCurrentData();
	}
	
	@Override
	protected void loadCurrentData() {
		healthHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 0 is only logged, 1 carries the Exception that failed the request, and 2
				// carries the reply body as a String; any other code is ignored.
				switch (msg.what) {
				case 0:
					Log.i("Health", "Start retrieving Health");
					break;
				case 1:
					Exception ex = (Exception) msg.obj;
					ex.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) msg.obj;
					try {
						JSONObject dataJSONObj = new JSONObject(response);
						Log.i("RESPONSE", response);
						int status = dataJSONObj.optInt("status");
						Log.i("dataJSONObj", "aing " + dataJSONObj.optString("data"));
						// Any status other than 1 is treated as an ended session, and the user is
						// logged out and sent to the login screen. This includes a missing status,
						// which optInt reads as 0.
						if (status == 1) {
							// An empty data string means no health record exists yet. myCV becomes
							// an empty CVHealth so that saving can go ahead, and the form stays
							// blank.
							if (dataJSONObj.optString("data").equals("")) {
								myCV = new CVHealth();
								Log.i("kosong", "kosong");
							} else {
								Log.i("isi", "isi");
								myCV = new CVHealth(dataJSONObj.getJSONObject("data"));
								
								height.setText(myCV.height);
								weight.setText(myCV.weight);
								anyDrugsTaken.setText(myCV.anyDrugsTaken);
								// Stored values are lowercase while the button shows a capitalized
								// label: "yes" shows "Yes" and anything else shows "No".
								capableOutdoorWork.setText(myCV.capableOutdoorWork.equals("yes")?"Yes":"No");
								psychologyTestYear.setText(myCV.psychologyTestYear);
								psychologyTestPlace.setText(myCV.psychologyTestPlace);
								psychologyTestFor.setText(myCV.psychologyTestFor);
								matter1.setText(myCV.matter1);
								yearMatter1.setText(myCV.yearMatter1);
								matter2.setText(myCV.matter2);
								yearMatter2.setText(myCV.yearMatter2);
								accident1.setText(myCV.accident1);
								yearAccident1.setText(myCV.yearAccident1);
								accident2.setText(myCV.accident2);
								yearAccident2.setText(myCV.yearAccident2);
								alergic1.setText(myCV.alergic1);
								// The literal is compared first, so a null frequency shows "Often"
								// rather than throwing.
								frequence1.setText("seldom".equals(myCV.frequence1)?"Seldom":"Often");
								alergic2.setText(myCV.alergic2);
								frequence2.setText("seldom".equals(myCV.frequence2)?"Seldom":"Often");
							}
						} else {
							User.logout(Health.this);
							startActivity(new Intent(Health.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
		CVHealth.getHealth(healthHandler);
	}

	@Override
	protected void saveDataChanges() {
		// Built fresh, so only the fields assigned below are sent.
		final CVHealth cv = new CVHealth();
		updateHealthHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Log.i("health", "Start updating Health");
					break;
				case 1:
					Exception ex = (Exception) msg.obj;
					ex.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) msg.obj;
					try {
						JSONObject dataJSONObj = new JSONObject(response);
						int status = dataJSONObj.optInt("status");
						// The save reply has three outcomes: 1 confirms and closes the screen, 0
						// shows a failure and keeps the user on the form, and any other status
						// logs out.
						if (status == 1) {
							Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
							
							finish();
						} else if (status == 0) {
							Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
						} else {
							User.logout(Health.this);
							startActivity(new Intent(Health.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
			}
		};
		
		// The row ids come from the loaded record so the server updates the existing matter,
		// accident and allergy rows. Until the load has succeeded myCV is null and nothing is sent.
		if (myCV == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
			return;
		}
		cv.healthAccidentsId1 = myCV.healthAccidentsId1;
		cv.healthAccidentsId2 = myCV.healthAccidentsId2;
		cv.healthAlergicId1 = myCV.healthAlergicId1;
		cv.healthAlergicId2 = myCV.healthAlergicId2;
		cv.healthMattersId1 = myCV.healthMattersId1;
		cv.healthMattersId2 = myCV.healthMattersId2;
		
		cv.height = height.getText().toString();
		cv.weight = weight.getText().toString();
		cv.anyDrugsTaken = anyDrugsTaken.getText().toString();
		// The label maps back to its stored form: "Yes" gives "yes" and any other text gives "no",
		// so this value is never empty.
		cv.capableOutdoorWork = capableOutdoorWork.getText().toString().equals("Yes")?"yes":"no";
		cv.psychologyTestYear = psychologyTestYear.getText().toString();
		cv.psychologyTestPlace = psychologyTestPlace.getText().toString();
		cv.psychologyTestFor= psychologyTestFor.getText().toString();
		cv.matter1 = matter1.getText().toString();
		cv.yearMatter1 = yearMatter1.getText().toString();
		cv.matter2 = matter2.getText().toString();
		cv.yearMatter2 = yearMatter2.getText().toString();
		cv.accident1 = accident1.getText().toString();
		cv.yearAccident1 = yearAccident1.getText().toString();
		cv.accident2 = accident2.getText().toString();
		cv.yearAccident2 = yearAccident2.getText().toString();
		cv.alergic1 = alergic1.getText().toString();
		// Frequency labels are sent lowercased ("seldom"/"often"), the form loading compares with.
		cv.frequence1 = frequence1.getText().toString().toLowerCase();
		cv.alergic2 = alergic2.getText().toString();
		cv.frequence2 = frequence2.getText().toString().toLowerCase();
		
		// All nineteen values read above must be non-empty. A single blank one blocks the whole
		// save, and nothing reaches the server.
		boolean valid = true;
		
		if (cv.height.equals("")) {
			valid = false;
		}
		if (cv.weight.equals("")) {
			valid = false;
		}
		if (cv.anyDrugsTaken.equals("")) {
			valid = false;
		}
		if (cv.capableOutdoorWork.equals("")) {
			valid = false;
		}
		if (cv.psychologyTestYear.equals("")) {
			valid = false;
		}
		if (cv.psychologyTestPlace.equals("")) {
			valid = false;
		}
		if (cv.psychologyTestFor.equals("")) {
			valid = false;
		}
		if (cv.matter1.equals("")) {
			valid = false;
		}
		if (cv.yearMatter1.equals("")) {
			valid = false;
		}
		if (cv.matter2.equals("")) {
			valid = false;
		}
		if (cv.yearMatter2.equals("")) {
			valid = false;
		}
		if (cv.accident1.equals("")) {
			valid = false;
		}
		if (cv.yearAccident1.equals("")) {
			valid = false;
		}
		if (cv.accident2.equals("")) {
			valid = false;
		}
		if (cv.yearAccident2.equals("")) {
			valid = false;
		}
		if (cv.alergic1.equals("")) {
			valid = false;
		}
		if (cv.frequence1.equals("")) {
			valid = false;
		}
		if (cv.alergic2.equals("")) {
			valid = false;
		}
		if (cv.frequence2.equals("")) {
			valid = false;
		}
		
		if (valid)
			CVHealth.updateHealth(updateHealthHandler, cv);
		else
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
	}
	
	private void initFields() {
		height = (EditText) findViewById(R.id.height);
		weight = (EditText) findViewById(R.id.weight);
		anyDrugsTaken = (EditText) findViewById(R.id.any_drugs_taken);
		capableOutdoorWork = (Button) findViewById(R.id.capable_outdoor_work);
		// The outdoor-work options come from the yes/no array, and saving stores "yes" only when
		// the chosen label reads exactly "Yes".
		dropdownBtnOnClick(this, "Outdoor work", R.array.yes_no_array, capableOutdoorWork, 0);
		psychologyTestYear = (EditText) findViewById(R.id.psychology_test_year);
		psychologyTestPlace = (EditText) findViewById(R.id.psychology_test_place);
		psychologyTestFor = (EditText) findViewById(R.id.psychology_test_for);
		matter1 = (EditText) findViewById(R.id.matter1);
		yearMatter1 = (EditText) findViewById(R.id.year_matter1);
		matter2 = (EditText) findViewById(R.id.matter2);
		yearMatter2 = (EditText) findViewById(R.id.year_matter2);
		accident1 = (EditText) findViewById(R.id.accident1);
		yearAccident1 = (EditText) findViewById(R.id.year_accident1);
		accident2 = (EditText) findViewById(R.id.accident2);
		yearAccident2 = (EditText) findViewById(R.id.year_accident2);
		alergic1 = (EditText) findViewById(R.id.alergic1);
		frequence1 = (Button) findViewById(R.id.frequence1);
		// Both frequency buttons use the same option array. Saving lowercases whatever label is
		// shown, so "Often" is stored as "often", and loading maps anything but "seldom" back to
		// "Often".
		dropdownBtnOnClick(this, "Allergic frequency", R.array.often_array, frequence1, 1);
		alergic2 = (EditText) findViewById(R.id.alergic2);
		frequence2 = (Button) findViewById(R.id.frequence2);
		dropdownBtnOnClick(this, "Allergic frequency", R.array.often_array, frequence2, 2);
	}
}
