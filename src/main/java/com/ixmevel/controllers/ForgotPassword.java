/*
 * Asks the server to reset the password for an email. The address must be non-empty and match
 * Android's EMAIL_ADDRESS pattern before it is sent with User.forgotPassword. A Handler passed to
 * that call shows a progress dialog on message 0, reports a connection failure on 1, and parses
 * the JSON reply on 2. A positive status ends the screen with RESULT_OK and the server's "msg" in
 * the result intent; otherwise that msg is toasted. Home and back both close after 200 ms.
 */
package com.ixmevel.controllers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends SherlockActivity implements View.OnClickListener {
	private ActionBar actionBar;

	private Button submitButton;
	private EditText emailET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);
		actionBar.setTitle("Forgot Password");
		ImageView view = (ImageView) findViewById(android.R.id.home);
		view.setPadding(12, 0, 12, 0);

		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		emailET = (EditText) findViewById(R.id.email);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item closes the screen. Other items are passed to the superclass and
		// return its answer.
		boolean abort = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finishActivity();
			abort = false;
			break;
		default:
			abort = super.onOptionsItemSelected(item);
		}
		return abort;
	}

	/**
	 * super is not called, so back only schedules the delayed close.
	 */
	public void onBackPressed() {
		finishActivity();
	}

	private void finishActivity() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(R.anim.incoming_left_right,
						R.anim.outcoming_left_right);
			}
		}, 200L);
	}

	private void submit(String email) {
		Handler submitHandler = new Handler() {
			// This first dialog is replaced in case 0. Cases 1 and 2 dismiss whichever dialog the
			// field holds at that moment.
			ProgressDialog pd = new ProgressDialog(ForgotPassword.this);
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					pd = ProgressDialog.show(ForgotPassword.this, "",
							ForgotPassword.this.getText(R.string.loading));
					// The dialog can be cancelled while waiting, and a later reply is still
					// handled.
					pd.setCancelable(true);
					break;
				// On a failure the dialog is closed and the user told that the connection failed.
				case 1:
					pd.dismiss();
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed),
							Toast.LENGTH_LONG).show();
					break;
				case 2:
					pd.dismiss();
					String response = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(response);
						// optInt gives 0 when "status" is missing, so a reply without it counts as
						// a failure. For example, status 1 succeeds, while 0 or -1 toasts the
						// message.
						int status = jsonObject.optInt("status");

						if (status > 0) {

							Intent output = new Intent();
							output.putExtra("msg", jsonObject.optString("msg"));
							setResult(RESULT_OK, output);
							finishActivity();
							return;
						} else 
							Toast.makeText(getApplicationContext(),
									jsonObject.optString("msg"), Toast.LENGTH_LONG)
									.show();
					} catch (JSONException exc) {
						// An unparsable reply shows the parse-failure text and leaves the screen
						// open for another try.
						exc.printStackTrace();
						String error = getString(R.string.msg_parse_failed);
						Toast.makeText(getApplicationContext(), error,
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			};
		};
		User.forgotPassword(submitHandler, email);
	}

	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			String email = emailET.getText().toString();
			// Only an exactly empty string counts as empty here. Spaces alone pass to the pattern
			// check and fail it there.
			if (email.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_empty_email),
						Toast.LENGTH_LONG).show();
			} else if (!isEmailValid(email)){
				Toast.makeText(getApplicationContext(), getString(R.string.msg_unvalid_email),
						Toast.LENGTH_LONG).show();
			} else {
				submit(email);
			}
		}
	}
	private boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
}
}
