/*
 * Edits the CV's single free-text additional information. The text is fetched from the server into
 * one EditText and, on save, sent back if it is not empty. Server replies come through Handler
 * messages: what 1 carries an exception and what 2 the response text.
 */
package com.ixmevel.controllers.cv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.models.CVAdditional;
import com.ixmevel.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Additional extends CVDetailActivity {

    EditText additionalInformation;

    /**
     * Both handlers are created anew on every load and every save call.
     */
    Handler additionalHandler, updateAdditionalHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// for the view in activity
        setContentView(R.layout.edit_additional);
// set title in activity bar
        getSupportActionBar().setTitle(getString(R.string.additional));

        // initFields must run before loadCurrentData so the EditText exists when the reply
        // arrives.
        initFields();
        loadCurrentData();
    }

    @Override
    // load additional information data
    protected void loadCurrentData() {
        additionalHandler = new Handler() {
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
                            // Status 1 fills the field. Any other value, including a missing
                            // status that optInt reads as 0, logs the user out and opens the login
                            // screen. A missing or non-object data field throws, and the exception
                            // is only printed.
                            if (dataJSONObj.optInt("status") == 1) {
                                CVAdditional cv = new CVAdditional(dataJSONObj.getJSONObject("data"));
                                additionalInformation.setText(cv.additionalInformation);
                            } else {
                                User.logout(Additional.this);
                                startActivity(new Intent
                                        (Additional.this, LoginActivity.class));
                                finish();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        break;
                }
            }
        };

        CVAdditional.getAdditionalInfo(additionalHandler);
    }

    @Override
    // save all data if all of it is valid
    protected void saveDataChanges() {
        CVAdditional cv = new CVAdditional();

        // Status 1 shows the saved toast and closes the screen. Status 0 keeps the text on screen
        // so it can be saved again, and any other value logs the user out.
        updateAdditionalHandler = new Handler() {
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
                                Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (status == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                            } else {
                                User.logout(Additional.this);
                                startActivity(new Intent(Additional.this, LoginActivity.class));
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

        cv.additionalInformation = additionalInformation.getText().toString();

        boolean valid = true;
        // Only an exactly empty string fails; text made only of spaces passes.
        if (cv.additionalInformation.equals("")) valid = false;

        if (valid) {
            // The screen closes only from the handler after a successful save.
            CVAdditional.updateAdditional(updateAdditionalHandler, cv);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
        }
    }

    private void initFields() {
        additionalInformation = (EditText) findViewById(R.id.additional_info);
    }
}
