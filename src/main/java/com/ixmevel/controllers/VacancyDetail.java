/*
 * Shows one job vacancy of one company, both picked by ids passed in the intent extras, and lets a
 * logged-in user apply to it with a chosen cover letter and attached files. onCreate loads the
 * employer and the vacancy from local data sources; if the vacancy is not stored locally, it is
 * fetched through a Handler callback and stored, and only then does initVacancyDetail run to fill
 * the views, load cover letters and gallery files, and wire the buttons. The chosen cover letter
 * index and two parallel boolean arrays of attachment choices are shared by the dialog listeners
 * and initSendToServer. Applying runs onClick, then applyVacancy, then initSendToServer; a
 * logged-out user is sent to LoginActivity instead, and this screen restarts after a successful
 * login.
 */
package com.ixmevel.controllers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.config.Appconfig;
import com.ixmevel.datasources.CVCoverLetterDataSource;
import com.ixmevel.datasources.EmployersDataSource;
import com.ixmevel.datasources.JobseekerGalleryDataSource;
import com.ixmevel.datasources.VacanciesDataSource;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.helpers.MemoryCache;
import com.ixmevel.models.CVCoverLetter;
import com.ixmevel.models.Employer;
import com.ixmevel.models.JobseekerGallery;
import com.ixmevel.models.User;
import com.ixmevel.models.Vacancy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener of the apply button only, which initButtonHandler registers with
 * setOnClickListener(this).
 */
public class VacancyDetail extends SherlockActivity implements View.OnClickListener{
	protected EmployersDataSource employersDataSource;
	protected VacanciesDataSource vacanciesDataSource;
	protected Employer employer;				//lokal copy
	protected Vacancy vacancy;				//lokal copy
	protected int companyID;				//hasil dari intent
	protected int vacancyID;				//hasil dari intent
	protected ProgressDialog pd;
	protected ProgressBar onLoadPhotoPB;

	private ActionBar actionBar;
	protected TextView companyName;
	protected TextView vacancyTitle;
	protected TextView deadline;
	protected TextView location;	
	private TextView quota;
	private TextView totalApplicant;

	protected WebView responsibilityWebView;
	protected WebView requirementWebView;
	protected Button applyVacancybutton;
	private Button coverLetterButton,attachmentButton;

	private ArrayList<String> listOfImagePath;
	private ArrayList<String> listOfPDFPath;

	//cover letter & files
	private ArrayList<CVCoverLetter> coverLetters;

	private ArrayList<JobseekerGallery> files;
	/**
	 * mSelectedAttachment holds the ticks shown in the attachment dialog, while
	 * checkedAttachmentsConfirmed keeps the ticks last confirmed with OK; both are sized to files
	 * in initAttachment and indexed in step with it.
	 */
	private boolean[] mSelectedAttachment;
	private boolean[] checkedAttachmentsConfirmed;

	protected WebView otherInfoWebView;
	protected ImageView companyLogo;


	private LinearLayout attachmentVacancyDetailArea;
	private LinearLayout applyVacancyDetailArea;

	protected int DEFAULT_WEB_FONT_SIZE = 15;
	protected String responsibilityString;
	protected String requirementString;
	protected String otherInfoString;

	//internship information
	protected int isInternship = -1;
	protected boolean isLogin = true;

	/**
	 * Index into coverLetters used by initSendToServer; it stays 0 until a letter is picked, but
	 * onClick refuses to apply while the button still reads "Select Cover Letter".
	 */
	private int coverLetterNo=0;

	MemoryCache memoryCache = new MemoryCache();
	/**
	 * Request code for the login screen; onActivityResult matches on it to reopen this vacancy
	 * after login.
	 */
	private int LOGIN_ACTIVITY = 238;

	/**
	 * Read from the optional "need_to_refresh" extra and false when it is absent.
	 */
	private boolean needToRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//menyesuaikan dengan halaman
		setContentView(R.layout.activity_detail_vacancy);
		isInternship = (isInternship==-1)?0:1;		//0=false, 1=true

		//atur ActionBar
		actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);

		//atur padding logo pojok kiri atas
		ImageView view = (ImageView)findViewById(android.R.id.home);
		// Adds 12 px of padding left and right of the home icon; top and bottom stay 0.
		view.setPadding(12, 0, 12, 0);

		//menambil ID perusahaan yang info detailnya akan ditampilkan
		companyID = getIntent().getExtras().getInt("company_id");
		employersDataSource= new EmployersDataSource(getApplicationContext());
		// The employer must already be stored locally, since its name is read straight away.
		employer = employersDataSource.get(companyID);
		actionBar.setTitle(employer.employerName);

		//atur tampilan logo	
		companyLogo = (ImageView)findViewById(R.id.detail_company_logo);
		setUpCompanyLogo();

		companyName = (TextView)findViewById(R.id.detail_company_name);
		companyName.setText(employer.employerName);
		
		Bundle bundle = getIntent().getExtras();
        if (bundle != null){
        	needToRefresh = bundle.getBoolean("need_to_refresh",false); 
        }

		//setelah perusahaan ditampilkan, sekarang giliran vacancy-nya.
		vacancyID = getIntent().getExtras().getInt("selected_id");
		vacanciesDataSource = new VacanciesDataSource(this);
		vacancy = vacanciesDataSource.get(vacancyID);
		// A null result means the vacancy is not cached yet, so it is fetched from the server and
		// the views are filled only once the reply arrives.
		if(vacancy==null){
			// Runs on the main thread; what 1 carries an Exception in obj, what 2 carries the
			// response body as a String.
			Handler getVacancyHandler = new Handler(){
				public void handleMessage(Message message){
					switch(message.what){
					case 1:
						Exception e = (Exception)message.obj;
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),getString(R.string.msg_connection_failed),Toast.LENGTH_LONG).show();
						break;
					case 2:
						String response = (String)message.obj;
						try {
							JSONObject dataJSONObj = new JSONObject(response);
							int status = dataJSONObj.optInt("status");
							// Status 1 means an accepted request; any other status logs the user
							// out and opens LoginActivity. Within status 1, a count other than
							// exactly 1 is taken as the vacancy no longer existing.
							if(status==1){
								int count = dataJSONObj.optInt("count");
								if(count!=1){
									new AlertDialog.Builder(VacancyDetail.this, AlertDialog.THEME_HOLO_LIGHT)
									.setIconAttribute(android.R.attr.alertDialogIcon)
									.setTitle("The job vacancy is no longer existing")
									.setPositiveButton("Back", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Waits 200 ms before finishing with the slide-out
											// animation, the same pattern used by the up button
											// and the back key.
											new Handler().postDelayed(new Runnable() {
												public void run() {										
													finish();
													overridePendingTransition(R.anim.incoming_left_right, R.anim.outcoming_left_right);
												}
											}, 200);
										}
									}).create().show();
								}
								else{
									vacancy = new Vacancy(dataJSONObj.optJSONObject("vacancy"));
									// Stores the fetched vacancy so the next visit finds it
									// locally and skips the network call.
									vacanciesDataSource.insert(vacancy);
									initVacancyDetail();
								}
							}
							else{
								Log.i("aing4", "aing");
								User.logout(getApplicationContext());
								final Intent loginPage = new Intent(getBaseContext(), LoginActivity.class);						
								startActivity(loginPage);
								finish();
							}
						} catch (JSONException ex) {
							Toast.makeText(getApplicationContext(),getString(R.string.msg_parse_failed),Toast.LENGTH_LONG).show();
							ex.printStackTrace();
						}
					}
				}
			};
			Vacancy.get(getVacancyHandler, this.vacancyID);
		}
		else{
			initVacancyDetail();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every option item, including home-as-up, closes the screen after 200 ms; false is
		// returned so the item is not treated as consumed.
		new Handler().postDelayed(new Runnable() {
			public void run() {										
				finish();
				overridePendingTransition(R.anim.incoming_left_right, R.anim.outcoming_left_right);				
			}
		}, 200);
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	protected void initVacancyDetail(){		
		//instansiasi
		actionBar.setTitle(vacancy.jobPosition);
		onLoadPhotoPB = (ProgressBar)findViewById(R.id.onLoadLogoPB);

		vacancyTitle = (TextView)findViewById(R.id.detail_vacancy_name);
		deadline = (TextView)findViewById(R.id.detail_tv_deadline);
		location = (TextView)findViewById(R.id.detail_tv_location);
		coverLetterButton = (Button)findViewById(R.id.cover_letter_button);
		attachmentButton = (Button)findViewById(R.id.attachment_button);
		attachmentButton.setText("0 "+getString(R.string.prompt_attachment_files));
		applyVacancybutton = (Button)findViewById(R.id.apply_vacancy_button);
		responsibilityWebView = (WebView)findViewById(R.id.responsibility_webview);
		requirementWebView = (WebView)findViewById(R.id.requirement_webview);
		otherInfoWebView = (WebView)findViewById(R.id.other_info_webview);

		quota = (TextView)findViewById(R.id.vacancy_qouta);
		totalApplicant = (TextView)findViewById(R.id.vacancy_applicant);

		listOfImagePath = new ArrayList<String>();
		listOfPDFPath = new ArrayList<String>();

		User user = new User();
		// The fresh User is replaced at once; a null result means nobody is logged in, so the
		// apply button becomes LOGIN, attachments are hidden, and isLogin routes the next click to
		// the login screen.
		user = User.getLoggedInUser(this.getApplicationContext());
		if(user==null){
			Log.i("isUser", "NULL");
			isLogin= false;
			applyVacancybutton.setText("LOGIN");
			hideAttachmentArea();
		}
		vacancyTitle.setText(vacancy.jobPosition);


		// expiryDate is parsed as a MySQL timestamp and then reformatted for display.
		Date DeadlineTemp = DateUtil.parseFromMysqlTimestamp(vacancy.expiryDate);
		deadline.setText(DateUtil.parseToReadableDate(DeadlineTemp));

		// A null field, the literal text "null" in any case, or an empty string all count as
		// missing and show "-"; for example, a jobLocation of "NULL" displays "-". The three HTML
		// fields below follow the same rule.
		location.setText((vacancy.jobLocation!=null &&
				!vacancy.jobLocation.equalsIgnoreCase("null") && 
				!vacancy.jobLocation.equalsIgnoreCase("")
				)?vacancy.jobLocation:"-");

		responsibilityString = (vacancy.jobResponsibilities!=null &&
				!vacancy.jobResponsibilities.equalsIgnoreCase("null") && 
				!vacancy.jobResponsibilities.equalsIgnoreCase("")
				)?vacancy.jobResponsibilities:"-";

		requirementString = (vacancy.jobQualifications!=null &&
				!vacancy.jobQualifications.equalsIgnoreCase("null") && 
				!vacancy.jobQualifications.equalsIgnoreCase("")
				)?vacancy.jobQualifications:"-";

		otherInfoString = (vacancy.otherInformation!=null &&
				!vacancy.otherInformation.equalsIgnoreCase("null") && 
				!vacancy.otherInformation.equalsIgnoreCase("")
				)?vacancy.otherInformation:"-";

		quota.setText(Integer.toString(vacancy.quota));
		totalApplicant.setText(""+vacancy.applicantsNum);

		// Each HTML text is rendered with a fixed base URL so relative links and images resolve
		// against the portal, and the default font size is then set to 15.
		responsibilityWebView.loadDataWithBaseURL("https://jobs-portal.example/",responsibilityString, "text/html", "utf-8", null);				
		responsibilityWebView.getSettings().setDefaultFontSize(DEFAULT_WEB_FONT_SIZE);

		requirementWebView.loadDataWithBaseURL("https://jobs-portal.example/",requirementString, "text/html", "utf-8", null);				
		requirementWebView.getSettings().setDefaultFontSize(DEFAULT_WEB_FONT_SIZE);

		otherInfoWebView.loadDataWithBaseURL("https://jobs-portal.example/",otherInfoString, "text/html", "utf-8", null);				
		otherInfoWebView.getSettings().setDefaultFontSize(DEFAULT_WEB_FONT_SIZE);

		//check udah applied atau belum ( dengan mengecek extras dari intent )
		if(getIntent().getExtras()!=null){
			// getInt returns 0 when "is_applied" is absent, so only an explicit Vacancy.APPLIED
			// disables the button and hides attachments.
			if(getIntent().getExtras().getInt("is_applied")==Vacancy.APPLIED){
				applyVacancybutton.setEnabled(false);
				applyVacancybutton.setText("APPLIED");
				hideAttachmentArea();
			}
		}

		// initAttachment must fill coverLetters and files before the button listeners or
		// initSendToServer read them.
		initAttachment();
		initButtonHandler();


	}

	protected void hideAttachmentArea() {
		// The layout is looked up again on each call, so this works no matter which method ran
		// first.
		attachmentVacancyDetailArea = (LinearLayout)findViewById(R.id.attachment_vacancy_detail_area);
		attachmentVacancyDetailArea.setVisibility(View.GONE);
	}

	protected void showAttachmentArea() {
		attachmentVacancyDetailArea = (LinearLayout)findViewById(R.id.attachment_vacancy_detail_area);
		attachmentVacancyDetailArea.setVisibility(View.VISIBLE);
	}

	protected void hideApplyArea(){
		applyVacancyDetailArea = (LinearLayout)findViewById(R.id.apply_vacancy_detail_area);
		applyVacancyDetailArea.setVisibility(View.GONE);
	}
	protected void initAttachment(){
		// Cover letters and gallery files both come from local storage; the empty list assigned
		// first is replaced right away.
		coverLetters = new CVCoverLetterDataSource(getApplicationContext()).getAllCoverLetters();
		files = new ArrayList<JobseekerGallery>();
		files = new JobseekerGalleryDataSource(getApplicationContext()).getAllGalleries();

		// New boolean arrays start all false, so no file is ticked at first; the explicit fill
		// below repeats that default for the confirmed copy.
		mSelectedAttachment = new boolean[files.size()];
		checkedAttachmentsConfirmed = new boolean[files.size()];
		setDefaultArrayBooleanValue(checkedAttachmentsConfirmed,false);			//default is false
	}

	protected void initButtonHandler(){
		coverLetterButton.setOnClickListener(new View.OnClickListener() {
			String[] listOfCL;
			@Override
			public void onClick(View v) {
				// Builds the title list on each click, so it reflects coverLetters as loaded;
				// picking an item stores its index and shows its title on the button, which
				// onClick checks later.
				if(!coverLetters.isEmpty()){
					listOfCL = new String[coverLetters.size()];
					for (int i = 0 ; i < coverLetters.size() ; ++i){
						listOfCL[i] = coverLetters.get(i).title;
					}

					AlertDialog.Builder attachmentBuilder = new AlertDialog.Builder(VacancyDetail.this);
					attachmentBuilder.setTitle("Cover letter");
					attachmentBuilder.setItems(listOfCL, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							coverLetterNo = which;
							coverLetterButton.setText(listOfCL[which]);
						}
					});
					AlertDialog attachmentAlert = attachmentBuilder.create();
					attachmentAlert.show();
				}
				else{
					Toast.makeText(VacancyDetail.this, "You have to create cover letter first", Toast.LENGTH_SHORT).show();
				}
			}
		});
		attachmentButton.setOnClickListener(new View.OnClickListener() {

			String[] listOfFiles;


			@Override
			public void onClick(View v) {
				// With no gallery files, the click does nothing.
				if(!files.isEmpty()){
					listOfFiles = new String[files.size()];
					for(int i = 0 ; i < files.size() ; ++i){
						listOfFiles[i] =files.get(i).title;
					}

					AlertDialog.Builder attachmentBuilder = new AlertDialog.Builder(VacancyDetail.this);

					attachmentBuilder.setTitle("Attachment");

					// Android's multi-choice dialog updates the passed mSelectedAttachment array
					// in place as items are toggled, so the toggle listener needs no body.
					attachmentBuilder.setMultiChoiceItems(listOfFiles, mSelectedAttachment, new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which,boolean isChecked)	{

						}
					}).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							// OK copies the pending ticks into the confirmed array and counts
							// them; for example, 2 of 3 ticked gives "2 " plus the prompt plus
							// "s", while 1 or 0 gets no "s".
							int totalAttachment = 0;
							for(int i = 0 ; i < mSelectedAttachment.length ; ++i){
								checkedAttachmentsConfirmed[i] = mSelectedAttachment[i];
								if (checkedAttachmentsConfirmed[i] == true){
									++totalAttachment;
								}
							}
							String attachmentButtonText = getString(R.string.prompt_attachment_files);
							if (totalAttachment > 1)
								attachmentButtonText = attachmentButtonText + "s";
							attachmentButton.setText(Integer.toString(totalAttachment)
									+ " " +
									attachmentButtonText);
						}               
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel restores the pending ticks from the confirmed copy, so
							// reopening the dialog shows the last confirmed choice; dismissing
							// with back runs neither button handler.
							for(int i = 0 ; i < checkedAttachmentsConfirmed.length ; ++i){
								mSelectedAttachment[i] = checkedAttachmentsConfirmed[i];
							}
						}
					});
					AlertDialog attachmentAlert = attachmentBuilder.create();				                   
					attachmentAlert.show();
				}                
			}
		});
		Log.i("coverletter3", "= "+coverLetterButton.getText().toString());
		applyVacancybutton.setOnClickListener(this);
	}

	/**
	 * Sets every element to value; an empty array is left unchanged.
	 */
	private void setDefaultArrayBooleanValue(boolean[] arrayBoolean, boolean value) {
		for(int i = 0 ; i < arrayBoolean.length ; ++i){
			arrayBoolean[i] = value;
		}
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After a successful login, this screen is reopened with the same company and vacancy ids
		// so it reloads as logged in, and the global refresh flag is raised before this instance
		// closes.
		if(requestCode == LOGIN_ACTIVITY){
			Log.i("aing1", "aing");
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, getClass());
				intent.putExtra("company_id", companyID);
				intent.putExtra("selected_id", vacancyID);
				this.startActivity(intent);
				Appconfig.needToRefresh = true;
				finish();
			}
		}

		// Request code 1 returns a picked image whose file path is read from the media store;
		// request code 2 returns a document URI whose path is kept.
		if (resultCode == RESULT_OK && null != data) {
			if(requestCode==1){
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				// Only the first row of the query result is read; with no row or no path column
				// nothing is added.
				boolean hasRow = cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String imagePath = (hasRow && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (imagePath != null)
					listOfImagePath.add(imagePath);
			} else if(requestCode==2) {
				// The check is case-sensitive and looks only at the path ending, so "cv.PDF" is
				// rejected while any path ending in "pdf" is accepted.
				if(data.getData().getPath().endsWith("pdf")){
					String PDFPath = data.getData().getPath();
					listOfPDFPath.add(PDFPath);
				}
				else{
					Toast.makeText(this, "Invalid file type", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	protected void refreshButtonArea(){
		Log.i("coverletter2", "= "+coverLetterButton.getText().toString());

		@SuppressWarnings("unused")
		Handler applyHandler = new Handler(){
			public void handleMessage(Message message){
				switch(message.what){
				case 0:
					pd = ProgressDialog.show(VacancyDetail.this, "Please Wait...", "Loading...");
					break;
				case 1:					
					pd.dismiss();
					Exception e = (Exception)message.obj;
					e.printStackTrace();	
					Toast.makeText(getApplicationContext(),"Network Connection Failed: Could not connect to server. Please, try again in a moment.",Toast.LENGTH_LONG).show();
					break;
				case 2:
					try{
						// dismiss can throw IllegalArgumentException when the dialog's window is
						// already gone, and that case is ignored.
						pd.dismiss();
					}catch(IllegalArgumentException ex){
					}

					String response = (String)message.obj;

					try {
						JSONObject jsonObject = new JSONObject(response);

						if(jsonObject.optString("status").equalsIgnoreCase("1")) {
							JSONArray vacanciesJSONArray = new JSONArray(jsonObject.optString("vacancy"));
							Vacancy v = null;
							// Only the last array element is kept; an empty array leaves v null,
							// so the views are not refilled.
							for(int i =0 ; i < vacanciesJSONArray.length() ; ++i){
								v = new Vacancy(vacanciesJSONArray.getJSONObject(i));
							}
							if(v!=null){
								vacancy = v;
								initVacancyDetail();
							}

							//applied
							Intent output = new Intent();
							setResult(RESULT_OK, output);
							finish();

							Toast.makeText(getApplication().getBaseContext(), "Applied", Toast.LENGTH_LONG).show();										
						}
						else{	
							String messages = jsonObject.optString("message");
							Toast.makeText(getBaseContext(), messages, Toast.LENGTH_LONG).show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					break;
				}

			}
		};		
	}

	/**
	 * Builds the reply handler and hands it to initSendToServer; pd is created only on what 0, so
	 * cases 1 and 2 assume that message came first.
	 */
	protected void applyVacancy() {
		Log.i("coverletter2", "= "+coverLetterButton.getText().toString());

		Handler applyHandler = new Handler(){
			public void handleMessage(Message message){
				switch(message.what){
				case 0:
					pd = ProgressDialog.show(VacancyDetail.this, "Please Wait...", "Loading...");
					break;
				case 1:					
					pd.dismiss();
					Exception e = (Exception)message.obj;
					e.printStackTrace();	
					Toast.makeText(getApplicationContext(),"Network Connection Failed: Could not connect to server. Please, try again in a moment.",Toast.LENGTH_LONG).show();
					break;
				case 2:
					try{
						pd.dismiss();
					}catch(IllegalArgumentException ex){
					}

					String response = (String)message.obj;

					try {
						JSONObject jsonObject = new JSONObject(response);

						// optString turns a numeric 1 or the string "1" into the same text, so
						// both count as success; RESULT_OK then tells the caller that the user
						// applied.
						if(jsonObject.optString("status").equalsIgnoreCase("1")) { 								
							//applied
							Intent output = new Intent();
							setResult(RESULT_OK, output);
							finish();

							Toast.makeText(getApplication().getBaseContext(), "Applied", Toast.LENGTH_LONG).show();										
						}
						else{	
							String messages = jsonObject.optString("message");
							Toast.makeText(getBaseContext(), messages, Toast.LENGTH_LONG).show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					break;
				}

			}
		};
		initSendToServer(applyHandler);

	}

	protected void initSendToServer(Handler handler) {
		// Collects the ids of the confirmed files by position; for example, confirmed ticks [true,
		// false, true] send the ids of files 0 and 2.
		ArrayList<Integer> fileIdList = new ArrayList<Integer>();
		for(int i = 0 ; i < checkedAttachmentsConfirmed.length ; ++i){
			if(checkedAttachmentsConfirmed[i]){
				fileIdList.add(files.get(i).id);
			}
		}
		// coverLetters must not be empty here; the id comes from the index last picked in the
		// cover letter dialog.
		int coverLetterId = coverLetters.get(coverLetterNo).id;
		Vacancy.applyVacancy(handler,false, vacancyID, coverLetterId,fileIdList);
	}

	@Override
	public void onClick(View view) {
		Log.i("coverletter", "= "+coverLetterButton.getText().toString());
		// A logged-out user goes to LoginActivity for a result with CLEAR_TOP; onActivityResult
		// then matches LOGIN_ACTIVITY.
		if(!isLogin){
			Log.i("aing2", "aing");
			Intent intent;
			intent = new Intent(VacancyDetail.this, LoginActivity.class);
			intent.putExtra("is_from_home", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			VacancyDetail.this.startActivityForResult(intent, LOGIN_ACTIVITY);
		} else {
			Log.i("cowo2", "login");
			Log.i("aing3", "aing");
			// The compare ignores case and relies on the button still showing its initial text
			// until a cover letter is picked.
			if(!coverLetterButton.getText().toString().equalsIgnoreCase("Select Cover Letter")){
				applyVacancy();
			}else{
				Toast.makeText(this, "You have to select cover letter first", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onResume() {
	    super.onResume();
	    Log.i("onResume", "RESUME");
	}
	
	@Override
	public void onBackPressed() {
		// The back key closes the screen after 200 ms with the slide animation; the default back
		// handling is not called, so finish here does the closing.
		new Handler().postDelayed(new Runnable() {
			public void run() {										
				finish();
				overridePendingTransition(R.anim.incoming_left_right, R.anim.outcoming_left_right);
			}
		}, 200);
	}
    
    private void setUpCompanyLogo() {
    	// The logo path is built from companyID plus ".png"; for example, id 42 ends in
    	// "company/42.png". Picasso shows the app logo while loading and also when the load fails.
    	String logoUrl = "https://jobs-portal.example/assets/img/company/" + companyID + ".png";
		Picasso.with( getApplicationContext() )
		.load( logoUrl )
		.placeholder(R.drawable.itb_career_center_logo)
		.error(R.drawable.itb_career_center_logo)
		.into( companyLogo );
    }
}
