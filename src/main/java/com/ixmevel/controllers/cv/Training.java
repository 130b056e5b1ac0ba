/*
 * Shows the user's training entries as a stack of inflated edit_training rows, lets the user add,
 * delete and edit them, and saves them all in one request. loadCurrentData asks CVTraining for the
 * stored entries, and its handler builds one row per entry through createDataView; the add button
 * builds an empty row through addDataView. Three structures stay in step by index: dataLayoutList
 * holds each row, listOfId holds the row's server id (0 for a new row, -1 once deleted), and
 * listId is the next free index. saveDataChanges walks these lists to turn every live row into
 * JSON, and each network reply arrives as a Message on a Handler.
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
import com.ixmevel.models.CVTraining;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Training extends CVDetailActivity {

    /**
     * Container for the rows on screen; rows removed from it still stay in dataLayoutList.
     */
    private LinearLayout dataLLStage;
    /**
     * Most recently inflated row, overwritten by each addDataView and createDataView call.
     */
    private LinearLayout dataLayout;
    private LayoutInflater inflater;

    /**
     * Every row ever created, in creation order, including rows later removed from the screen, so
     * that an index here matches the same index in listOfId.
     */
    private ArrayList<LinearLayout> dataLayoutList;
    /**
     * Server id for the row at the same index: the stored trainingId for a loaded row, 0 for a row
     * added on this screen, and -1 after the row is deleted, which makes saveDataChanges skip it.
     */
    private ArrayList<Integer> listOfId;
    /**
     * Next row index; it equals the size of both lists, so get(listId) right after an append
     * returns the row just added.
     */
    private int listId;

    /**
     * Receive the load and save replies; what 1 carries an Exception and what 2 carries the
     * response text.
     */
    Handler dataHandler;
    Handler updateDataHandler;

    /**
     * Scratch references to one row's fields, reassigned for each row during saveDataChanges.
     */
    EditText name;
    EditText place;
    EditText year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_list);
        getSupportActionBar().setTitle(getString(R.string.training));
        // The views and lists must exist before loadCurrentData runs, because its reply builds
        // rows into them.
        initView();
        loadCurrentData();
    }

    private void initView() {
        dataLLStage = (LinearLayout) findViewById(R.id.ll_stage);
        dataLayoutList = new ArrayList<>();
        listOfId = new ArrayList<>();
        listId = 0;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Button btnAdd = (Button)findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDataView();
            }
        });
    }

    /**
     * Adds an empty row for a new entry. The row is inserted at the top of the screen (position 0)
     * while its list entries are appended, so screen order and list order differ. The id 0 is what
     * saveDataChanges sends as the trainingId for this row.
     */
    private void addDataView() {
        dataLayout = (LinearLayout)inflater.inflate(R.layout.edit_training, null);
        dataLayout.setId(listId);
        dataLLStage.addView(dataLayout, 0);
        dataLayoutList.add(dataLayout);
        listOfId.add(0);

        // Children 1, 3 and 5 of the row's first child are the name, place and year fields, and
        // child 6 is the delete button; every method here relies on that child order.
        LinearLayout dataLLStageItem = (LinearLayout) dataLayoutList.get(listId).getChildAt(0);
        Button btnDel = (Button) dataLLStageItem.getChildAt(6);
        // The button's id stores its row index, so the click handler can find the row's slot in
        // listOfId.
        btnDel.setId(listId);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new row has nothing stored yet, so it is only removed from the screen and
                // marked -1, with no request; the button's grandparent is the inflated row.
                dataLLStage.removeView((LinearLayout)((LinearLayout) view.getParent()).getParent());
                listOfId.set(view.getId(),-1);
            }
        });

        listId++;
    }

    /**
     * Lint's API-level check is suppressed for this method, which builds a dialog with the Holo
     * light theme.
     */
    @SuppressLint("NewApi")
    private void createDataView(CVTraining myCV) {
        dataLayout = (LinearLayout)inflater.inflate(R.layout.edit_training, null);
        dataLayout.setId(listId);
        dataLLStage.addView(dataLayout);
        dataLayoutList.add(dataLayout);
        // listId equals the list size here, so inserting at that index appends.
        listOfId.add(listId, myCV.trainingId);

        EditText editText;
        editText = (EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(1);
        editText.setText(myCV.name);
        editText = (EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(3);
        editText.setText(myCV.place);
        editText = (EditText)((LinearLayout)dataLayoutList.get(listId).getChildAt(0)).getChildAt(5);
        // The int year is concatenated into a String because setText with a bare int would treat
        // the value as a resource id.
        editText.setText(""+myCV.year);

        LinearLayout dataLLStageItem = (LinearLayout) dataLayoutList.get(listId).getChildAt(0);
        Button btnDel = (Button) dataLLStageItem.getChildAt(6);
        btnDel.setId(listId);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting a stored entry first asks for confirmation; Cancel leaves the row and
                // its id untouched.
                new AlertDialog.Builder(Training.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(R.string.alert_dialog_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The delete request is sent and the row removed at once, without
                                // waiting for the reply, so a failed delete only shows a toast
                                // while the row stays off the screen.
                                deleteData(listOfId.get(view.getId()), view);
                                dataLLStage.removeView((LinearLayout)((LinearLayout) view.getParent()).getParent());
                                listOfId.set(view.getId(),-1);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // User clicked cancel button
                            }
                        }).create().show();
            }
        });

        listId++;
    }

    /**
     * Sends a delete for one stored entry and reports the reply with a toast: status 1 means
     * deleted and 0 means failed, while any other value logs the user out and opens LoginActivity.
     * A reply without a status reads as 0 through optInt, so it shows the failure toast.
     */
    public void deleteData(int trainingId, View btn) {
        Handler deleteDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // A connection failure is only printed; unlike load and save, no toast is
                        // shown.
                        Exception e = (Exception) msg.obj;
                        e.printStackTrace();
                        break;
                    case 2:
                        String response = (String) msg.obj;
                        try {
                            JSONObject responseJSONObj = new JSONObject(response);
                            int status = responseJSONObj.optInt("status");
                            if (status == 1)
                                Toast.makeText(getApplicationContext(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                            else if (status == 0)
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
                            else {
                                User.logout(Training.this);
                                startActivity(new Intent(Training.this, LoginActivity.class));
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

        CVTraining.deleteTraining(deleteDataHandler, trainingId);
    }

    @Override
    protected void loadCurrentData() {
        dataHandler = new Handler() {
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
                                // data is read as a string and parsed again; if it is missing or
                                // not an array, the parse throws JSONException and no rows are
                                // built.
                                JSONArray dataJSONArray = new JSONArray(dataJSONObj.optString("data"));
                                if (dataJSONArray.length() > 0) {
                                    for (int i = 0; i < dataJSONArray.length(); i++) {
                                        CVTraining myCV = new CVTraining(dataJSONArray.getJSONObject(i));
                                        createDataView(myCV);
                                    }
                                } else
                                    Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                User.logout(Training.this);
                                startActivity(new Intent(Training.this, LoginActivity.class));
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

        CVTraining.getTraining(dataHandler);
    }

    @Override
    protected void saveDataChanges() {
        updateDataHandler = new Handler() {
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
                            } else if (status == 0)
                                Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                            else {
                                User.logout(Training.this);
                                startActivity(new Intent(Training.this, LoginActivity.class));
                                finish();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // An unparsable reply gets its own toast and leaves the screen open.
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        JSONArray dataJSONArray = new JSONArray();
        CVTraining cv;
        boolean valid = true;
        // position in dataLayoutList, advanced for every entry including removed ones
        int index = 0;
        // Example: two loaded rows with ids 12 and 15 plus one added row give listOfId [12, 15,
        // 0]. Deleting the first row makes it [-1, 15, 0], so rows 1 and 2 are sent with
        // trainingId 15 and 0.
        for (int idList: listOfId) {
            if (idList != -1) {
                LinearLayout dataLLStageItem;
                dataLLStageItem = (LinearLayout)dataLayoutList.get(index).getChildAt(0);

                name = (EditText) dataLLStageItem.getChildAt(1);
                place = (EditText) dataLLStageItem.getChildAt(3);
                year = (EditText) dataLLStageItem.getChildAt(5);

                cv = new CVTraining();
                cv.trainingId = idList;
                cv.name = name.getText().toString();
                // An empty year becomes 0, which the check below rejects; text that is no int fails
                // the save too.
                try {
                    cv.year = (year.getText().toString().equals(""))? 0 : Integer.parseInt(year.getText().toString());
                } catch (NumberFormatException e) {
                    valid = false;
                }
                cv.place = place.getText().toString();

                // These checks only clear the flag; the row is still put into the array, but the
                // array is sent only when no row failed.
                if (cv.name.equals("")) valid = false;
                if (cv.year == 0) valid = false;
                if (cv.place.equals("")) valid = false;

                dataJSONArray.put(cv.toJSONObject());
            }
            index++;
        }
        if (valid) {
            CVTraining.updateTraining(updateDataHandler, dataJSONArray);
            // The screen closes only when the reply reports success; a failure keeps the edits open.
        }
        else
            Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
    }
}
