/*
 * Drives a registration form whose field edits, degree dialog, ITB/non-ITB radio choice and
 * card-image results all funnel into updateButtonState, which enables submit only when every rule
 * holds. Submitting packs ten strings into an array and hands them, with registerHandler, to
 * User.register. The handler reacts to message codes 0 (show progress), 1 (failure, exception in
 * obj) and 2 (JSON response string). A card image comes either from the camera, written straight
 * to a fixed file, or from the gallery via ImagePreview, and both routes end by setting cardPath
 * and showing a scaled preview. Back and the home button both ask before leaving.
 */
package com.ixmevel.controllers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.helpers.FileUtils;
import com.ixmevel.models.User;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends SherlockActivity {
	private ActionBar actionBar;

	private EditText name, univeristy, phone, email, password, confirmPassword;
	private AutoCompleteTextView faculty, major;
	private Button submit, degreeBtn;

	private String[] degreeArray;
	/**
	 * Null until a degree is picked; submit stays disabled until then because the degree button
	 * still shows its placeholder text.
	 */
	private String selectedDegree;

	// File Upload
	private String cardPath = null;
	private ImageView cardPreview;

	/**
	 * Static, so it is shared by every instance of this screen; initRegisterActivity resets it to
	 * true so each new screen starts in ITB mode, and both the submit click and isCardSelected
	 * read it.
	 */
	private static Boolean isITB = true;
	
	
	/**
	 * Created on message 0 and dismissed on messages 1 and 2, so the handler expects code 0 before
	 * either of those.
	 */
	ProgressDialog pd;

	private User user;

	private Handler registerHandler;

	// Request codes for getting an image from camera or gallery
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 3;

	// Max height and width to scale when preview
	private static final int MAX_HEIGHT = 240;
	private static final int MAX_WIDTH = 320;

	// Max height and width to upload
	private static final int MAX_HEIGHT_TO_UPLOAD = 1280;
	private static final int MAX_WIDTH_TO_UPLOAD = 1280;

	private static final int FROM_IMAGE_PREVIEW = 5;
	/**
	 * Camera captures always go to this folder under card.jpg, so each new capture replaces the
	 * previous file; the camera intent and the PICK_FROM_CAMERA result both rebuild this same
	 * path.
	 */
	private static final String PATH_TO_IXMEVEL_DCIM = Environment.getExternalStorageDirectory() + "/DCIM/IXMEVEL/";
	private static final String DEFAULT_CARD_NAME = "card.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);
		actionBar.setTitle("Register");

		ImageView view = (ImageView) findViewById(android.R.id.home);
		view.setPadding(12, 0, 12, 0);

		// initRegisterActivity must run first because the setup calls after it use submit and
		// cardPreview, which it binds.
		initRegisterActivity();
		registerOnClick();
		isITBOnCheckedChange();
		uploadCardOnClick();
		degreeBtnOnClick();
	}

	private void initRegisterActivity() {

		// initialize
		name = (EditText) findViewById(R.id.name);
		isITB = true;
		univeristy = (EditText) findViewById(R.id.university);
		faculty = (AutoCompleteTextView) findViewById(R.id.faculty);
		major = (AutoCompleteTextView) findViewById(R.id.major);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		confirmPassword = (EditText) findViewById(R.id.confirmpassword);
		cardPreview = (ImageView) findViewById(R.id.student_card);
		submit = (Button) findViewById(R.id.RegisterBtn);
		degreeArray = getResources().getStringArray(R.array.degrees_array);

		// Binding listeners
		TextWatcher watcher = new LocalTextWatcher();

		name.addTextChangedListener(watcher);
		univeristy.addTextChangedListener(watcher);

		ArrayAdapter<String> adapterFaculty = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.faculty));
		faculty.setAdapter(adapterFaculty);
		// Faculty and major suggestions from their resource lists appear after a single typed
		// character.
		faculty.setThreshold(1);
		faculty.addTextChangedListener(watcher);

		ArrayAdapter<String> adapterMajor = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.major));
		major.setAdapter(adapterMajor);
		major.setThreshold(1);
		major.addTextChangedListener(watcher);

		phone.addTextChangedListener(watcher);
		email.addTextChangedListener(watcher);
		password.addTextChangedListener(watcher);
		confirmPassword.addTextChangedListener(watcher);

		
		user = new User();

		// A Handler built here attaches to the main thread's looper, so messages sent to it run on
		// the UI thread, where dialogs and toasts can be shown.
		registerHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 0 marks the start of the request and shows the progress dialog that codes 1
				// and 2 dismiss.
				case 0:
					pd = ProgressDialog.show(RegisterActivity.this, "", 
						    getString(R.string.msg_registering));
					break;
				// Code 1 carries the Exception in obj; its stack trace is printed and a
				// connection-failure toast is shown.
				case 1: {
					pd.dismiss();
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					break;
				}
				// Code 2 carries the raw response body. A status of 1 closes the screen after a
				// success toast; optInt gives 0 for a missing status, so that counts as failure.
				// For {"status":0,"messages":["a","b"]} only "a" is toasted. A body that is not
				// JSON, lacks messages, or has an empty messages array throws and ends in the
				// parse-failed toast.
				case 2:
					pd.dismiss();
					String response = (String) msg.obj;
					try {
						JSONObject registerJSONObj = new JSONObject(response);

						if (registerJSONObj.optInt("status") == 1) {
							Toast.makeText(RegisterActivity.this, getString(R.string.msg_register_success), Toast.LENGTH_LONG).show();
							finish();
							return;
						}

						// toast the first message
						JSONArray messages = registerJSONObj.getJSONArray("messages");
						Toast.makeText(RegisterActivity.this, messages.getString(0), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void registerOnClick() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fixed slot layout passed to User.register: 0 name, 1 ITB flag "1"/"0", 2 degree,
				// 3 university, 4 card image string, 5 faculty, 6 major, 7 phone, 8 email, 9
				// password; confirmPassword is only checked locally and is never sent.
				String[] registerData = new String[10];
				registerData[0] = name.getText().toString();

				// For ITB users the file at cardPath is converted by FileUtils within 1280x1280;
				// non-ITB users send an empty string in slot 4 instead.
				if (RegisterActivity.isITB) {
					registerData[1] = "1";
					registerData[4] = FileUtils.imageToStringFixRotating(cardPath, MAX_WIDTH_TO_UPLOAD, MAX_HEIGHT_TO_UPLOAD);
				} else {
					registerData[1] = "0";
					registerData[4] = "";
				}
				registerData[2] = selectedDegree;
				registerData[3] = univeristy.getText().toString();
				registerData[5] = faculty.getText().toString();
				registerData[6] = major.getText().toString();
				registerData[7] = phone.getText().toString();
				registerData[8] = email.getText().toString();
				registerData[9] = password.getText().toString();

				user.register(registerHandler, registerData);
			}
		});
	}

	private void isITBOnCheckedChange() {
		// This local RadioGroup named isITB shadows the static field, so the listener writes the
		// field through RegisterActivity.isITB.
		RadioGroup isITB = (RadioGroup) findViewById(R.id.isitb);
		isITB.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				EditText univerisity = (EditText) findViewById(R.id.university);
				TextView card = (TextView) findViewById(R.id.card);

				// Switching mode swaps which requirement isCardSelected checks (card for ITB,
				// university text for non-ITB), toggles the matching views, then re-evaluates
				// submit.
				switch (checkedId) {
				case R.id.itb:
					RegisterActivity.isITB = true;
					univerisity.setVisibility(View.GONE);
					card.setVisibility(View.VISIBLE);
					// The preview reappears only if a card was already chosen; non-ITB mode hides
					// it but keeps cardPath, so switching back restores it.
					if (cardPath != null) {
						cardPreview.setVisibility(View.VISIBLE);
					}
					updateButtonState();
					break;
				case R.id.nonitb:
					RegisterActivity.isITB = false;
					univerisity.setVisibility(View.VISIBLE);
					card.setVisibility(View.GONE);
					cardPreview.setVisibility(View.GONE);
					updateButtonState();
					break;
				default:
					break;
				}
			}
		});
	}

	private void degreeBtnOnClick() {
		degreeBtn = (Button) findViewById(R.id.btn_degree);
		degreeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AlertDialog.Builder degreeBuilder = new AlertDialog.Builder(RegisterActivity.this);
				degreeBuilder.setTitle("Degree");
				degreeBuilder.setItems(R.array.degrees_array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog lists the same degrees_array resource cached in degreeArray,
						// so which indexes both identically; the chosen label replaces the
						// placeholder text that isDegreeNotSelected looks for.
						degreeBtn.setText(degreeArray[which]);
						selectedDegree = degreeArray[which];
						updateButtonState();
					}
				});

				AlertDialog degreeAlert = degreeBuilder.create();
				degreeAlert.show();
			}
		});
	}

	private void uploadCardOnClick() {
		TextView card = (TextView) findViewById(R.id.card);
		card.setOnClickListener(new View.OnClickListener() {

			// Each click builds a fresh dialog and stores it here so the two setup methods below
			// can find their buttons in it and dismiss it.
			private Dialog uploadFile;

			@Override
			public void onClick(View v) {
				uploadFile = new Dialog(RegisterActivity.this);

				uploadFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
				uploadFile.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				uploadFile.setContentView(R.layout.upload_card);

				chooseFileOnclick();
				cameraOnClick();

				uploadFile.show();
			}

			private void cameraOnClick() {

				ImageView cameraButton = (ImageView) uploadFile.findViewById(R.id.camera_button);
				cameraButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera app write the full image to the fixed card
						// file, which is why the camera result reads that path rather than the
						// returned Intent.
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());

						startActivityForResult(takePictureIntent, PICK_FROM_CAMERA);

						uploadFile.dismiss();
					}

					private Uri getImageUri() {
						File cahceFolder = new File(PATH_TO_IXMEVEL_DCIM);

						if (!cahceFolder.exists()) {
							cahceFolder.mkdirs();
						}
						File picture = new File(PATH_TO_IXMEVEL_DCIM, DEFAULT_CARD_NAME);
						return Uri.fromFile(picture);
					}
				});

			}

			private void chooseFileOnclick() {
				Button chooseFile = (Button) uploadFile.findViewById(R.id.choose_file);
				chooseFile.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent cardPickerIntent = new Intent(Intent.ACTION_PICK);
						cardPickerIntent.setType("image/*");
						startActivityForResult(Intent.createChooser(cardPickerIntent, "Complete action using"), PICK_FROM_FILE);
						uploadFile.dismiss();
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Three routes: gallery picks are resolved to a path and sent to ImagePreview, camera
		// shots are read from the fixed file, and ImagePreview's reply supplies the final
		// cardPath. Results other than RESULT_OK leave cardPath untouched.
		if (requestCode == PICK_FROM_FILE) {
			if (resultCode == RESULT_OK && data != null) {
				try {
					Uri selectedImage = data.getData();

					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// Converts the content URI into a file path through the DATA column. A null
					// cursor throws and is caught below; a missing row or column gives no path,
					// which the check below refuses.
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					boolean hasRow = cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String imagePath = (hasRow && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
					cursor.close();

					// Paths that FileUtils.isFileJpgOrPng accepts go on to ImagePreview; others
					// get a toast naming the allowed extensions and cardPath stays as it was.
					if (FileUtils.isFileJpgOrPng(imagePath)) {
						launchImagePreview(imagePath);
					} else {
						Toast.makeText(this, getString(R.string.allowed_file_extensions), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == PICK_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {

				try {
					// cardPath is set only after the camera reports success, and it points at the
					// same file the camera intent named.
					File picture = new File(PATH_TO_IXMEVEL_DCIM, DEFAULT_CARD_NAME);
					cardPath = picture.getAbsolutePath();

					Bitmap cardBitmap = FileUtils.getBitmap(cardPath, MAX_HEIGHT, MAX_WIDTH);

					cardPreview.setImageBitmap(cardBitmap);
					cardPreview.setVisibility(View.VISIBLE);
					updateButtonState();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == FROM_IMAGE_PREVIEW) {
			// ImagePreview must return Status "OK" (any case) and the accepted path in cardPath;
			// only then does that path replace the current card.
			if (resultCode == RESULT_OK && data.getStringExtra("Status").equalsIgnoreCase("OK")) {
				cardPath = data.getStringExtra("cardPath");
				Bitmap cardBitmap = FileUtils.getBitmap(cardPath, MAX_HEIGHT, MAX_WIDTH);
				cardPreview.setImageBitmap(cardBitmap);
				cardPreview.setVisibility(View.VISIBLE);
				updateButtonState();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void launchImagePreview(String imagePath) {
		Intent imagePreviewIntent = new Intent(this, ImagePreview.class);
		imagePreviewIntent.putExtra("image_path", imagePath);
		startActivityForResult(imagePreviewIntent, FROM_IMAGE_PREVIEW);
	}

	/**
	 * Returns true for an empty field, so callers negate it to require a value; whitespace-only
	 * text counts as filled.
	 */
	public static boolean checkEditText(EditText edit) {
		return edit.getText().length() == 0;
	}

	/**
	 * Returns true while the button still shows its placeholder text
	 * "Degree", meaning nothing has been chosen yet.
	 */
	private boolean isDegreeNotSelected(Button degreeButton) {
		boolean feedBack = false;

		if (degreeButton.getText().toString().equalsIgnoreCase("Degree")) {
			feedBack = true;
		}
		return feedBack;
	}

	/**
	 * Exact, case-sensitive comparison; two empty fields match, but updateButtonState rejects
	 * empty fields separately.
	 */
	private boolean isPasswordCorrect(EditText passwordET, EditText confirmPasswordET) {
		return passwordET.getText().toString().equals(confirmPasswordET.getText().toString());
	}

	/**
	 * Enable or disable button submit
	 */
	private void updateButtonState() {
		if (!checkEditText(name) && !checkEditText(faculty) && !checkEditText(major) && !checkEditText(phone) && !checkEditText(email) && !checkEditText(password)
				&& !checkEditText(confirmPassword) && !isDegreeNotSelected(degreeBtn) && isEmailValid(email.getText()) && isPasswordCorrect(password, confirmPassword) && isCardSelected()) {
			submit.setEnabled(true);
		} else {
			submit.setEnabled(false);
		}
	}

	/**
	 * Each mode checks only its own requirement: ITB needs a non-null cardPath, non-ITB needs a
	 * non-empty university field.
	 */
	private Boolean isCardSelected() {
		Boolean response = true;

		if (isITB && cardPath == null)
			response = false;

		if (!isITB && checkEditText(univeristy))
			response = false;

		return response;
	}
	
	@Override
	public void onBackPressed() {
		showLeaveAlert();
	}

	/**
	 * Uses Android's built-in EMAIL_ADDRESS pattern and requires the whole text to match.
	 */
	boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Only afterTextChanged does work, so validation runs once per edit on the final text.
	 */
	private class LocalTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			updateButtonState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) button shows the same leave prompt as back and returns false; other items
		// go to the superclass.
		boolean feedBack = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			showLeaveAlert();
			feedBack = false;
			break;
		default:
			feedBack = super.onOptionsItemSelected(item);
			break;
		}

		return feedBack;
	}
	
	private void showLeaveAlert(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(getString(R.string.prompt_leave_registration));
		dialogBuilder.setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		dialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		// Cancelable, so dismissing the dialog without a button leaves the screen open, the same
		// as choosing no.
		dialogBuilder.setCancelable(true);
		AlertDialog leaveAlert = dialogBuilder.create();
		leaveAlert.show();
	}
}
