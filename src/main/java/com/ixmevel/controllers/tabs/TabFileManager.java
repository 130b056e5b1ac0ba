/*
 * Shows a paged list of the jobseeker's gallery files and lets the user edit a file's title and
 * description or delete the file. loadItem asks JobseekerGallery for a page and passes along the
 * ids of images already cached on disk. Its Handler turns the JSON reply into rows through
 * createFileView: one visible view-mode row and one hidden form-mode row per file. The two rows
 * share an index that is also their view id, and that index points into two parallel layout lists
 * and listOfId, so click handlers can find the matching row and server id. Network results arrive
 * as Handler messages: 0 shows progress where it is handled, 1 carries an Exception and 2 carries
 * the response string.
 */
package com.ixmevel.controllers.tabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.config.Appconfig;
import com.ixmevel.controllers.FileManagerAddActivity;
import com.ixmevel.datasources.JobseekerGalleryDataSource;
import com.ixmevel.helpers.Base64;
import com.ixmevel.models.JobseekerGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabFileManager extends SherlockFragmentActivity {
	/**
	 * Request code for FileManagerAddActivity; onActivityResult reloads the list only when a
	 * result comes back with this code and RESULT_OK.
	 */
	public static final int AFTER_ADD_FILE = 34;

	private LinearLayout fmViewModeLayout, fmFormModeLayout;
	/**
	 * Parallel to fmFormModeLayoutList and listOfId: entry i of each belongs to the same file, and
	 * i is also the view id given to that file's rows and buttons.
	 */
	private ArrayList<LinearLayout> fmViewModeLayoutList;
	private ArrayList<LinearLayout> fmFormModeLayoutList;
	private LayoutInflater inflater;
	private LinearLayout fmLLFileStage, additionalLayout, loadFilesView;
	int mStackLevel = 1;
	/**
	 * listId is the next free index, so after every createFileView it equals the size of both
	 * layout lists; clickedId is the row whose Save was pressed, and updateFile's handler reads it
	 * when the reply arrives.
	 */
	private int listId, clickedId;
	private ArrayList<Integer> listOfId;
	/**
	 * The candidate pair holds form text sent to the server; the current pair holds text used to
	 * restore a row when the server rejects an update.
	 */
	private String titleCandidate = "", descCandidate = "";
	private String titleCurrent = "", descCurrent = "";
	private ProgressDialog progressDialog;
	private ActionBar actionBar;
	/**
	 * Cache folder where decoded images are written as the file id followed by ".jpg"; loadItem
	 * scans it on every request.
	 */
	private final String imageFolderPath = Appconfig.FILE_MANAGER_PATH;
	private final File imageFolder = new File(imageFolderPath);
	/**
	 * Start index of the next page: refresh resets it to 0, and loadItem adds 10 after each
	 * request.
	 */
	private int offset = 0;
	private int limit = JobseekerGallery.QUERY_LIMIT;
	/**
	 * Set when a row is tapped and -1 until then; deleteFile does nothing unless clickedFileID is
	 * above 0.
	 */
	private int clickedIndex = -1;
	private int clickedFileID = -1;
	/**
	 * True after initFileManager and false once the add screen is launched, so onActivityResult
	 * reloads only after the add screen was opened from this activity.
	 */
	private boolean isInitFileManager = false;
	private Context thisContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);
		actionBar.setTitle("File Manager");
		// The ImageView with android.R.id.home holds the action bar icon; horizontal padding of 12
		// spaces the logo.
		ImageView view = (ImageView) findViewById(android.R.id.home);
		view.setPadding(12, 0, 12, 0);

		// Must follow setContentView, because initFileManager looks up fm_ll_file_stage in the
		// inflated layout.
		initFileManager();
	}

	// Keep track of our current 'state'
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("level", mStackLevel);
	}

	private void initFileManager() {
		fmLLFileStage = (LinearLayout) findViewById(R.id.fm_ll_file_stage);
		inflater = (LayoutInflater) this.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fmViewModeLayoutList = new ArrayList<LinearLayout>();
		fmFormModeLayoutList = new ArrayList<LinearLayout>();
		listOfId = new ArrayList<Integer>();
		listId = 0;
		isInitFileManager = true;
		// Clears the stage, shows a progress bar and requests the first page.
		refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == AFTER_ADD_FILE
				&& !isInitFileManager) {
			refresh();
		}
	}

	private void goToViewMode(int id) {
		fmFormModeLayoutList.get(id).setVisibility(View.GONE);
		fmViewModeLayoutList.get(id).setVisibility(View.VISIBLE);
	}

	private void goToFormMode(int id) {
		fmViewModeLayoutList.get(id).setVisibility(View.GONE);
		fmFormModeLayoutList.get(id).setVisibility(View.VISIBLE);
	}

	private void goToLoadingMode() {
		// Removes every child of the stage, including rows already shown, then keeps the progress
		// bar in additionalLayout so exitAdditionalMode can remove it.
		destroyItemList();
		additionalLayout = (LinearLayout) inflater.inflate(
				R.layout.progress_bar_layout, null);
		fmLLFileStage.addView(additionalLayout);
	}

	private void exitAdditionalMode() {
		// Removes whichever placeholder additionalLayout holds at the moment, either the progress
		// bar or the no-item warning.
		fmLLFileStage.removeView(additionalLayout);
	}

	private void goToNoItemMode() {
		additionalLayout = (LinearLayout) inflater.inflate(
				R.layout.no_item_found_warning_layout, null);
		fmLLFileStage.addView(additionalLayout);
	}

	private void addLoadFilesNotif() {
		loadFilesView = (LinearLayout) inflater.inflate(
				R.layout.loading_item_bottom, null);
		fmLLFileStage.addView(loadFilesView);
		// A tap hides the row's first child, shows its second and requests the next page;
		// loadItem's handler removes the row when the reply arrives and adds a new one if more
		// files remain.
		loadFilesView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				loadFilesView.getChildAt(0).setVisibility(View.GONE);
				loadFilesView.getChildAt(1).setVisibility(View.VISIBLE);
				loadItem();
			}
		});
	}

	private void removeLoadFilesNotif() {
		fmLLFileStage.removeView(loadFilesView);
	}

	private void refresh() {
		// Order matters: views are cleared and offset reset before the request, so the first page
		// starts at 0.
		goToLoadingMode();
		offset = 0;
		loadItem();
	}

	private void createFileView(JobseekerGallery file) {
		// load file manager view
		fmViewModeLayout = (LinearLayout) inflater.inflate(
				R.layout.file_manager_view, null);
		// Both rows take listId as their id; the click listeners read it back with getId() to
		// index the lists.
		fmViewModeLayout.setId(listId);
		fmLLFileStage.addView(fmViewModeLayout);

		// load file manager form
		fmFormModeLayout = (LinearLayout) inflater.inflate(
				R.layout.file_manager_form, null);
		fmFormModeLayout.setId(listId);
		fmLLFileStage.addView(fmFormModeLayout);
		fmFormModeLayout.setVisibility(View.GONE);

		// store to view layout to list
		fmViewModeLayoutList.add(fmViewModeLayout);
		fmFormModeLayoutList.add(fmFormModeLayout);
		listOfId.add(file.id);

		// contentType 0 is handled as an image; any other value shows the PDF icon in both rows.
		if (file.contentType == 0) {
			// A non-empty stringFile is Base64-decoded and written into the cache; an empty string
			// writes nothing, and the image file already on disk is used.
			if (!file.stringFile.equalsIgnoreCase("")) {
				try {
					byte[] imageAsBytes = Base64.decode(file.stringFile
							.getBytes());
					if (!imageFolder.exists()) {
						imageFolder.mkdirs();
					}
					File filePath = new File(imageFolderPath + file.id + ".jpg");
					FileOutputStream fos = new FileOutputStream(filePath, true);
					fos.write(imageAsBytes);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs after the write so it reads the new file; listId has not been incremented yet,
			// so the image goes into the rows just added.
			setImageFromPath(imageFolderPath + file.id + ".jpg");
		} else {
			setImageFromResource(R.drawable.pdf_icon);
		}

		((TextView) ((LinearLayout) ((LinearLayout) fmViewModeLayoutList.get(
				listId).getChildAt(0)).getChildAt(1)).getChildAt(0))
				.setText(file.title);
		((TextView) ((LinearLayout) ((LinearLayout) fmViewModeLayoutList.get(
				listId).getChildAt(0)).getChildAt(1)).getChildAt(1))
				.setText(file.description);
		((EditText) ((LinearLayout) ((LinearLayout) fmFormModeLayoutList.get(
				listId).getChildAt(0)).getChildAt(1)).getChildAt(0))
				.setText(file.title);
		((EditText) ((LinearLayout) ((LinearLayout) fmFormModeLayoutList.get(
				listId).getChildAt(0)).getChildAt(1)).getChildAt(1))
				.setText(file.description);

		fmViewModeLayoutList.get(listId).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(final View v) {
						final CharSequence[] items = {
								getString(R.string.view),
								getString(R.string.edit),
								getString(R.string.delete) };

						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
								thisContext);
						dialogBuilder.setTitle(getString(R.string.file_actions));
						// The tapped row's id is its list index; the server id stored at that
						// index becomes clickedFileID, which deleteFile reads after the user
						// confirms.
						clickedIndex = v.getId();
						clickedFileID = listOfId.get(clickedIndex);
						dialogBuilder.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int index) {
										// Edit shows the form row in place of the view row; Delete
										// asks for confirmation first.
										if (items[index]
												.equals(getString(R.string.edit))) {
											goToFormMode(clickedIndex);
										} else if (items[index]
												.equals(getString(R.string.delete))) {
											showDeleteAlert(false);
										}
									}
								});
						dialogBuilder.setCancelable(true);
						dialogBuilder.create().show();
					}
				});

		((LinearLayout) fmFormModeLayoutList.get(listId).getChildAt(1))
				.getChildAt(0).setId(listId);
		((LinearLayout) fmFormModeLayoutList.get(listId).getChildAt(1))
				.getChildAt(0).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The form text is read into the candidate fields and clickedId is stored
						// before the request, since the reply handler uses clickedId to update the
						// row.
						getCandidateTitle(view.getId());
						clickedId = view.getId();
						updateFile(Integer.toString(listOfId.get(view.getId())),
								titleCandidate, descCandidate);
					}
				});

		((LinearLayout) fmFormModeLayoutList.get(listId).getChildAt(1))
				.getChildAt(1).setId(listId);
		((LinearLayout) fmFormModeLayoutList.get(listId).getChildAt(1))
				.getChildAt(1).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						goToViewMode(view.getId());
					}
				});
		// Incremented last, because every lookup above uses the current listId as the new file's
		// index.
		listId++;
	}

	/**
	 * Decodes the file and puts the same Bitmap into both rows at index listId; if the file can't
	 * be decoded, decodeFile returns null and both images are cleared without an exception.
	 */
	private void setImageFromPath(String pathName) {
		try {
			Bitmap bmp = BitmapFactory.decodeFile(pathName);
			((ImageView) ((LinearLayout) fmViewModeLayoutList.get(listId)
					.getChildAt(0)).getChildAt(0)).setImageBitmap(bmp);
			((ImageView) ((LinearLayout) fmFormModeLayoutList.get(listId)
					.getChildAt(0)).getChildAt(0)).setImageBitmap(bmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setImageFromResource(int resoure) {
		try {
			((ImageView) ((LinearLayout) fmViewModeLayoutList.get(listId)
					.getChildAt(0)).getChildAt(0)).setImageResource(resoure);
			((ImageView) ((LinearLayout) fmFormModeLayoutList.get(listId)
					.getChildAt(0)).getChildAt(0)).setImageResource(resoure);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter hides the listId field; it selects the form row whose two EditTexts are read.
	 */
	private void getCandidateTitle(int listId) {
		titleCandidate = ((EditText) ((LinearLayout) ((LinearLayout) fmFormModeLayoutList
				.get(listId).getChildAt(0)).getChildAt(1)).getChildAt(0))
				.getText().toString();
		descCandidate = ((EditText) ((LinearLayout) ((LinearLayout) fmFormModeLayoutList
				.get(listId).getChildAt(0)).getChildAt(1)).getChildAt(1))
				.getText().toString();
	}

	/**
	 * The values that remain come from the view-mode TextViews, which still hold the last accepted
	 * text, because the form values read first are overwritten.
	 */
	private void getCurrentTitle(int listId) {
		titleCurrent = ((EditText) ((LinearLayout) ((LinearLayout) fmFormModeLayoutList
				.get(listId).getChildAt(0)).getChildAt(1)).getChildAt(0))
				.getText().toString();
		descCurrent = ((EditText) ((LinearLayout) ((LinearLayout) fmFormModeLayoutList
				.get(listId).getChildAt(0)).getChildAt(1)).getChildAt(1))
				.getText().toString();
		titleCurrent = ((TextView) ((LinearLayout) ((LinearLayout) fmViewModeLayoutList
				.get(listId).getChildAt(0)).getChildAt(1)).getChildAt(0))
				.getText().toString();
		descCurrent = ((TextView) ((LinearLayout) ((LinearLayout) fmViewModeLayoutList
				.get(listId).getChildAt(0)).getChildAt(1)).getChildAt(1))
				.getText().toString();
	}

	/**
	 * Writes the same title and description into the view row's TextViews and the form row's
	 * EditTexts, so both stay in step.
	 */
	private void uptdateItem(int listId, String newTitle, String newDesc) {
		((TextView) ((LinearLayout) ((LinearLayout) fmViewModeLayoutList.get(
				listId).getChildAt(0)).getChildAt(1)).getChildAt(0))
				.setText(newTitle);
		((TextView) ((LinearLayout) ((LinearLayout) fmViewModeLayoutList.get(
				listId).getChildAt(0)).getChildAt(1)).getChildAt(1))
				.setText(newDesc);
		((EditText) ((LinearLayout) ((LinearLayout) fmFormModeLayoutList.get(
				listId).getChildAt(0)).getChildAt(1)).getChildAt(0))
				.setText(newTitle);
		((EditText) ((LinearLayout) ((LinearLayout) fmFormModeLayoutList.get(
				listId).getChildAt(0)).getChildAt(1)).getChildAt(1))
				.setText(newDesc);
	}

	private void destroyItemList() {
		if (fmLLFileStage.getChildCount() > 0) {
			fmLLFileStage.removeAllViews();
		}
	}

	@SuppressLint("HandlerLeak")
	public void loadItem() {
		Handler fileManagerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Request failed: the placeholder is removed and the error printed, and rows
				// already shown stay in place. The load-more row asks for the same page again.
				case 1:
					try {
						exitAdditionalMode();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					offset -= limit;
					if (loadFilesView != null) {
						loadFilesView.getChildAt(0).setVisibility(View.VISIBLE);
						loadFilesView.getChildAt(1).setVisibility(View.GONE);
					}
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					break;

				case 2:
					String response = (String) msg.obj;
					JSONObject dataJSONObj;
					try {
						dataJSONObj = new JSONObject(response);
						// The server's total file count; it decides between building rows and
						// showing the no-item warning.
						int sumAllFiles = dataJSONObj.getInt("all files count");
						exitAdditionalMode();
						removeLoadFilesNotif();

						if (sumAllFiles > 0) {
							JSONArray fileManagerJSONArray = new JSONArray(
									dataJSONObj.optString("files"));
							for (int i = 0; i < fileManagerJSONArray.length(); i++) {
								JobseekerGallery file = new JobseekerGallery(
										fileManagerJSONArray.getJSONObject(i));
								createFileView(file);
							}
							// offset was already advanced when the request was sent, so it marks
							// the end of this page. With a total of 25, pages end at 10 and then
							// 20, both below 25, so a load-more row is added each time; at 30 it
							// is not.
							if (offset < sumAllFiles) {
								addLoadFilesNotif();
							}

						} else {
							goToNoItemMode();
						}

					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					break;
				}
			}
		};

		// Creates the folder if needed so listFiles has a directory to read.
		if (!imageFolder.exists()) {
			imageFolder.mkdirs();
		}
		// collect ids of images already cached locally
		File[] listOfImages = imageFolder.listFiles();
		ArrayList<String> availableImages=new ArrayList<String>();
		// Only names ending in jpg or jpeg (any case) count, and the part before the last dot is
		// kept, so "42.jpg" adds "42".
		for (File file : listOfImages) {
			if (file.isFile()) {
				String fileName = file.getName();
				String fileExt = fileName.substring(
						fileName.lastIndexOf(".") + 1, fileName.length());
				if (fileExt.equalsIgnoreCase("JPEG") || fileExt.equalsIgnoreCase("JPG")) {
					availableImages.add(fileName.substring(0,fileName.lastIndexOf(".")));
				}
			}
		}

		JobseekerGallery.getFileList(fileManagerHandler, availableImages, offset, limit);
		// Added before the reply arrives, which is why the handler's check compares against the
		// end of the page just requested.
		offset += limit;

	}

	private void updateFile(String id, String newTitle, String newDesc) {
		@SuppressLint("HandlerLeak")
		Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Message 0 opens the progress dialog that messages 1 and 2 dismiss.
				case 0:
					progressDialog = ProgressDialog.show(thisContext, null,
							"Loading...");
					break;

				case 1:
					progressDialog.dismiss();
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					break;

				case 2:
					String response = (String) msg.obj;
					progressDialog.dismiss();
					try {
						JSONObject dataJSONObj = new JSONObject(response);
						String status = dataJSONObj.optString("status");
						String title = dataJSONObj.optString("title");
						String desc = dataJSONObj.optString("desc");
						// Status "1" writes the server's title and description into both rows and
						// closes the form; any other status resets the form to the view row's text
						// and leaves the form open.
						if (status.equalsIgnoreCase("1")) {
							uptdateItem(clickedId, title, desc);
							goToViewMode(clickedId);
						} else {
							getCurrentTitle(clickedId);
							uptdateItem(clickedId, titleCurrent, descCurrent);
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					break;
				}
			}
		};
		JobseekerGallery jobseekerGallery = new JobseekerGallery();
		jobseekerGallery.updateFile(updateHandler, id, newTitle, newDesc);
	}

	private void showDeleteAlert(final boolean isUpPress) {
		// Yes calls deleteFile, which deletes the file from the last row tapped; No only closes
		// the dialog.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(thisContext);
		dialogBuilder.setTitle(getString(R.string.delete_file));
		dialogBuilder.setMessage(getString(R.string.prompt_delete_file));
		dialogBuilder.setPositiveButton(getResources().getText(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteFile();
					}

				});
		dialogBuilder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		dialogBuilder.setCancelable(true);
		dialogBuilder.create().show();
	}

	@SuppressLint("HandlerLeak")
	private void deleteFile() {
		if (clickedFileID > 0) {
			Handler deleteHandler = new Handler() {
				// Starts as an unshown dialog so that message 1 or 2 has an object to dismiss even
				// if message 0 never came.
				ProgressDialog pd = new ProgressDialog(thisContext);

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						pd = ProgressDialog.show(thisContext, "",
								getText(R.string.loading));
						pd.setCancelable(false);
						break;
					case 1:
						pd.dismiss();
						Exception e = (Exception) msg.obj;
						e.printStackTrace();
						break;

					case 2:
						pd.dismiss();
						String response = (String) msg.obj;
						try {
							pd.dismiss();
							JSONObject jsonObject = new JSONObject(response);
							boolean status = jsonObject.optString("status")
									.equalsIgnoreCase("1") ? true : false;
							// On success the local JobseekerGalleryDataSource record is removed
							// too, and refresh rebuilds the list from offset 0.
							if (status) {

								JobseekerGalleryDataSource joSource = new JobseekerGalleryDataSource(
										getApplication());
								joSource.delete(clickedFileID);
								refresh();

							} else {
								// On failure the server's message is shown as a toast and the list
								// is left unchanged.
								String messages = jsonObject
										.optString("message");
								Toast.makeText(thisContext, messages,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						break;
					}
				}
			};
			JobseekerGallery.deleteFile(deleteHandler, clickedFileID);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.file_manager_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Menu actions are posted with a delay: 200 ms before finishing, 50 ms before opening the
		// add screen.
		Handler runActivityHandler = new Handler();
		switch (item.getItemId()) {
		case android.R.id.home:
			runActivityHandler.postDelayed(new Runnable() {
				public void run() {
					TabFileManager.this.finish();
					overridePendingTransition(R.anim.incoming_left_right,
							R.anim.outcoming_left_right);
				}
			}, 200);
			break;
		case R.id.menu_upload_file:
			runActivityHandler.postDelayed(new Runnable() {
				public void run() {
					Intent mainIntent = new Intent(TabFileManager.this,
							FileManagerAddActivity.class);
					// Cleared before launch so onActivityResult will reload the list when the add
					// screen returns RESULT_OK.
					isInitFileManager = false;
					startActivityForResult(mainIntent, AFTER_ADD_FILE);
					overridePendingTransition(R.anim.incoming_right_left,
							R.anim.outcoming_right_left);
				}
			}, 50);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; the activity finishes after 200 ms with the same
		// left-to-right slide as the home button.
		Handler runActivityHandler = new Handler();
		runActivityHandler.postDelayed(new Runnable() {
			public void run() {
				TabFileManager.this.finish();
				overridePendingTransition(R.anim.incoming_left_right,
						R.anim.outcoming_left_right);
			}
		}, 200);
	}

}
