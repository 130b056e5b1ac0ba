/*
 * Lets the user pick an image or a PDF, title it, and upload it. The type spinner chooses the
 * picker: the ImagePicker activity for images, a system content chooser for PDFs. onActivityResult
 * checks the result and stores it in the shared field file, which doUploadProcess later reads. The
 * OK button is switched by the title watcher, the spinner and the pick results. On upload the file
 * is encoded to a string, packed with the form fields into fileData and sent through
 * JobseekerGallery.addFile. Its handler messages drive a progress dialog, an error toast or
 * response parsing, and success stores the gallery id locally and finishes with RESULT_OK.
 */
package com.ixmevel.controllers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.datasources.JobseekerGalleryDataSource;
import com.ixmevel.helpers.FileUtils;
import com.ixmevel.helpers.TextUtil;
import com.ixmevel.models.JobseekerGallery;
import com.ixmevel.widgets.FitCenterImageView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class FileManagerAddActivity extends SherlockActivity {
	/**
	 * These request codes are matched in onActivityResult. They must stay distinct from each other
	 * and from ACTIVITY_IMAGE_PICKER (101).
	 */
	private static final int PICK_IMAGE_FROM_CAMERA = 7;
	private static final int PICK_IMAGE_FROM_FILE = 8;
	private static final int PICK_PDF = 9;
	/**
	 * Width and height limits handed to FileUtils.imageToStringFixRotating when an image is
	 * encoded for upload.
	 */
	private static final int MAX_WIDTH_TO_UPLOAD = 1280;
	private static final int MAX_HEIGHT_TO_UPLOAD = 1280;
	/**
	 * The camera writes to one fixed file name in this cache folder, so each capture replaces the
	 * last. The PICK_IMAGE_FROM_CAMERA branch rebuilds the same path to find it.
	 */
	private static final String DEFAULT_IMAGE_FROM_CAMERA_NAME = "image_from_camera.jpg";
	private static final String PATH_TO_CACHE = Environment.getExternalStorageDirectory() + "/Android/data/com.ixmevel/cache/";

	private final int ACTIVITY_IMAGE_PICKER = 101;
	private ActionBar actionBar;
	private Button chooseFileBtn;
	private Spinner typeSpn;
	private EditText title;
	private TextView fileNameTv;
	private Button okBtn;
	private FitCenterImageView img;
	
	private Handler addFileHandler;
	private ProgressDialog pd;
	/**
	 * Holds the chosen file, with null meaning none. The spinner resets it to null, and
	 * doUploadProcess refuses to send while it is null.
	 */
	private File file = null;
	/**
	 * 2 × 1024 × 1024 = 2097152. It is compared with File.length() for the PDF, gallery and camera
	 * picks.
	 */
	private final double MAX_FILE_SIZE_BYTE = 2097152; // 2 MB
	/**
	 * Slots filled in doUploadProcess: 0 the type id, 1 the encoded file, 2 the title, 3 the
	 * description, 4 the order. The array is reused on each upload.
	 */
	private String[] fileData = new String[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_add_form);
		initFileManagerAddActivity();
	}

	private void initFileManagerAddActivity() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setTitle("Upload File");
		actionBar.setIcon(R.drawable.itb_career_center_logo);

		chooseFileBtn = (Button) findViewById(R.id.fm_add_btn_choose_file);
		typeSpn = (Spinner) findViewById(R.id.fm_add_spn_type);
		fileNameTv = (TextView) findViewById(R.id.fm_add_tv_file_name);
		okBtn = (Button) findViewById(R.id.fm_add_btn_ok);
		title = (EditText) findViewById(R.id.fm_add_et_title);
		img = (FitCenterImageView) findViewById(R.id.img);
		
		title.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String txt = s.toString();
				// OK needs both a non-empty title and a chosen file. Clearing the title disables
				// it again.
				if (!txt.isEmpty() && file != null) {
					okBtn.setEnabled(true);
				} else {
					okBtn.setEnabled(false);
				}
			}
		});

		chooseFileBtn.setOnClickListener(new View.OnClickListener() {
			private Dialog uploadFile;

			@Override
			public void onClick(View arg0) {
				// The selected entry's text is compared with "Image", ignoring case. Any other
				// entry takes the PDF branch.
				if (typeSpn.getSelectedItem().toString().equalsIgnoreCase("Image")) {
					// Image
					Intent i = new Intent(getApplicationContext(), ImagePicker.class);
					startActivityForResult(i, ACTIVITY_IMAGE_PICKER);
				} else {
					// PDF
					Intent intent = new Intent();
					// ACTION_GET_CONTENT with the PDF MIME type is wrapped in a chooser, and the
					// result returns under PICK_PDF.
					intent.setType("application/pdf");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_PDF);
				}

			}

			private void chooseFileOnclick() {
				Button chooseFile = (Button) uploadFile.findViewById(R.id.choose_file);
				chooseFile.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent pickerIntent = new Intent(Intent.ACTION_PICK);
						pickerIntent.setType("image/*");
						startActivityForResult(Intent.createChooser(pickerIntent, "Complete action using"), PICK_IMAGE_FROM_FILE);
						uploadFile.dismiss();
					}
				});

			}

			private void cameraOnClick() {
				ImageView cameraButton = (ImageView) uploadFile.findViewById(R.id.camera_button);
				cameraButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
						startActivityForResult(takePictureIntent, PICK_IMAGE_FROM_CAMERA);
						uploadFile.dismiss();
					}

					private Uri getImageUri() {
						File cacheFolder = new File(PATH_TO_CACHE);
						if (!cacheFolder.exists()) {
							cacheFolder.mkdirs();
						}
						File picture = new File(PATH_TO_CACHE, DEFAULT_IMAGE_FROM_CAMERA_NAME);
						return Uri.fromFile(picture);
					}
				});

			}
		});

		typeSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Switching type drops any chosen file, hides the preview and disables OK, so a
				// file picked for one type is never uploaded under another.
				img.setVisibility(View.GONE);
				fileNameTv.setText("");
				file = null;
				okBtn.setEnabled(false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doUploadProcess();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for any item, and every item closes the screen.
		finishActivity();
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored entirely, so the previously chosen file stays.
		if (resultCode == RESULT_OK) {
			if (requestCode == ACTIVITY_IMAGE_PICKER) {
				// ImagePicker returns the chosen path in the "path" extra. A missing or empty
				// value changes nothing.
				if (data != null && !TextUtil.isEmpty(data.getStringExtra("path"))) {
					String srcPath = data.getStringExtra("path");

					if (!FileUtils.isFileJpgOrPng(srcPath)) {
						Toast.makeText(this, getString(R.string.allowed_file_extensions), Toast.LENGTH_SHORT)
							 .show();
					} else {
						// The image is copied to a random name, keeping its extension, under the
						// external cache's attachment folder. The source file is left untouched,
						// and the copy is what gets uploaded. This branch returns before the size
						// check below.
						String dstPath = getExternalCacheDir().getAbsolutePath() + "/attachment/" + TextUtil.generateRandomString() + "." + FileUtils.getFileExtension(srcPath);
						FileUtils.copyImage(srcPath, dstPath, 800);

						// file is set before the preview loads. OK is enabled later, in the
						// callback, and only when the title is non-empty and a drawable was
						// produced.
						file = new File(dstPath);
						fileNameTv.setText(file.getName());
						img.setVisibility(View.VISIBLE);
						Ion.with(img)
							.load(dstPath)
							.setCallback(new FutureCallback<ImageView>() {
								@Override
								public void onCompleted(Exception arg0, ImageView mImg) {
									if (mImg.getDrawable() == null) {
										mImg.setVisibility(View.GONE);
									} else {
										if (!title.getText()
												  .toString()
												  .isEmpty()) {
											okBtn.setEnabled(true);
										}
									}
								}
							});
					}
				}
			} else {
				// This runs before any checks, so OK may be enabled even if the pick below is
				// rejected (the upload then asks for another file); without a title it stays off.
				okBtn.setEnabled(!title.getText().toString().isEmpty());
				// Stays null unless one of the branches below accepts a file. A null path skips
				// the size check and leaves file unchanged.
				String filePath = null;
				if (requestCode == PICK_PDF) {
					if (resultCode == RESULT_OK) {
						Uri dataUri = data.getData();
						// A PDF is accepted when the URI's last segment ends in "pdf" and its path
						// names a file that exists on disk, or when the document picker reports a
						// PDF behind a content URI, which names no file: its content is then copied
						// into the app's external cache.
						if (ContentResolver.SCHEME_CONTENT.equals(dataUri.getScheme())
								&& "application/pdf".equals(getContentResolver().getType(dataUri))) {
							// A content URI names no file, so its bytes are copied into a random
							// .pdf in the cache's attachment folder.
							filePath = getExternalCacheDir().getAbsolutePath() + "/attachment/" + TextUtil.generateRandomString() + ".pdf";
							try {
								// The attachment folder is created first, because FileOutputStream
								// cannot create missing parent folders.
								new File(filePath).getParentFile().mkdirs();
								InputStream in = getContentResolver().openInputStream(dataUri);
								OutputStream out = new FileOutputStream(filePath);
								byte[] buffer = new byte[8192];
								// Copies up to 8192 bytes per pass until read returns -1 at the
								// end of the stream.
								for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
								in.close();
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
								// If the copy fails, the path is cleared so that no partly written
								// file gets selected.
								filePath = null;
							}
						} else if (dataUri.getLastPathSegment()
								   .endsWith("pdf")) {
							filePath = dataUri.getPath();
							File file = new File(filePath);
							if (!file.exists()) {
								filePath = null;
							}
						} else {
							Toast.makeText(this, "Invalid file type", Toast.LENGTH_SHORT)
								 .show();
						}
					}
				} else if (requestCode == PICK_IMAGE_FROM_FILE) {
					if (resultCode == RESULT_OK) {
						Uri selectedImage = data.getData();
						// The MediaStore DATA column holds the image's file path on disk, which is
						// what the size check and the upload need.
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						// Get the cursor
						Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						// Move to first row; with no row or no path column there is no path
						boolean hasRow = cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = (hasRow && columnIndex >= 0) ? cursor.getString(columnIndex) : null;

						// Anything other than JPG or PNG is rejected with a toast, and the path is
						// cleared.
						if (!FileUtils.isFileJpgOrPng(filePath)) {
							filePath = null;
							Toast.makeText(this, getString(R.string.allowed_file_extensions), Toast.LENGTH_SHORT).show();
						}
						cursor.close();
					}
				} else if (requestCode == PICK_IMAGE_FROM_CAMERA) {
					// The camera wrote to the fixed cache path passed as EXTRA_OUTPUT, so no data
					// is read from the result intent.
					filePath = new File(PATH_TO_CACHE, DEFAULT_IMAGE_FROM_CAMERA_NAME).getAbsolutePath();
				}

				if (filePath != null) {
					try {
						// For example, a 1,500,000-byte file is accepted and its name shown. A
						// 3,000,000-byte file only raises a warning, and the earlier choice stays.
						if (new File(filePath).length() <= MAX_FILE_SIZE_BYTE) {
							file = new File(filePath);
							fileNameTv.setText(file.getName());
						} else {
							Toast.makeText(this, "Warning: maximum file size is 2 MB", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Spinner position 1 maps to id 2, and every other position maps to 0. For example, position 0
	 * gives 0 and position 2 gives 0.
	 */
	private int getSelectedTypeId() {
		int id = 0;
		if (typeSpn.getSelectedItemPosition() == 1) {
			id = 2;
		}
		return id;
	}

	private void doUploadProcess() {
		// With no file chosen, a toast asks for another one and nothing is sent.
		if (file == null) {
			Toast.makeText(getBaseContext(), "Failed to add this file. Please select another one.", Toast.LENGTH_LONG)
				 .show();
		} else {
			// A new handler is created for each upload. Message 0 opens the dialog, 1 carries an
			// Exception and 2 carries the response string. Cases 1 and 2 dismiss pd, so they
			// expect message 0 to have arrived first.
			addFileHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					case 0:
						pd = ProgressDialog.show(FileManagerAddActivity.this, "Please Wait...", "Loading...");
						break;
					case 1:
						pd.dismiss();
						Exception e = (Exception) message.obj;
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"Network Connection Failed: Could not connect to server. Please, try again in a moment.",
								Toast.LENGTH_LONG)
								.show();
						break;
					case 2:
						pd.dismiss();
						String response = (String) message.obj;

						try {
							JSONObject jsonObject = new JSONObject(response);
							// The status is compared as the text "1", ignoring case. optString
							// gives "" when the key is missing, so that case falls to the error
							// toast.
							if (jsonObject.optString("status")
										  .equalsIgnoreCase("1")) {
								// optInt yields 0 when "gallery_id" is missing or not a number.
								int gallery_id = jsonObject.optInt("gallery_id");
								JobseekerGalleryDataSource jobSeekerDS = new JobseekerGalleryDataSource(getApplication());
								// The title is read from the field again at reply time, not taken
								// from fileData[2].
								jobSeekerDS.insertGalleryWithValue(gallery_id, ((EditText) FileManagerAddActivity.this.findViewById(R.id.fm_add_et_title)).getText()
																													       .toString());

								Toast.makeText(getBaseContext(), "Success", Toast.LENGTH_LONG)
									 .show();
								Intent output = new Intent();
								// RESULT_OK carries an empty intent. The caller learns only that
								// an upload succeeded.
								setResult(RESULT_OK, output);
								finishActivity();
							} else {
								String messages = jsonObject.optString("message");
								Toast.makeText(getBaseContext(), messages, Toast.LENGTH_LONG)
									 .show();
							}
						} catch (Exception exc) {
						}
						break;
					}
				};
			};

			// The int type id is turned into its decimal text by string concatenation.
			fileData[0] = getSelectedTypeId() + "";
			String path = file.getAbsolutePath();
			String stringFile;
			// JPG and PNG files are encoded through the image path with the 1280 limits.
			// Everything else, here PDFs, is encoded byte-for-byte through fileToString.
			if (FileUtils.isFileJpgOrPng(path)) {
				stringFile = FileUtils.imageToStringFixRotating(path, MAX_WIDTH_TO_UPLOAD, MAX_HEIGHT_TO_UPLOAD);
			} else { // document
				stringFile = FileUtils.fileToString(file);
			}
			fileData[1] = stringFile;
			fileData[2] = ((EditText) findViewById(R.id.fm_add_et_title)).getText()
																		 .toString();
			fileData[3] = ((EditText) findViewById(R.id.fm_add_et_description)).getText()
																			   .toString();
			fileData[4] = ((Spinner) findViewById(R.id.fm_add_spn_order)).getSelectedItem()
																		 .toString();

			// The form data and the handler are handed over, and the switch above reacts to the
			// messages addFile sends back.
			JobseekerGallery.addFile(addFileHandler, fileData, getApplicationContext());
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back always goes through the delayed close.
		finishActivity();
	}

	private void finishActivity() {
		// finish waits 200 ms, then the left-to-right transition is applied to the closing
		// activity.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(R.anim.incoming_left_right, R.anim.outcoming_left_right);
			}
		}, 200L);
	}

}
