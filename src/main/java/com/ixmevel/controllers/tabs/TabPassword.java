/*
 * Builds the change-password screen and, on each submit tap, sends both fields to
 * User.changePassword together with a Handler that reacts to three message codes. Code 0 opens a
 * progress dialog, 1 closes it and reports a connection failure, and 2 closes it and parses the
 * JSON reply. A status of 1 in the reply clears both fields, and the reply's "message" is toasted
 * in every case.
 */
package com.ixmevel.controllers.tabs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixmevel.R;
import com.ixmevel.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class TabPassword {

	/*
	 * Fragment sending the old and the new password to the server; the server's "message" is
	 * shown whatever the status.
	 */
	public static class FragmentPassword extends SherlockFragment implements View.OnClickListener {
		private EditText oldPasswordET;
		private EditText newPasswordET;
		private Button submitButton;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.change_password, container, false);

			oldPasswordET = (EditText) v.findViewById(R.id.oldPassword);
			newPasswordET = (EditText) v.findViewById(R.id.newPassword);
			submitButton = (Button) v.findViewById(R.id.submit);
			submitButton.setOnClickListener(this);

			return v;
		}

		@Override
		public void onClick(View view) {
			// A new Handler is built for each tap, so each request keeps its own dialog in pd.
			Handler changeHandler = new Handler() {
				ProgressDialog pd;
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0: // request started
						// pd is assigned only here, so codes 1 and 2 depend on a code 0 message
						// arriving first for the same request.
						pd = ProgressDialog.show(getActivity(), "", getText(R.string.loading));
						break;
					case 1: // request failed
						pd.dismiss();
						((Exception) msg.obj).printStackTrace();
						Toast.makeText(getActivity(), getString(R.string.msg_connection_failed),
								Toast.LENGTH_LONG).show();
						break;
					case 2: // response received
						pd.dismiss();
						try {
							JSONObject jsonObject = new JSONObject((String) msg.obj);
							// optInt gives 0 when "status" is missing, so a reply without it keeps
							// the typed passwords, just as any status other than 1 does.
							if (jsonObject.optInt("status") == 1) {
								oldPasswordET.setText("");
								newPasswordET.setText("");
							}
							// optString gives "" when "message" is missing, so the toast can be
							// empty.
							Toast.makeText(getActivity(), jsonObject.optString("message"),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), getString(R.string.msg_parse_failed),
									Toast.LENGTH_LONG).show();
						}
						break;
					}
				}
			};
			// Both fields are read as they stand at the moment of the tap.
			User.changePassword(changeHandler, oldPasswordET.getText().toString(),
					newPasswordET.getText().toString());
		}
	}
}
