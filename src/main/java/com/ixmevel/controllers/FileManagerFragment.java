/*
 * Lists a job seeker's gallery files page by page, caches image content on external storage, and
 * lets the user view, edit or delete each entry. onCreateView calls initFileManager, which calls
 * refresh and registers a download-complete receiver. refresh clears the stage and calls loadItem,
 * whose handler turns each JSON file into a row through createFileView. Each row is a pair of
 * layouts, a read-only view and an edit form, kept at the same index in fmViewModeLayoutList,
 * fmFormModeLayoutList and listOfId. That index is also set as the view id, so click listeners can
 * find their row. Replies come back through Handlers as what 0 for start, 1 with an Exception in
 * obj, or 2 with a response string in obj.
 */
package com.ixmevel.controllers;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixmevel.R;
import com.ixmevel.config.Appconfig;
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

public class FileManagerFragment extends SherlockFragment {
	int mStackLevel = 1;
	
	private Context thisContext;
	private LinearLayout fmLLFileStage;
	private LinearLayout fmViewModeLayout;
	private LinearLayout fmFormModeLayout;
	private ArrayList<LinearLayout> fmViewModeLayoutList;
	private ArrayList<LinearLayout> fmFormModeLayoutList;
	private LinearLayout additionalLayout;
	private LinearLayout loadFilesView;
	private ProgressDialog progressDialog;
	private ProgressDialog downloadPD;
	private LayoutInflater inflater;
	
	/**
	 * Server id of each row, at the same index as the row's two layouts; item taps read
	 * clickedFileID from here.
	 */
	private ArrayList<Integer> listOfId;
	private String titleCandidate = "";
	private String descCandidate = "";
	private String titleCurrent = "";
	private String descCurrent = "";
	/**
	 * Cache for decoded images, each stored as "<id>.jpg"; loadItem scans it to report which ids
	 * are already cached.
	 */
	private final String imageFolderPath =  Environment.getExternalStorageDirectory()
			+ "/Android/data/com.ixmevel/file_manager/";
	private final File imageFolder = new File (imageFolderPath);
	
	/**
	 * Start of the next page to request. refresh resets it to 0, loadItem advances it by limit as
	 * soon as a request is sent, and the error case moves it back.
	 */
	private int offset = 0;
	private int limit = JobseekerGallery.QUERY_LIMIT;
	/**
	 * Set on each row tap and -1 before any tap; downloadAndSaveFile and deleteFile act only when
	 * clickedFileID is above 0.
	 */
	private int clickedIndex = -1;
	private int clickedFileID = -1; 
	/**
	 * Id of the last download enqueued by downloadAndSaveFile; the receiver ignores completions
	 * with any other id.
	 */
	private long downloadID = -1;
	private BroadcastReceiver receiver;
	/**
	 * Index the next row will get, equal to the number of rows created since initFileManager.
	 * refresh removes the views but not the list entries, so after a first page of 3 rows and a
	 * refresh, the next rows take indices 3 to 5 and the lists stay aligned.
	 */
	private int listId;
	/**
	 * Row index of the last save tap, read by updateFile's handler when the reply arrives.
	 */
	private int clickedId;
	public boolean isInitFileManager = false;
	public static final int AFTER_ADD_FILE = 34;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.file_manager, container, false);
        thisContext = this.getActivity();
        // thisContext must be set first, because initFileManager builds the inflater and the
        // download dialog from it.
        this.initFileManager(v);
        return v;
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerReceiver in initDownloadSaveFile, which runs once per onCreateView,
		// so each view registers one receiver and unregisters it here.
		getActivity().unregisterReceiver(receiver);
	}
	
	private void initFileManager(View v) {
		this.fmLLFileStage = (LinearLayout) v.findViewById(R.id.fm_ll_file_stage);
		this.inflater = (LayoutInflater) thisContext.getApplicationContext()
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fmViewModeLayoutList = new ArrayList<LinearLayout>();
		this.fmFormModeLayoutList = new ArrayList<LinearLayout>();
		this.listOfId = new ArrayList<Integer>();
		
		this.listId = 0;
		this.isInitFileManager = true;
		// The three lists and listId above must exist first, since the load reply appends to them
		// and indexes by listId.
		this.refresh();
		
		// One dialog shared by every download: the delayed enqueue shows it and the receiver
		// dismisses it.
		this.downloadPD = new ProgressDialog(thisContext);
		this.initDownloadSaveFile();
	}
	
	/**
	 * Both layouts of a row always stay in the stage; switching modes only swaps which one is
	 * visible. id is a row index.
	 */
	private void goToViewMode(int id) {
		this.fmFormModeLayoutList.get(id).setVisibility(View.GONE);
    	this.fmViewModeLayoutList.get(id).setVisibility(View.VISIBLE);
	}
	
	private void goToFormMode(int id) {
		this.fmViewModeLayoutList.get(id).setVisibility(View.GONE);
		this.fmFormModeLayoutList.get(id).setVisibility(View.VISIBLE);
	}
	
	private void goToLoadingMode() {
		// Removes every child, including old rows, the load-more row and any warning, so the
		// spinner becomes the only child.
		this.destroyItemList();
		this.additionalLayout = (LinearLayout) this.inflater.inflate(R.layout.progress_bar_layout, null);
		this.fmLLFileStage.addView(additionalLayout);
	}
	
	private void exitAdditionalMode () {
		// Removes the spinner or the no-item warning, whichever additionalLayout last held; when
		// that view is no longer a child, ViewGroup.removeView leaves the stage unchanged.
		this.fmLLFileStage.removeView(this.additionalLayout);
	}
	
	private void goToNoItemMode() {
		this.additionalLayout = (LinearLayout) this.inflater.inflate(R.layout.no_item_found_warning_layout, null);
		this.fmLLFileStage.addView(additionalLayout);
	}
	
	private void addLoadFilesNotif() {
		// Appended at the bottom of the stage. Child 0 is the idle prompt and child 1 the busy
		// state; a tap swaps them and asks for the next page, and the error case swaps them back.
		this.loadFilesView = (LinearLayout) this.inflater.inflate(R.layout.loading_item_bottom, null);
		this.fmLLFileStage.addView(this.loadFilesView);
		this.loadFilesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadFilesView.getChildAt(0).setVisibility(View.GONE);
				loadFilesView.getChildAt(1).setVisibility(View.VISIBLE);
				loadItem();
			}
		});
	}
	
	private void removeLoadFilesNotif() {
		// Called before a page's rows are added, so a new load-more row can be appended after
		// them.
		this.fmLLFileStage.removeView(this.loadFilesView);
	}
	
	public void refresh() {
		this.goToLoadingMode();
		// Reset before loadItem, which requests from offset and then advances it.
		this.offset = 0;
		this.loadItem();
	}
	
	private void createFileView(JobseekerGallery file) {
		// The view layout and the form layout both get id listId; the form starts hidden.
		this.fmViewModeLayout = (LinearLayout) this.inflater.inflate(R.layout.file_manager_view, null);
		this.fmViewModeLayout.setId(this.listId);
		this.fmLLFileStage.addView(this.fmViewModeLayout);
		
        this.fmFormModeLayout = (LinearLayout) this.inflater.inflate(R.layout.file_manager_form, null);
        this.fmFormModeLayout.setId(this.listId);
        this.fmLLFileStage.addView(this.fmFormModeLayout);
        this.fmFormModeLayout.setVisibility(View.GONE);
        
        // The three adds keep the lists aligned, so get(listId) below finds this row's views and
        // listOfId holds its server id.
        this.fmViewModeLayoutList.add(this.fmViewModeLayout);
        this.fmFormModeLayoutList.add(this.fmFormModeLayout);
        this.listOfId.add(file.id);
        
        // contentType 0 is an image; any other value shows the PDF icon.
        if (file.contentType == 0) {
	        // A non-empty stringFile is Base64 image data written to "<id>.jpg". An empty one
	        // writes nothing, and whatever cached file has that name is shown.
	        if (!file.stringFile.equalsIgnoreCase("")) {
				// Get the Base64 based image data
				byte[] imageAsBytes;
				try {
					imageAsBytes = com.ixmevel.helpers.Base64.decode(file.stringFile.getBytes());
					if (!imageFolder.exists()) {
						imageFolder.mkdirs();
					}
					
					File filePath = new File(this.imageFolderPath + file.id + ".jpg");
					
					FileOutputStream os = new FileOutputStream(filePath, true);
				    os.write(imageAsBytes);
					os.flush();
					os.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	        }
	        
	        // Set the image
	        this.setImageFromPath(this.imageFolderPath + file.id + ".jpg");
        } else {
        	this.setImageFromResource(R.drawable.pdf_icon);
        }
		
		((TextView) ((LinearLayout) ((LinearLayout) this.fmViewModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(0))
				.setText(file.title);
        
        ((TextView) ((LinearLayout) ((LinearLayout) this.fmViewModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(1))
				.setText(file.description);
        
        ((EditText) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(0))
				.setText(file.title);
        
        ((EditText) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(1))
				.setText(file.description);
        
        // The listener sits on the inner content, so its parent is fmViewModeLayout, whose id is
        // the row index.
        this.fmViewModeLayoutList.get(listId).getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen action is found by comparing labels, so these three strings must
				// differ.
				CharSequence[] items = {getString(R.string.view),getString(R.string.edit),getString(R.string.delete_plain)};
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(thisContext);
				dialogBuilder.setTitle(getString(R.string.file_actions));
				
				// remember which item was clicked
				clickedIndex = ((View) v.getParent()).getId();
				clickedFileID = listOfId.get(clickedIndex);
				
				dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						if (items[index].equals(getString(R.string.view))) {
							downloadAndSaveFile(clickedFileID);
						} else if (items[index].equals(getString(R.string.edit))) {
							goToFormMode(clickedIndex);
						} else if (items[index].equals(getString(R.string.delete_plain))) {
							showDeleteAlert();
						}
					}
				});
				dialogBuilder.setCancelable(true);
				dialogBuilder.create().show();
			}
		});

        ((LinearLayout) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(2)).getChildAt(0).setId(this.listId);
        ((LinearLayout) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(2)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the form texts into titleCandidate and descCandidate, remembers the row
				// for the reply, then sends the server id with the new texts.
				getCandidateTitle(view.getId());
				clickedId = view.getId();
				updateFile(Integer.toString(listOfId.get(view.getId())), titleCandidate, descCandidate);
			}
		});
        
        ((LinearLayout) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(2)).getChildAt(1).setId(this.listId);
        ((LinearLayout) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(2)).getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Returns to view mode without resetting the form, so the typed text stays in the
				// fields.
				goToViewMode(view.getId());
			}
		});
		
		// Incremented last so every get(listId) in this method and in setImageFromPath or
		// setImageFromResource refers to this row.
		this.listId++;
	}
	
	/**
	 * BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves both
	 * ImageViews without an image rather than throwing.
	 */
	private void setImageFromPath(String pathName) {
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeFile(pathName);
			((ImageView) ((LinearLayout) this.fmViewModeLayoutList.get(this.listId).getChildAt(0))
					.getChildAt(0))
					.setImageBitmap(bmp);
			((ImageView) ((LinearLayout) this.fmFormModeLayoutList.get(this.listId).getChildAt(0))
					.getChildAt(0))
					.setImageBitmap(bmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the same drawable on the ImageView of both layouts of the row at listId.
	 */
	private void setImageFromResource(int resoure) {
		try {			
			((ImageView) ((LinearLayout) this.fmViewModeLayoutList.get(this.listId).getChildAt(0))
					.getChildAt(0))
					.setImageResource(resoure);
			((ImageView) ((LinearLayout) this.fmFormModeLayoutList.get(this.listId).getChildAt(0))
					.getChildAt(0))
					.setImageResource(resoure);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the form's two EditTexts for updateFile; the parameter shadows the listId field.
	 */
	private void getCandidateTitle(int listId) {
		this.titleCandidate = ((EditText) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(0)).getText().toString();
		this.descCandidate = ((EditText) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(1)).getText().toString();
	}
	
	/**
	 * The view-mode reads come last, so titleCurrent and descCurrent end up holding the texts
	 * shown in view mode, the last values the server accepted.
	 */
	private void getCurrentTitle(int listId) {
		this.titleCurrent = ((EditText) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
					.getChildAt(1)).getChildAt(0)).getText().toString();
		this.descCurrent = ((EditText) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(1)).getText().toString();
		
		// take the values shown in view mode
		this.titleCurrent = ((TextView) ((LinearLayout) ((LinearLayout) this.fmViewModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(0)).getText().toString();
		this.descCurrent = ((TextView) ((LinearLayout) ((LinearLayout) this.fmViewModeLayoutList.get(listId).getChildAt(0))
				.getChildAt(1)).getChildAt(1)).getText().toString();
	}
	
	/**
	 * Writes the same title and description into all four widgets so view and form agree.
	 */
	private void uptdateItem(int listId, String newTitle, String newDesc) {
		((TextView) ((LinearLayout) ((LinearLayout) this.fmViewModeLayoutList.get(listId).getChildAt(0))
			.getChildAt(1)).getChildAt(0))
			.setText(newTitle);
		
		((TextView) ((LinearLayout) ((LinearLayout) this.fmViewModeLayoutList.get(listId).getChildAt(0))
			.getChildAt(1)).getChildAt(1))
			.setText(newDesc);
		
		((EditText) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
			.getChildAt(1)).getChildAt(0))
			.setText(newTitle);
		
		((EditText) ((LinearLayout) ((LinearLayout) this.fmFormModeLayoutList.get(listId).getChildAt(0))
			.getChildAt(1)).getChildAt(1))
			.setText(newDesc);
	}
	
	private void destroyItemList() {
		if (this.fmLLFileStage.getChildCount() > 0) {
			this.fmLLFileStage.removeAllViews();
		}
	}
	
	public void loadItem(){
		/*
		 *	HANDLER - START
		 *	This handler section involve with handler message
		 */
		Handler fileManagerHandler = new Handler() {
			
			@Override
			public void handleMessage(Message message) {
            	switch (message.what) {
                case 0:
                	Log.i("FILE MANAGER Start", "Start");
                	break;
                case 1:
                	Log.i("FILE MANAGER Error", "Error");
                	
                	try {
                		exitAdditionalMode();
                	} catch (Exception e) {
	                    e.printStackTrace();
	                }
                	
                	Exception e = (Exception)message.obj;
                    e.printStackTrace();
                	// The load-more row asks for the same page again.
                	offset -= limit;
                	// loadFilesView is null until a first load-more row exists. For example, if
                	// limit were 10, a failed second page would have left offset at 20, and the
                	// line above sets it back to 10 before the prompt is shown again.
                	if (loadFilesView != null) {
                		loadFilesView.getChildAt(0).setVisibility(View.VISIBLE);
                		loadFilesView.getChildAt(1).setVisibility(View.GONE);
                	}
                	
                	break;
                case 2:
                	String response = (String) message.obj;
                	
                	Log.i("FILE MANAGER response", response);
                	
                	try {
                		JSONObject dataJSONObj = new JSONObject(response);
                		
                		// The server returns the total as a string under "all files count"; a
                		// missing or non-numeric one is a JSONException, caught below.
                		int sumAllFiles = dataJSONObj.getInt("all files count");
                		
                		// Clears the spinner and the previous load-more row before this page's
                		// rows are appended.
                		exitAdditionalMode();
	                	removeLoadFilesNotif();
                		
                		if (sumAllFiles > 0) {
	                		// optString gives "" when "files" is missing, and new JSONArray("")
	                		// throws a JSONException, which is caught below.
	                		JSONArray fileManagerJSONArray = new JSONArray(dataJSONObj.optString("files"));
	                		JobseekerGalleryDataSource dataSource = new JobseekerGalleryDataSource(getActivity()
	                				.getApplicationContext());
						
	                		// Each file is stored in the local database and rendered;
	                		// downloadAndSaveFile and the receiver later look it up there by id.
	                		for (int i=0; i<fileManagerJSONArray.length(); i++) {
	                			JobseekerGallery file = new JobseekerGallery(fileManagerJSONArray.getJSONObject(i));
								dataSource.insertGallery(file);
	                			createFileView(file);
	                		}
	                		
	                		// offset already points past this page. If limit were 10 and the total
	                		// 25, offset is 10 after the first page, so the row appears; after the
	                		// third page offset is 30, so none is added.
	                		if (offset < sumAllFiles) {
	                			addLoadFilesNotif();
	                		}
                		} else {
                			// additionalLayout now holds the warning, so the next
                			// exitAdditionalMode removes it.
                			goToNoItemMode();
                		}
                	} catch (JSONException e1) {
                		e1.printStackTrace();
                	}
                	break;
            	}
            }
			
		};
		/*
		 *	HANDLER - END
		 */
		
		if (!this.imageFolder.exists()) {
    		this.imageFolder.mkdirs();
		}
		
		// listFiles returns null if the folder is not a directory or cannot be read; the loop then
		// throws a NullPointerException, which is caught, leaving the list empty.
		File[] listOfImages = this.imageFolder.listFiles();
		
		ArrayList<String> availableImages = new ArrayList<String>();
		
		try {			
			for (File file : listOfImages) {
			    if (file.isFile()) {
			        String fileName = file.getName();
			        // Takes the text after the last dot. For "12.JPG" the extension is "JPG", so
			        // "12" is added.
			        String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
			       
			        if (fileExt.equalsIgnoreCase("JPEG") || fileExt.equalsIgnoreCase("JPG")) {
			        	availableImages.add(fileName.substring(0, fileName.lastIndexOf(".")));
			        }
			    }
			}
		} catch (NullPointerException e) { }
		
		// Sends the cached ids with the page bounds; fileManagerHandler receives the result.
		JobseekerGallery.getFileList(fileManagerHandler, availableImages, this.offset, this.limit);
		// Advanced right after sending, not after the reply, which is why the error case subtracts
		// limit.
		this.offset += this.limit; // offset increment for next getFilelist call
	}
	
	private void updateFile(String id, String newTitle, String newDesc) {
		/*
		 *	HANDLER - START
		 *	This handler section involve with handler message
		 */
		Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
            	switch (message.what) {
                case 0:
                	// Cases 1 and 2 dismiss the dialog created here, so they rely on the start
                	// message arriving first.
                	progressDialog = ProgressDialog.show(thisContext, null, "Loading...");

                	Log.i("FILE MANAGER - UPDATE", "Start");
                	break;
                case 1:
                	progressDialog.dismiss();
                	Log.i("FILE MANAGER - UPDATE", "Error");
                	Exception e = (Exception)message.obj;
                    e.printStackTrace();
                	break;
                case 2:
                	String response = (String) message.obj;
                	
                	Log.i("FILE MANAGER - UPDATE", response);
                	progressDialog.dismiss();
                	try {
                		JSONObject dataJSONObj = new JSONObject(response);
                		
                		String status = dataJSONObj.optString("status");
                		String title = dataJSONObj.optString("title");
                		String desc = dataJSONObj.optString("desc");
                		
                		Log.i("status", status);
                		
                		// On status "1" the server's title and description go into the row and the
                		// form closes. Otherwise the fields are reset from the view-mode texts and
                		// the form stays open.
                		if (status.equalsIgnoreCase("1")) {
                			uptdateItem(clickedId, title, desc);
	                		goToViewMode(clickedId);
                		} else {
                			getCurrentTitle(clickedId);
                			uptdateItem(clickedId, titleCurrent, descCurrent);
                		}
                	} catch (JSONException e1) {
                		e1.printStackTrace();
                	}
                	
                	Log.i("AnnouncementListFragment", "Call loader");
                	break;
            	}
            }
		};
		/*
		 *	HANDLER - END
		 */
        
        JobseekerGallery jobseekerGallery = new JobseekerGallery();
        // id is the server id, taken from listOfId by the save listener.
        jobseekerGallery.updateFile(updateHandler, id, newTitle, newDesc);
	}
	
	private void showDeleteAlert() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(thisContext);
		
		dialogBuilder.setTitle(getString(R.string.delete_file));
		dialogBuilder.setMessage(getString(R.string.prompt_delete_file));
		
		// Only the positive button deletes; deleteFile uses clickedFileID from the last row tap.
		dialogBuilder.setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	deleteFile();
		    }});
		
		dialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}});
		
		dialogBuilder.setCancelable(true);
		
		dialogBuilder.create().show();
	}
	
	/**
	 * This BroadcastReceiver is listening the event when download completed. 
	 * It looks up the jobseekergallery data of the clicked file to build
	 * the downloaded file name.
	 */
	private void initDownloadSaveFile () {
		receiver = new BroadcastReceiver() {
	         @Override
	         public void onReceive(Context context, Intent intent) {
	        	// Other downloads, such as a Career Day ticket, are not this screen's.
	        	if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadID) {
	        		return;
	        	}
	        	// Looks up the same local record to rebuild the file name used when the download
	        	// was enqueued.
	        	JobseekerGallery jobseekerGallery = new JobseekerGalleryDataSource(getActivity()
						.getApplicationContext())
						.getByID(clickedFileID);
	 			
	 			// Same "<AUTH_USER_ID>-<id>.<ext>" name as in downloadAndSaveFile, so the
	 			// existence check finds the downloaded file.
	 			String fileName = Appconfig.AUTH_USER_ID + "-" + clickedFileID + "." +
	 					((jobseekerGallery.contentType == 0) ? "jpg" : "pdf");
	 			
	             String action = intent.getAction();
	             // The filter already limits broadcasts to this action; this check repeats it.
	             if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
	                 
	                 downloadPD.dismiss();
	                 
	                 // when download completed view the downloaded file
	                 File file = new File(Appconfig.FILE_MANAGER_PATH_VISIBLE + fileName);
	                 if (file.exists()) {
	            	 	Intent openFileIntent = new Intent();
	                    openFileIntent.setAction(android.content.Intent.ACTION_VIEW);
	                    
	                    String extension = (jobseekerGallery.contentType == 0) ? "image/*" : "application/pdf";
	                    openFileIntent.setDataAndType(Uri.fromFile(file), extension);
	                    startActivity(openFileIntent);
	                 } else {
	                	 // show couldn't open the file
	                	 Toast.makeText(getActivity().getApplicationContext(),
	                			 getString(R.string.couldnt_open_the_file),
	                			 Toast.LENGTH_LONG)
	                			 .show();
	                 }
	             }
	         }
	     };
	     
	     // register the broadcast when download completed
	     getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	/**
	 * This function called when user clicking on "view" in file action.
	 */
	private void downloadAndSaveFile (int clickedFileID) {
		// Ids of 0 or below, including the initial -1, do nothing.
		if (clickedFileID > 0) {
			JobseekerGallery jobseekerGallery = new JobseekerGalleryDataSource(getActivity()
					.getApplicationContext())
					.getByID(clickedFileID);
			 
			// A missing database row gives a name here and is caught by the null checks below.
			String fileName = Appconfig.AUTH_USER_ID + "-" + clickedFileID + "." +
						((jobseekerGallery != null && jobseekerGallery.contentType == 0) ? "jpg" : "pdf");
			 
			File file = new File(Appconfig.FILE_MANAGER_PATH_VISIBLE + fileName);
			// A file already on disk is opened directly without downloading.
			if (!file.exists()) {
				if (jobseekerGallery != null) {
					DownloadManager mManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
					
					downloadPD.setMessage(getString(R.string.downloading));
					
					// The URL carries the file id and, as the access_token query parameter, the
					// API key from Appconfig.
					final String url = "https://jobportal.example/api2/file_manager/get_file/" + clickedFileID + "/" + "?access_token=" + Appconfig.AUTH_API_KEY;
      		    	// Runs after 50 ms on the current thread's looper; it shows the progress
      		    	// dialog and enqueues the download.
      		    	new android.os.Handler().postDelayed(
      		    	    new Runnable() {
      		    	        public void run() {
      		    	        	downloadPD.show();
      		    	        	
      		    	        	Uri.parse(url);
                        		
                        		DownloadManager.Request mRqRequest = new DownloadManager.Request(
                        				Uri.parse(url));
                        		// Hides the system notification, so downloadPD is the only
                        		// progress the user sees.
                        		mRqRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                        		
                        		File f = new File(Appconfig.FILE_MANAGER_PATH_VISIBLE);
                        		if (!f.exists()) {
                        			f.mkdirs();
                        		}
                        		
                        		// The file name matches the one checked above, so a finished
                        		// download is opened directly next time.
                        		mRqRequest.setDestinationInExternalPublicDir("ITBCareerCenter/FileManager", fileName);
                        		
                        		// enqueue returns the id that the receiver compares against.
                        		downloadID = mManager.enqueue(mRqRequest);
      		    	        }
      		    	    },
      		    	50);
				}
			} else {
		 	 	// if exist
		 	 	if (jobseekerGallery != null) {
		 	 		Intent openFileIntent = new Intent();
                    openFileIntent.setAction(android.content.Intent.ACTION_VIEW);
                    
                    String extension = (jobseekerGallery.contentType == 0) ? "image/*" : "application/pdf";
                    openFileIntent.setDataAndType(Uri.fromFile(file), extension);
                    startActivity(openFileIntent);
		 	 	}
			}
		}
	}
	
	private void deleteFile() {
		if (clickedFileID > 0) {
	    	Handler deleteHandler = new Handler() {
	    		// Starts as an unshown dialog, so dismiss in cases 1 and 2 has an object even
	    		// before the start message replaces it.
	    		ProgressDialog pd = new ProgressDialog(thisContext);
	    		
			    @Override
				public void handleMessage(Message message) {
			        switch (message.what) {
			            case 0:
			            	pd = ProgressDialog.show(thisContext, "", getText(R.string.loading));
			                pd.setCancelable(false);
			            	
			            	Log.i("FILE DELETE", "Start");
			            	break;
			            case 1:
			            	pd.dismiss();
			            	
			                Exception e = (Exception) message.obj;
			                e.printStackTrace();
			                
			            	break;
			            case 2:
			            	pd.dismiss();
			            	
			            	String response = (String) message.obj;
			                
			                Log.i("FILE DELETE response", response);
			
			                try {
			                	pd.dismiss();
			                	
			                	JSONObject jsonObject = new JSONObject(response);
			                    String status = jsonObject.optString("status");
			                    
			                    Log.i("FILE DELETE status", status);
			                    
			                    // On status "1" the local record is deleted and refresh reloads
			                    // from offset 0. Any other status shows the server's message.
			                    if (status.equalsIgnoreCase("1")) {
			                    	JobseekerGalleryDataSource joSource = new JobseekerGalleryDataSource(getActivity()
									.getApplication());
								
					        		joSource.delete(clickedFileID);
					        		
					        		refresh();
			                    } else {
			                    	String messages = jsonObject.optString("message");
			                    	
			                        Toast.makeText(thisContext, 
			                        		messages, Toast.LENGTH_SHORT).show();
			                    }
			                } catch (Exception ex) {
			                	ex.printStackTrace();
			                }
			            break;
			        }
			    }
			};
		    
		    // Deletes the file with the id from the last row tap; the reply arrives in
		    // deleteHandler.
		    JobseekerGallery.deleteFile(deleteHandler, clickedFileID);
		}
	}
}
