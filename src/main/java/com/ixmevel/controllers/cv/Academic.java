/*
 * Shows the user's formal education entries as a stack of editable rows, lets rows be added and
 * removed, and sends all kept rows back to the server in one update. Entries are fetched through
 * CVAcademic, and each one inflates an edit_academic row whose inner LinearLayout holds its inputs
 * at fixed child positions. Two parallel lists, the row layouts and the server ids, are indexed by
 * a running counter. That counter is also set as the id of each row's radio and remove buttons, so
 * click handlers find their row from the clicked view's id. Server replies arrive as Handler
 * messages: what 1 carries an exception and what 2 the response text.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.models.CVAcademic;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose : 1. Display My Academic Info
 *             2. Edit Academic info
 *             3. Delete Academic info
 */

@SuppressLint("NewApi")
public class Academic extends CVDetailActivity {

    // layout view
    private LinearLayout dataLLStage, dataLayout;

    // layout inflater
    private LayoutInflater inflater;

    // declare array list for layout view and id list
    private ArrayList<LinearLayout> dataLayoutList;

    // declare array list for int (id from table)
    private ArrayList<Integer> listOfId;

    // to make id to layout list
    private int listId;

    // declare button and text fields
    private Button degree, status, lastEducation;
    /**
     * These fields are reassigned for every row while saving rather than bound to one row, so
     * after a save they hold the last kept row's views.
     */
    private EditText university, gpa, predicate, incomingYear, graduationYear, thesisTitle, thesisDesc;
    private AutoCompleteTextView faculty, mayor;

    // declare radio button
    private RadioButton primaryAcademic;

    // updating and loading data handler
    private Handler updateDataHandler, dataHandler;


    /**
     * initView must run before loadCurrentData, because the load handler inflates rows with the
     * inflater and adds them to the stage that initView sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_list);
        getSupportActionBar().setTitle(getText(R.string.formal_education));
        initView();
        loadCurrentData();
    }

    // defining the fields, array list, and layout inflater
    private void initView() {
        dataLLStage = (LinearLayout) findViewById(R.id.ll_stage);
        dataLayoutList = new ArrayList<>();
        listOfId = new ArrayList<>();
        // listId counts every row ever created, kept or removed. So before a new row is appended
        // it equals the size of both dataLayoutList and listOfId, and it serves as that row's
        // index.
        listId = 0;

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // adding academic info
        ((Button) findViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                addDataView();
            }
        });
    }


    // show data
    protected void loadCurrentData() {
        // Both cases run on the thread that created the handler, so the UI can be changed
        // directly. Message what values other than 1 and 2 are ignored.
        dataHandler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        Exception e = (Exception) message.obj;
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        String response = (String) message.obj;
                        JSONObject dataJSONObj;
                        try {
                            dataJSONObj = new JSONObject(response);
                            // Status 1 means the session is accepted. Any other status, including
                            // a missing one that optInt reads as 0, logs the user out and opens
                            // the login screen.
                            if (dataJSONObj.optInt("status") == 1) {
                                // The data field is read as text and parsed again. If it is
                                // missing or is not an array, the JSONException is caught and only
                                // printed, and the screen stays empty.
                                JSONArray dataJSONArray = new JSONArray(dataJSONObj.optString("data"));
                                if (dataJSONArray.length() > 0) {
                                    for (int i = 0; i < dataJSONArray.length(); i++) {
                                        CVAcademic myCV = new CVAcademic(dataJSONArray.getJSONObject(i));
                                        // Entries are appended in server order, so the row's
                                        // position in the stage matches its index in both lists.
                                        createDataView(myCV);
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.no_data),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                User.logout(Academic.this);
                                startActivity(new Intent(Academic.this, LoginActivity.class));
                                finish();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                }
            }
        };

        // The request completes asynchronously; rows appear only once the handler receives the
        // reply.
        CVAcademic.getAcademic(dataHandler);
    }


    // save changed data
    protected void saveDataChanges() {
        // Status 1 saves and closes the screen, status 0 keeps the screen with a failure toast,
        // and any other value logs the user out. A reply that is not JSON shows the parse-failed
        // toast.
        updateDataHandler = new Handler() {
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
                            int status = new JSONObject(response).optInt("status");
                            if (status == 1) {
                                Toast.makeText(getApplicationContext(), getString(R.string.saved),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (status == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.save_failed),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                User.logout(Academic.this);
                                startActivity(new Intent(Academic.this, LoginActivity.class));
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
        // valid turns false if any kept row misses a required field. radio turns true if any kept
        // row is marked primary.
        boolean valid = true;
        boolean radio = false;
        JSONArray dataJSONArray = new JSONArray();

        // i walks dataLayoutList in step with listOfId so each id stays paired with its layout. It
        // advances for removed rows too.
        int i = 0;

        // get all data from each layout
        // and store it inside layout list
        // add to json array
        for (int idList : listOfId) {
            // Removed rows (-1) are skipped. Rows added on this screen carry id 0, and loaded rows
            // carry their server id.
            if (idList != -1) {
                // These child positions must match the edit_academic layout: inputs sit at odd
                // positions 1 to 23 of the inner LinearLayout, the primary radio at 24 and the
                // remove button at 25.
                degree = (Button) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(1);
                status = (Button) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(3);
                university = (EditText) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(5);
                faculty = (AutoCompleteTextView) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(7);
                mayor = (AutoCompleteTextView) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(9);
                gpa = (EditText) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(11);
                predicate = (EditText) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(13);
                incomingYear = (EditText) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(15);
                graduationYear = (EditText) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(17);
                lastEducation = (Button) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(19);
                thesisTitle = (EditText) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(21);
                thesisDesc = (EditText) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(23);
                primaryAcademic = (RadioButton) ((LinearLayout) dataLayoutList.get(i).getChildAt(0))
                        .getChildAt(24);

                CVAcademic cv = new CVAcademic();

                cv.academicId = idList;
                cv.degree = degree.getText().toString();
                // Button labels are mapped to status codes: finished to "0", ongoing to "1",
                // postponed to "2". Any other label gives "" and fails validation below.
                cv.status = status.getText().toString().equalsIgnoreCase("finished") ? "0" : status.getText().toString().equalsIgnoreCase("ongoing") ? "1" : status.getText().toString().equalsIgnoreCase("postponed") ? "2" : "";
                cv.university = university.getText().toString();
                cv.faculty = faculty.getText().toString();
                cv.mayor = mayor.getText().toString();
                cv.gpa = gpa.getText().toString();
                cv.predicate = predicate.getText().toString();
                cv.incomingYear = incomingYear.getText().toString();
                cv.graduationYear = graduationYear.getText().toString();
                cv.lastEducation = lastEducation.getText().toString();
                cv.thesisTitle = thesisTitle.getText().toString();
                cv.thesisDesc = thesisDesc.getText().toString();

                // obtaining primary academic data
                if (primaryAcademic.isChecked()) {
                    cv.primaryAcademic = "yes";
                    radio = true; // radio button checker after validation
                } else {
                    cv.primaryAcademic = "no";
                }
                // validation
                if (cv.degree.equals("")) valid = false;
                if (cv.status.equals("")) valid = false;
                if (cv.university.equals("")) valid = false;
                if (cv.faculty.equals("")) valid = false;
                if (cv.mayor.equals("")) valid = false;
                if (cv.gpa.equals("")) valid = false;
                if (cv.incomingYear.equals("")) valid = false;
                if (cv.graduationYear.equals("")) valid = false;
                dataJSONArray.put(cv.toJSONObject());
            }
            i++;
        }
        // The screen closes only when the reply reports success; a failure keeps the edits open.
        if (valid) {
            // With every row removed, valid stays true and an empty array is sent.
            CVAcademic.updateAcademic(updateDataHandler, dataJSONArray);
        } else {
            // The message chosen depends only on whether any row is marked primary. For example,
            // two rows with an empty GPA and no radio checked give the primary-education message,
            // while the same rows with one radio checked give not_valid.
            if (!radio) {
                Toast.makeText(getApplicationContext(),
                        "Please choose one as primary education",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.not_valid),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    // delete data
    public void deleteData(int AcademicId, View btn) {
        // Connection errors are only printed here, with no toast. Status 1 and 0 toast the
        // outcome, and any other status logs the user out.
        Handler deleteDataHandler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        Exception e = (Exception) message.obj;
                        e.printStackTrace();
                        break;
                    case 2:
                        String response = (String) message.obj;
                        try {
                            int status = new JSONObject(response).optInt("status");
                            if (status == 1) {
                                Toast.makeText(getApplicationContext(), getString(R.string.deleted),
                                        Toast.LENGTH_SHORT).show();
                            } else if (status == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_failed),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                    User.logout(Academic.this);
                                startActivity(new Intent(Academic.this, LoginActivity.class));
                                finish();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                }
            }
        };

        // The reply is handled asynchronously, after the row has already left the screen.
        CVAcademic.deleteAcademic(deleteDataHandler, AcademicId);
    }


    // create data view
    @SuppressLint("NewApi")
    private void createDataView(final CVAcademic myCV) {
        // The row is inflated without a parent and then appended, so loaded rows stack below one
        // another in server order.
        dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_academic, null);
        // listId still holds this row's index here; it is advanced only at the end, after
        // initDropdown has used it.
        dataLayout.setId(listId);
        dataLLStage.addView(dataLayout);

        dataLayoutList.add(dataLayout);
        // Both lists grow together, so index listId addresses this row in each. The status code is
        // shown as the label that saving maps back: 0 Finished, 1 Ongoing, 2 Postponed. Any other
        // code shows the placeholder Status, which saving turns into an empty status and rejects.
        listOfId.add(myCV.academicId);

        // getting data from CVAcademic model and showing them in UI
        ((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(1))
                .setText(String.valueOf(myCV.degree));
        ((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(3))
                .setText((myCV.status.equalsIgnoreCase("0") ? "Finished" : myCV.status.equalsIgnoreCase("1") ? "Ongoing" : myCV.status.equalsIgnoreCase("2") ? "Postponed" : "Status") + "");
        ((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(5))
                .setText(myCV.university);
        AutoCompleteTextView faculty = ((AutoCompleteTextView) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(7));
        faculty.setText(String.valueOf(myCV.faculty));
        AutoCompleteTextView mayor = ((AutoCompleteTextView) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(9));
        mayor.setText(String.valueOf(myCV.mayor));
        ((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(11))
                .setText(String.valueOf(myCV.gpa));
        ((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(13))
                .setText(String.valueOf(myCV.predicate));
        ((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(15))
                .setText(String.valueOf(myCV.incomingYear));
        ((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(17))
                .setText(myCV.graduationYear);
        ((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(19))
                .setText(myCV.lastEducation);
        ((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(21))
                .setText(String.valueOf(myCV.thesisTitle));
        ((EditText) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(23))
                .setText(myCV.thesisDesc);

        // loading primary academic radio button
        if (myCV.primaryAcademic.equalsIgnoreCase("yes"))
            ((RadioButton) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                    .getChildAt(24)).setChecked(true);

        ((RadioButton) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(24))
                .setId(listId);
        ((RadioButton) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(24))
                .setOnClickListener(new View.OnClickListener() {
                    // Clears the radio of every row in the list, removed rows included, then
                    // checks the clicked one.
                    @Override
                    public void onClick(View arg0) {
                        // user can only choose one, while
                        // others automaticly set to 'not primary'
                        for (int index = 0; index < listOfId.size(); index++) {
                            primaryAcademic = (RadioButton) ((LinearLayout) dataLayoutList
                                    .get(index).getChildAt(0))
                                    .getChildAt(24);
                            primaryAcademic.setChecked(false);
                        }
                        // The clicked view's id is its row index. For example, clicking the radio
                        // of the third row created (id 2) checks the radio in
                        // dataLayoutList.get(2).
                        RadioButton radioButton = (RadioButton) ((LinearLayout) dataLayoutList
                                .get(arg0.getId()).getChildAt(0))
                                .getChildAt(24);
                        radioButton.setChecked(true);
                    }
                });


        // adding button RemoveData
        ((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(25))
                .setId(listId);
        ((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(25))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        // confirm the delete operation
                        // with an alert dialog
                        new AlertDialog.Builder(Academic.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setIconAttribute(android.R.attr.alertDialogIcon)
                                .setTitle(R.string.alert_dialog_delete)
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                // delete on the server and remove the view
                                                deleteData(listOfId.get(arg0.getId()), arg0);
                                                // The row is removed from the screen at once,
                                                // without waiting for the server's reply.
                                                dataLLStage
                                                        .removeView((LinearLayout) ((LinearLayout) arg0.getParent())
                                                                .getParent());
                                                // The slot is marked -1 instead of being removed, so
                                                // later rows keep their indices and button ids, and
                                                // saving skips it.
                                                listOfId.set(arg0.getId(), -1);
                                            }
                                        })
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            // Cancel only closes the dialog.
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {

                                            }
                                        }).create().show();
                    }
                });

        // Must run before listId++ because it finds the row through the current listId.
        initDropdown();
        listId++;
    }

    // init drop down list
    private void initDropdown() {
        // Each row passes three consecutive codes for its Degree, Status and Last Education
        // buttons (children 1, 3 and 19). For example, row 2 uses 6, 7 and 8, so no two dropdowns
        // across rows share a code.
        dropdownBtnOnClick(this, "Degree", R.array.degrees_array,
                (Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                        .getChildAt(1), listId * 3);
        dropdownBtnOnClick(this, "Status", R.array.src_status,
                (Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                        .getChildAt(3), listId * 3 + 1);
        dropdownBtnOnClick(this, "Last Education", R.array.last_education_array,
                (Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                        .getChildAt(19),
                listId * 3 + 2);
    }

    // add academic info
    private void addDataView() {
        // New rows are inserted at the top of the stage but appended to the lists, so screen order
        // differs from list order. Rows are always found by index, never by their position on
        // screen.
        dataLayout = (LinearLayout) inflater.inflate(R.layout.edit_academic, null);
        dataLayout.setId(listId);
        dataLLStage.addView(dataLayout, 0);

        dataLayoutList.add(dataLayout);
        // Id 0 marks a row not yet stored on the server; saving sends it with that id.
        listOfId.add(0);

        ((RadioButton) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(24))
                .setId(listId);
        ((RadioButton) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(24))
                .setOnClickListener(new View.OnClickListener() {
                    // Unchecks the radio of every other kept row, skipping removed (-1) rows and
                    // the clicked one, which the radio button checks itself on click.
                    @Override
                    public void onClick(View arg0) {
                        // user can only choose one, while
                        // others automaticly set to 'not primary'
                        int index = 0;
                        for (int idList : listOfId) {
                            if (idList != -1 && index != arg0.getId()) {
                                primaryAcademic = (RadioButton) ((LinearLayout) dataLayoutList
                                        .get(index).getChildAt(0))
                                        .getChildAt(24);
                                primaryAcademic.setChecked(false);
                            }
                            index++;
                        }
                    }
                });
        ((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(25))
                .setId(listId);
        ((Button) ((LinearLayout) dataLayoutList.get(listId).getChildAt(0))
                .getChildAt(25))
                .setOnClickListener(new View.OnClickListener() {
                    // A row added here has nothing stored on the server, so removal is local only.
                    // The view goes and its slot becomes -1, with no confirmation and no delete
                    // request.
                    @Override
                    public void onClick(View arg0) {
                        dataLLStage.removeView((LinearLayout) ((LinearLayout) arg0.getParent())
                                .getParent());
                        listOfId.set(arg0.getId(), -1);
                    }
                });
        // Like createDataView, the dropdowns are wired before listId advances.
        initDropdown();
        listId++;
    }
}
