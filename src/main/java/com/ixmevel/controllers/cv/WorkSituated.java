/*
 * Loads the user's single work-preference record into a form of check boxes, text fields and two
 * yes/no buttons, and sends the edited form back. loadCurrentData requests the record, and its
 * handler copies each value into the views that initFields assigned, so initFields has to run
 * first. saveDataChanges reads the views into a CVWorkSituated, packs the six check boxes into two
 * JSON strings, requires the eight text fields to be non-empty and only then sends the update.
 * Replies arrive on Handlers as what 1 with an Exception or what 2 with the response text, and an
 * unexpected status logs the user out.
 */
package com.ixmevel.controllers.cv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.models.CVWorkSituated;
import com.ixmevel.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkSituated extends CVDetailActivity {

    String title;
    int array;
    String[] degreeArray;
    Handler workSituatedHandler;
    Handler updateWorkSituatedHandler;
    Context activity;
    int btnId;

    /**
     * Views assigned by initFields; loadCurrentData writes to them and saveDataChanges reads from
     * them.
     */
    CheckBox chkOffice;
    CheckBox chkLaboratory;
    CheckBox chkStudio;
    CheckBox chkField;
    CheckBox chkFullTime;
    CheckBox chkPartTime;
    EditText availableStart;
    EditText salary;
    EditText expectedWelfare;
    /**
     * Buttons whose label holds the Yes or No choice; saveDataChanges sends the label text itself
     * as the permit value.
     */
    Button outJavaPermit;
    Button outInaPermit;
    EditText geoRestrictionPreference;
    EditText hobby;
    EditText spendTimeActivity;
    EditText strongPoint;
    EditText weakPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_work_situated);
        getSupportActionBar().setTitle(getString(R.string.work_situated));
        // initFields must run before loadCurrentData, because the reply handler writes into the
        // fields it assigns.
        initFields();
        loadCurrentData();
    }

    @Override
    protected void loadCurrentData() {
        workSituatedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Exception e = (Exception) msg.obj;
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        String response = (String) msg.obj;
                        try {
                            JSONObject dataJSONObj = new JSONObject(response);
                            int status = dataJSONObj.optInt("status");
                            if (status == 1) {
                                CVWorkSituated cv = new CVWorkSituated(dataJSONObj.getJSONObject("data"));
                                // A box is checked unless its stored value is "false" in any
                                // letter case, so values such as "office" and "true" both check
                                // it.
                                chkOffice.setChecked(!cv.chkOffice.equalsIgnoreCase("false"));
                                chkLaboratory.setChecked(!cv.chkLaboratory.equalsIgnoreCase("false"));
                                chkStudio.setChecked(!cv.chkStudio.equalsIgnoreCase("false"));
                                chkField.setChecked(!cv.chkField.equalsIgnoreCase("false"));
                                chkFullTime.setChecked(!cv.chkFullTime.equalsIgnoreCase("false"));
                                chkPartTime.setChecked(!cv.chkPartTime.equalsIgnoreCase("false"));
                                // A null start date shows as an empty field.
                                availableStart.setText((cv.availableStartDate==null)? "" : cv.availableStartDate);
                                salary.setText(cv.salary);
                                expectedWelfare.setText(cv.expectedWelfare);
                                // Only "yes", ignoring case, shows Yes; every other value shows
                                // No.
                                outJavaPermit.setText(cv.requirePermmitOutJava.equalsIgnoreCase("yes")? "Yes" : "No");
                                outInaPermit.setText(cv.requirePermmitOutIndonesia.equalsIgnoreCase("yes")? "Yes" : "No");
                                hobby.setText(cv.hobby);
                                spendTimeActivity.setText(cv.spendTimeActivity);
                                strongPoint.setText(cv.strongPoint);
                                weakPoint.setText(cv.weakPoint);
                                geoRestrictionPreference.setText(cv.geographicalRestrictions);
                            }
                            else {
                                User.logout(WorkSituated.this);
                                startActivity(new Intent(WorkSituated.this, LoginActivity.class));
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
        CVWorkSituated.getWorkSituated(workSituatedHandler);
    }

    @Override
    protected void saveDataChanges() {
        final CVWorkSituated cv = new CVWorkSituated();
        updateWorkSituatedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Exception e = (Exception) msg.obj;
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        String response = (String) msg.obj;
                        try {
                            JSONObject responseJSONObj = new JSONObject(response);
                            int status = responseJSONObj.optInt("status");
                            if (status == 1) {
                                Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            else if (status == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                User.logout(WorkSituated.this);
                                startActivity(new Intent(WorkSituated.this, LoginActivity.class));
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

        // The four place boxes become one JSON object keyed "1" to "4", each holding the place
        // name when checked and false otherwise. Example: with office and field checked, cv.place
        // holds "1":"office", "2":false, "3":false and "4":"field".
        JSONObject json = new JSONObject();
        try {
            if (chkOffice.isChecked())
                json.put("1","office");
            else
                json.put("1",false);
            if (chkLaboratory.isChecked())
                json.put("2","laboratory");
            else
                json.put("2",false);
            if (chkStudio.isChecked())
                json.put("3","studio");
            else
                json.put("3",false);
            if (chkField.isChecked())
                json.put("4","field");
            else
                json.put("4", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cv.place = json.toString();

        // The two work-type boxes follow the same pattern with keys "1" and "2"; a checked
        // part-time box is stored as "temporary", not as a part-time label.
        json = new JSONObject();
        try {
            if (chkFullTime.isChecked())
                json.put("1","full_time");
            else
                json.put("1", false);
            if (chkPartTime.isChecked())
                json.put("2","temporary");
            else
                json.put("2", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cv.type = json.toString();
        Log.i("TYPE", " = " + cv.type);

        cv.availableStartDate = availableStart.getText().toString();
        cv.salary = salary.getText().toString();
        cv.expectedWelfare = expectedWelfare.getText().toString();
        // The permit values are the buttons' current labels, which read "Yes" or "No" after a
        // load.
        cv.requirePermmitOutJava = outJavaPermit.getText().toString();
        cv.requirePermmitOutIndonesia = outInaPermit.getText().toString();
        cv.geographicalRestrictions = geoRestrictionPreference.getText().toString();
        cv.hobby = hobby.getText().toString();
        cv.spendTimeActivity = spendTimeActivity.getText().toString();
        cv.strongPoint = strongPoint.getText().toString();
        cv.weakPoint = weakPoint.getText().toString();

        // Each empty text field clears the flag. The check boxes and permit buttons are not
        // tested, so a form with no box ticked can still be sent.
        boolean valid = true;
        if (cv.availableStartDate.equals("")) valid = false;
        if (cv.salary.equals("")) valid = false;
        if (cv.expectedWelfare.equals("")) valid = false;
        if (cv.geographicalRestrictions.equals("")) valid = false;
        if (cv.hobby.equals("")) valid = false;
        if (cv.spendTimeActivity.equals("")) valid = false;
        if (cv.strongPoint.equals("")) valid = false;
        if (cv.weakPoint.equals("")) valid = false;

        if (valid)
            CVWorkSituated.updateWorkSituated(updateWorkSituatedHandler, cv);
        else
            Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up every form view. Each permit button is passed to dropdownBtnOnClick with a title,
     * the yes_no_array choices and its own index (0 for Java, 1 for Indonesia), and the start date
     * field gets dateBtnOnClickListener.
     */
    private void initFields() {
        chkOffice = (CheckBox) findViewById(R.id.chkOffice);
        chkLaboratory = (CheckBox) findViewById(R.id.chkLaboratory);
        chkStudio = (CheckBox) findViewById(R.id.chkStudio);
        chkField = (CheckBox) findViewById(R.id.chkField);
        chkFullTime = (CheckBox) findViewById(R.id.chkFullTime);
        chkPartTime = (CheckBox) findViewById(R.id.chkPartTime);
        availableStart = (EditText) findViewById(R.id.available_start);
        availableStart.setOnClickListener(dateBtnOnClickListener);
        salary = (EditText) findViewById(R.id.salary);
        expectedWelfare = (EditText) findViewById(R.id.expected_welfare);
        outJavaPermit = (Button) findViewById(R.id.out_java_permit);
        dropdownBtnOnClick(WorkSituated.this, "Required Permit out of Java", R.array.yes_no_array, outJavaPermit, 0);
        outInaPermit = (Button) findViewById(R.id.out_ina_permit);
        dropdownBtnOnClick(WorkSituated.this, "Required Permit out of Indonesia", R.array.yes_no_array, outInaPermit, 1);
        geoRestrictionPreference = (EditText) findViewById(R.id.geo_restriction_preference);
        hobby = (EditText) findViewById(R.id.hobby);
        spendTimeActivity = (EditText) findViewById(R.id.spend_time_activity);
        strongPoint = (EditText) findViewById(R.id.strong_point);
        weakPoint = (EditText) findViewById(R.id.weak_point);
    }
}
