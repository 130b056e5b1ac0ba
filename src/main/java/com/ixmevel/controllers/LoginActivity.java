/*
 * Signs a user in, or sends them past the login form. In onCreate, an already logged-in user, or a
 * caller that passed no extras, goes straight on to the ITBCCFRAGMENTMANAGER activity; otherwise
 * the form is built. Signing in is two chained asynchronous requests through User: getAuthToken
 * reports to authTokenHandler, whose success starts user.login, which reports to loginHandler.
 * Both handlers use message codes 0 started, 1 failed and 2 response. The progress dialog pd is
 * created by the first handler and shared, so it stays up across both requests until whichever
 * handler ends the flow dismisses it.
 */
package com.ixmevel.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.config.Appconfig;
import com.ixmevel.datasources.UsersDataSource;
import com.ixmevel.datasources.VacanciesDataSource;
import com.ixmevel.models.User;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends Activity{
	
	private final String TAG = LoginActivity.class.getSimpleName();
	private Activity thisActivity = this;
	
	/**
	 * Request code for ForgotPassword; onActivityResult matches on it to show that screen's
	 * message.
	 */
	private int FORGOT_PASSWORD_ACTIVITY = 32;
	
	/**
	 * Token from the login response; it becomes the user's apiKey.
	 */
	String accessToken;
	/**
	 * Token from the first request, passed into user.login; reset to empty on each create.
	 */
	String authToken;
	
	private String downloadedFileName = "";
	
	Button loginBtn, registerLink ;
	EditText usernameET, passwordET;
	
	TextView forgotPasswordTV, skipLoginTV;

	/**
	 * Shared by both handlers: created on message 0 of the token request and dismissed by the
	 * later messages.
	 */
	ProgressDialog pd;

	VacanciesDataSource mVacanciesDataSource;

	User user;
	UsersDataSource usersDataSource;

	Handler authTokenHandler; 
	Handler loginHandler; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		user = new User();
		authToken = "";
		
		mVacanciesDataSource = new VacanciesDataSource(getBaseContext());
		
		// Already signed in: the stored user's id and key are copied into the Appconfig globals
		// before leaving, and finish keeps this screen off the back stack.
		if(user.isUserLoggedIn(getApplicationContext())){
			User loggedInUser = User.getLoggedInUser(this);

			Appconfig.AUTH_USER_ID 	= loggedInUser.userId;
			Appconfig.AUTH_API_KEY	= loggedInUser.apiKey;
			
			Intent intent = new Intent("com.ixmevel.controllers.ITBCCFRAGMENTMANAGER");
			intent.putExtra("is_from_login_activity", true);
			startActivity(intent);
			finish();
		}else
		{
			
			Bundle extras = getIntent().getExtras();
			
			Log.i("pekok", "raumum");
			
			// The form is shown only when the starting intent carries extras; with none, the else
			// branch forwards without asking for credentials.
			if( extras !=null)
			{
				setContentView(R.layout.activity_login);
				
				loginBtn = (Button)findViewById(R.id.loginBtn);
				usernameET = (EditText)findViewById(R.id.username);
				passwordET = (EditText)findViewById(R.id.password);
				
				passwordET.setTypeface(Typeface.DEFAULT);
				passwordET.setTransformationMethod(new PasswordTransformationMethod());
				
				forgotPasswordTV = (TextView)findViewById(R.id.forgotPasswordLink);
				
				skipLoginTV = (TextView)findViewById(R.id.skipBtn);
				// Hidden, so its finish listener below cannot fire unless the view is shown again.
				skipLoginTV.setVisibility(View.GONE);
				
				passwordET.setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View view, int keycode, KeyEvent event) {
						// Enter on key-up runs the login button's click, so the same empty-field
						// checks apply; the click's result tells the view whether the key was
						// consumed.
						if(keycode == KeyEvent.KEYCODE_ENTER && event.getAction()== KeyEvent.ACTION_UP){
							return loginBtn.performClick();
						}
						return false;
					}
				});
				
				loginBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Fields are checked in order and only the first empty one is reported; a
						// field of only spaces has a length above zero and passes.
						if(isEmptyEditText(usernameET)){
							Toast.makeText(getApplicationContext(), getString(R.string.msg_login_empty_username ), Toast.LENGTH_LONG).show();
						}else if (isEmptyEditText(passwordET)){
							Toast.makeText(getApplicationContext(), getString(R.string.msg_login_empty_password ), Toast.LENGTH_LONG).show();
						}else{
							InputMethodManager inputManager = (InputMethodManager)
									getSystemService(Context.INPUT_METHOD_SERVICE); 

							// Hides the keyboard using the focused view's window token before the
							// requests start.
							inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
									InputMethodManager.HIDE_NOT_ALWAYS);
							
							login();
						}
					}
				});
				
				loginHandler = new Handler(){
					@SuppressLint("NewApi")
					@Override
					public void handleMessage(Message msg) {
						switch(msg.what){
						case 2: // response received
							// Closes the dialog opened for the token request, which stayed up
							// through this second request.
							pd.dismiss();

							String response = (String) msg.obj;
							Log.i(TAG, "." + response.length());
							try {
								JSONObject authTokenJSONObj = new JSONObject(response);
								
								int status = authTokenJSONObj.optInt("status");
								// Only status 1 counts as success; a missing status reads as 0
								// through optInt and is shown as a failure with the server's
								// message.
								if(status == 1){
									accessToken = authTokenJSONObj.optString("access_token");

									// The access token replaces the user's apiKey, and both id and
									// key go to Appconfig before the user is saved through
									// UsersDataSource.
									user = new User(authTokenJSONObj.optJSONObject("user"));
									user.apiKey = accessToken;

									Appconfig.AUTH_USER_ID 	= user.userId;
									Appconfig.AUTH_API_KEY	= user.apiKey;

									Log.i("access_token", "=>received");

									usersDataSource = new UsersDataSource(LoginActivity.this);
									usersDataSource.insertUser(user);
									
									
									Intent intent = new Intent();
									// The caller gets RESULT_OK, and Appconfig.needToRefresh is
									// set before this activity finishes.
									setResult(RESULT_OK, intent);
									Appconfig.needToRefresh = true;
									finish(); 

								}else{
									String msg_err = authTokenJSONObj.optString("message");
									AlertDialog alertDialog = new AlertDialog.Builder(
											LoginActivity.this, AlertDialog.THEME_HOLO_LIGHT)
									.setIconAttribute(android.R.attr.alertDialogIcon)
									.setTitle(R.string.msg_logging_in_failed)
									.setMessage(msg_err)
									.setNegativeButton(R.string.ok,
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {						
										}
									}).create();
									
									// show throws BadTokenException when the activity's window is
									// no longer valid; catching it keeps the handler from
									// crashing.
									try {alertDialog.show();
									} catch (WindowManager.BadTokenException e) {}

								}

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
							}
							break;
						case 1: // request failed
							pd.dismiss();
							Exception ex = (Exception)msg.obj;
							ex.printStackTrace();
							Toast.makeText(getApplicationContext(),
									getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
							break;
						}
					}
				};
				
				authTokenHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch(msg.what){
						case 0: // request started
							// Cancelable, so the user can close it with back while the requests
							// carry on.
							pd = ProgressDialog.show(LoginActivity.this, "", getString(R.string.msg_logging_in));
							pd.setCancelable(true);
							break;
						case 2: // response received

							String response = (String) msg.obj;

							try {
								JSONObject authTokenJSONObj = new JSONObject(response);

								// A missing auth_token does not stop the flow; login is still
								// sent.
								authToken = authTokenJSONObj.optString("auth_token");

								// Credentials are read from the fields now, when the token
								// response arrives, not when the button was pressed.
								String username = usernameET.getText().toString();
								String password = passwordET.getText().toString();

								user.login(loginHandler, username, password, authToken);

							} catch (JSONException e) {
								// Only on a parse error does this handler close the dialog; on
								// success it stays up for loginHandler.
								pd.dismiss();
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
							}
							break;
						case 1: // request failed
							pd.dismiss();
							Exception ex = (Exception)msg.obj;
							ex.printStackTrace();
							Toast.makeText(getApplicationContext(),
									getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
							break;
						}
					}
				};
				
				forgotPasswordTV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent forgotPasswordIntent = new Intent(LoginActivity.this, ForgotPassword.class);
						startActivityForResult(forgotPasswordIntent, FORGOT_PASSWORD_ACTIVITY);
					}
				});
				
				skipLoginTV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
				registerLinkHandler();
			}else
			{
				// No extras and not logged in: the ITBCCFRAGMENTMANAGER activity starts without
				// the is_from_login_activity extra and the form is never shown.
				Intent intent = new Intent("com.ixmevel.controllers.ITBCCFRAGMENTMANAGER");
				startActivity(intent);
				finish();
				
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Starts the chain; the form fields are read later, in authTokenHandler.
	 */
	private void login(){
		user.getAuthToken(authTokenHandler);
	}
	
	public void registerLinkHandler(){
		registerLink = (Button)findViewById(R.id.registerLink);
		registerLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(registerIntent);
			}
		});
	}
	
	/**
	 * True only for zero characters.
	 */
	private boolean isEmptyEditText(EditText editText){
		return (editText.getText().length()==0);
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK from the forgot-password screen shows a toast, using its msg extra as
		// the text.
		if(requestCode == FORGOT_PASSWORD_ACTIVITY){
			if(resultCode == RESULT_OK){
				String msg = data.getStringExtra("msg");
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
