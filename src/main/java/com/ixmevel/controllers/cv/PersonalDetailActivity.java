/*
 * Shows and edits the user's personal CV details. On creation it binds the input views, asks
 * CVProfile for the stored profile and fills the views from the reply. On save it copies every
 * view back into a new CVProfile and sends it only when the required fields are filled. Both
 * requests report through a Handler: message code 1 carries an exception, code 2 carries the raw
 * JSON reply, and code 0 is ignored. A reply status of 1 means success; any other status on load,
 * and any status other than 0 or 1 on save, logs the user out and opens the login screen.
 */
package com.ixmevel.controllers.cv;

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
import com.ixmevel.models.CVProfile;
import com.ixmevel.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the loadCurrentData and saveDataChanges hooks of CVDetailActivity. The date listener
 * and dropdown helper it uses are not declared here, so they come from that parent.
 */
public class PersonalDetailActivity extends CVDetailActivity {

	int idxGender, idxMarital;
	EditText fullName, birthPlace, birthDate, religion, address, city, postalCode, province, website, email, alternateEmail, permanentAddress, permanentCity, permanentZipCode,permanentProvince, nationality;
	EditText idNumber, driveLicenseNumber, workingExp, emergencyContactPerson, emergencyRelationship, emergencyOccupation, emergencyAddress, emergencyCity, emergencyZIPCode, emergencyProvince, emergencyPhoneNumber;
	EditText phone1, phone2, permanentAddressPhone;
	Button genderBtn, maritalBtn;

	Handler personalDetailHandler;
	Handler updatePersonalDetailHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_personal_detail);
        getSupportActionBar().setTitle(getText(R.string.personal_detail));
        
		// Set spinner btns for gender and marital status
		genderBtn = (Button) findViewById(R.id.gender);
		maritalBtn = (Button) findViewById(R.id.marital_status);

		dropdownBtnOnClick(this, "Gender", R.array.gender_array, genderBtn, 0);
		dropdownBtnOnClick(this, "Marital Status", R.array.marital_array, maritalBtn, 1);
        
		// Views must be bound before the request starts, because the load handler writes straight
		// into these fields once the reply arrives.
		initFields();
		loadCurrentData();
	}

	@Override
	protected void loadCurrentData() {
		// The no-argument Handler is created here on the main thread, so handleMessage also runs
		// on the UI thread, where setting view text is allowed.
		personalDetailHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 0 carries nothing to act on and is dropped.
				case 0:
					break;
				case 1:
					// Code 1 means the request itself failed, and msg.obj holds the exception it
					// raised.
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) msg.obj;

					try {
						JSONObject dataJSONObj = new JSONObject(response);
						// optInt yields 0 when status is absent or not a number, so such a reply
						// falls into the logout branch like any other status besides 1.
						int status = dataJSONObj.optInt("status");
						if (status == 1) {
							// getJSONObject throws when "data" is missing or is not an object. The
							// catch below only prints the trace, so the views stay empty.
							CVProfile cv = new CVProfile(dataJSONObj.getJSONObject("data"));
							fullName.setText(cv.fullName);
					        birthPlace.setText(cv.birthPlace);
							birthDate.setText((cv.birthDate == null ? "" : cv.birthDate));
							// The server's one-letter code becomes a label: "F" in any case gives
							// Female, and every other value gives Male. saveDataChanges turns the
							// label back into a letter.
							genderBtn.setText(cv.gender.equalsIgnoreCase("F") ? "Female" : "Male");
							religion.setText(cv.religion);
							maritalBtn.setText(cv.maritalStatus);
							phone1.setText(cv.phone);
							phone2.setText(cv.phone2);
							permanentAddressPhone.setText(cv.permanentAddressPhone);
							address.setText(cv.address);
							city.setText(cv.city);
							postalCode.setText(cv.postal_code);
							province.setText(cv.province);
							nationality.setText(cv.nationality);
							website.setText(cv.website);
							email.setText(cv.email);
							alternateEmail.setText(cv.alternateEmail);
							permanentAddress.setText(cv.permanentAddress);
							permanentCity.setText(cv.permanentAddressCity);
							permanentZipCode.setText(cv.zip);
							permanentProvince.setText(cv.permanentAddressProvince);
							idNumber.setText(cv.idNumber);
							driveLicenseNumber.setText(cv.licenseDriveNumber);
							// Concatenating with an empty string turns the numeric experience into
							// text, so 5 is shown as "5".
							workingExp.setText(cv.totalWorkingExperience + "");
							emergencyContactPerson.setText(cv.emergencyContactPerson);
							emergencyRelationship.setText(cv.emergencyRelationship);
							emergencyOccupation.setText(cv.emergencyOccupation);
							emergencyAddress.setText(cv.emergencyAddress);
							emergencyCity.setText(cv.emergencyCity);
							emergencyZIPCode.setText(cv.emergencyZip);
							emergencyProvince.setText(cv.emergencyProvince);
							emergencyPhoneNumber.setText(cv.emergencyPhone);
						} else {
							// A status other than 1 is treated as a lost session: the user is
							// logged out, the login screen opens and this screen closes, so the
							// back button does not return here.
							User.logout(PersonalDetailActivity.this);
							startActivity(new Intent(PersonalDetailActivity.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					break;
				}
			}

		};

		CVProfile.getPersonalDetail(personalDetailHandler);
	}

	@Override
	protected void saveDataChanges() {
		// Starts empty and is filled field by field below, so only what the views hold at this
		// moment is sent.
		final CVProfile cv = new CVProfile();

		updatePersonalDetailHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					break;
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				case 2:
					String response = (String) msg.obj;
					try {
						JSONObject responseJSONObj = new JSONObject(response);
						final int status = responseJSONObj.optInt("status");
						// Only status 1 closes the screen. Status 0 shows a toast and leaves the
						// edits in place so the user can retry.
						if (status == 1) {
							Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
							finish();
						} else if (status == 0) {
							Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
						} else {
							// Any status other than 0 or 1, including the 0 that optInt returns
							// for a missing status, is handled as a lost session.
							User.logout(PersonalDetailActivity.this);
							startActivity(new Intent(PersonalDetailActivity.this, LoginActivity.class));
							finish();
						}
					} catch (JSONException e1) {
						// A reply that is not valid JSON leaves the screen open with a
						// parse-failed toast.
						e1.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
					}

					break;
				}
			}

		};
		
		// Starts true and becomes false on any empty required field. Fields that are not checked,
		// such as city, website, nationality and the emergency contact, may be left blank.
		boolean valid = true;
		
		if(alternateEmail.getText().toString().equals("")) valid = false;
		if(birthDate.getText().toString().equals("")) valid = false;
		if(birthPlace.getText().toString().equals("")) valid = false;
		if(address.getText().toString().equals("")) valid = false;
		if(fullName.getText().toString().equals("")) valid = false;
		if(address.getText().toString().equals("")) valid = false;
		if(idNumber.getText().toString().equals("")) valid = false;
		// The marital button is checked by its label, so a button that never got text fails
		// validation.
		if(maritalBtn.getText().toString().equals("")) valid = false;
		if(email.getText().toString().equals("")) valid = false;
		if(phone1.getText().toString().equals("")) valid = false;
		if(religion.getText().toString().equals("")) valid = false;

		cv.address = address.getText().toString();
		cv.alternateEmail = alternateEmail.getText().toString();
		cv.birthDate = birthDate.getText().toString();
		cv.birthPlace = birthPlace.getText().toString();
		cv.city = city.getText().toString();
		cv.emergencyAddress = emergencyAddress.getText().toString();
		cv.emergencyCity = emergencyCity.getText().toString();
		cv.emergencyContactPerson = emergencyContactPerson.getText().toString();
		cv.emergencyOccupation = emergencyOccupation.getText().toString();
		cv.emergencyPhone = emergencyPhoneNumber.getText().toString();
		cv.emergencyProvince = emergencyProvince.getText().toString();
		cv.emergencyRelationship = emergencyRelationship.getText().toString();
		cv.emergencyZip = emergencyZIPCode.getText().toString();
		cv.fullName = fullName.getText().toString();
		// Reverses the mapping used on load. Only the label "Male", ignoring case, gives "M"; any
		// other text, including an empty button, gives "F".
		cv.gender = genderBtn.getText().toString().equalsIgnoreCase("Male") ? "M" : "F";
		cv.idNumber = idNumber.getText().toString();
		cv.licenseDriveNumber = driveLicenseNumber.getText().toString();
		cv.maritalStatus = maritalBtn.getText().toString();
		cv.nationality = nationality.getText().toString();
		cv.website = website.getText().toString();
		cv.email = email.getText().toString();
		cv.permanentAddress = permanentAddress.getText().toString();
		cv.permanentAddressCity = permanentCity.getText().toString();
		cv.permanentAddressPhone = permanentAddressPhone.getText().toString();
		cv.permanentAddressProvince = permanentProvince.getText().toString();
		cv.phone = phone1.getText().toString();
		cv.phone2 = phone2.getText().toString();
		cv.postal_code = postalCode.getText().toString();
		cv.province = province.getText().toString();
		cv.religion = religion.getText().toString();
		// An empty field gives 0. Text that is no int fails the save.
		try {
			cv.totalWorkingExperience = !workingExp.getText().toString().equals("") ? Integer.parseInt(workingExp.getText().toString()) : 0;
		} catch (NumberFormatException e) {
			valid = false;
		}
		cv.zip = permanentZipCode.getText().toString();
		
		// Logs the raw button label, not the converted letter stored in cv.
		Log.i("data gender", " = " + genderBtn.getText().toString());
		
		// The screen closes only when the reply reports success; a failure keeps the edits open.
		if(valid) {
			// Every value is already copied into cv as a String, so edits made while the request
			// is running do not change what is sent.
			CVProfile.updatePersonalDetail(updatePersonalDetailHandler, cv);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
		}

		
	}
	
	/**
	 * Binds every input by its layout id and attaches the inherited date listener to the birth
	 * date field, so a tap on it runs the parent's date handling.
	 */
	private void initFields() {
		fullName = (EditText) findViewById(R.id.prompt_name);
        birthPlace = (EditText) findViewById(R.id.birth_place);
        birthDate = (EditText) findViewById(R.id.birth_date);
        genderBtn = (Button) findViewById(R.id.gender);
        religion = (EditText) findViewById(R.id.religion);
        maritalBtn = (Button) findViewById(R.id.marital_status);
        
        phone1 = (EditText) findViewById(R.id.mobile_phone);
        phone2 = (EditText) findViewById(R.id.mobile_phone2);
        permanentAddressPhone = (EditText) findViewById(R.id.phone);
        address = (EditText) findViewById(R.id.address);
        city = (EditText) findViewById(R.id.city);
        postalCode = (EditText) findViewById(R.id.postal_code);
        province = (EditText) findViewById(R.id.province);
        nationality = (EditText) findViewById(R.id.nationality);
        website = (EditText) findViewById(R.id.website);
        email = (EditText) findViewById(R.id.email);
        alternateEmail = (EditText) findViewById(R.id.alternate_email);

        permanentAddress = (EditText) findViewById(R.id.permanent_address);
        permanentCity = (EditText) findViewById(R.id.permanent_address_city);
        permanentZipCode = (EditText) findViewById(R.id.zip);
        permanentProvince = (EditText) findViewById(R.id.permanent_province);

        idNumber = (EditText) findViewById(R.id.id_number);
        driveLicenseNumber = (EditText) findViewById(R.id.license_drive_number);
        workingExp = (EditText) findViewById(R.id.total_working_experience);

        emergencyContactPerson = (EditText) findViewById(R.id.emergency_contact_person);
        emergencyRelationship = (EditText) findViewById(R.id.emergency_relationship);
        emergencyOccupation = (EditText) findViewById(R.id.emergency_occupation);
        emergencyAddress = (EditText) findViewById(R.id.emergency_address);
        emergencyCity = (EditText) findViewById(R.id.emergency_address_city);
        emergencyZIPCode = (EditText) findViewById(R.id.emergency_zip);
        emergencyProvince = (EditText) findViewById(R.id.emergency_province);
        emergencyPhoneNumber = (EditText) findViewById(R.id.emergency_phone);
        
		birthDate.setOnClickListener(dateBtnOnClickListener);
	}

}
