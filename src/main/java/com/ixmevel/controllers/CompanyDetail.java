/*
 * Shows one employer's detail screen, picked by the integer extra "selected_id". It reads the
 * company and employer records locally under that id, then asks for the offered jobs through
 * Company.getJobsOffered and fills the rest of the screen when companyHandler gets the reply. Each
 * job becomes a clickable text row that opens VacancyDetail, and onActivityResult clears the
 * highlight on the clicked row. The action bar refresh item shows a progress view while a request
 * runs and sends the same jobs request again when tapped. If no employer record exists, the screen
 * shows a toast and closes without loading anything.
 */
package com.ixmevel.controllers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.datasources.CompaniesDataSource;
import com.ixmevel.datasources.EmployersDataSource;
import com.ixmevel.helpers.ImageLoader;
import com.ixmevel.models.Company;
import com.ixmevel.models.Employer;
import com.ixmevel.models.User;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDetail extends SherlockActivity implements View.OnClickListener
{
	protected ImageView 	companyLogo;
	protected TextView 		companyTitle;
	protected CompaniesDataSource companiesDataSource;
	protected EmployersDataSource employersDataSource;
	
	protected Company			company;
	protected Employer			employer;
	/**
	 * One id keys the local company row, the employer row, the jobs request, the logo path and the
	 * company_id extra passed to VacancyDetail.
	 */
	protected int			companyID;

	protected ProgressBar	onLoadPhotoPB;
	
	/**
	 * Default font size given to the description WebView's settings.
	 */
	protected int DEFAULT_WEB_FONT_SIZE = 15;
	private ActionBar actionBar;
	
	/**
	 * Request code for every VacancyDetail launch from this screen.
	 */
	private final int COMPANY_DETAIL = 1;
	/**
	 * Built in initCompanyDetail and shared with the refresh menu item, so a refresh reply goes
	 * through the same parsing as the first load.
	 */
	private Handler companyHandler;
	private ImageLoader imLoader;
	/**
	 * Child index of the last clicked job row; -1 means no row is highlighted, so onActivityResult
	 * has nothing to restore.
	 */
	private int selectedJobRow = -1;
	protected ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_company);
		initCompanyDetail();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Closes after 200 ms with the back slide animation; the refresh item consumes its own
		// clicks, so only the home item reaches this.
		new Handler().postDelayed(new Runnable()
		{
            
            @Override
            public void run() 
            {
            	finish();
    			overridePendingTransition(R.anim.incoming_left_right,R.anim.outcoming_left_right);
            }
        }, 200L);
		return false;
	}
	
	@SuppressLint("SimpleDateFormat")
	protected void initCompanyDetail()
	{
		companyID = getIntent().getExtras().getInt("selected_id");
		companiesDataSource = new CompaniesDataSource(this);
		// The company record supplies lookingFor and countVacancy for the success branch of the
		// handler; the employer record supplies the name, website and description.
		company = companiesDataSource.get(companyID);
		
	    actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo); 
		ImageView view = (ImageView) findViewById(android.R.id.home);
		view.setPadding(12, 0, 12, 0);

		companyID = getIntent().getExtras().getInt("selected_id");
		employersDataSource = new EmployersDataSource(getApplicationContext());
		employer = employersDataSource.get(companyID);
		// Without an employer row nothing else is set up: no handler, no jobs request and no logo.
		if (employer == null)
		{
			Toast.makeText(getApplicationContext(), "Failed to fetch data: Not Found", Toast.LENGTH_LONG).show();
			finish();
		} else
		{
			actionBar.setTitle(employer.employerName);
			
			companyLogo = (ImageView) findViewById(R.id.detail_company_logo);
			onLoadPhotoPB = (ProgressBar) findViewById(R.id.onLoadLogoPB);
			((TextView)findViewById(R.id.detail_company_name)).setText(employer.employerName);

			// The handler reads message.what from the jobs request: 1 carries the thrown Exception
			// in obj, and 2 carries the raw response text.
			companyHandler = new Handler()
			{
				@Override
				public void handleMessage(Message message)
				{
					switch (message.what)
					{
					case 1:
						// On failure the progress view is swapped for the refresh icon layout, so
						// the user can tap to retry.
						refresh.setActionView(R.layout.ic_action_refresh_dark);
						Toast.makeText(getApplicationContext(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
						Exception exception = (Exception) message.obj;
						exception.printStackTrace();
						break;

					case 2:
						// On any reply the refresh item is hidden, including when the JSON fails
						// to parse.
						refresh.setVisible(false);
						// JSON handler
						String response = (String) message.obj;
						Log.i("companyHandlerResponse", response);
						try
						{
							JSONObject dataJSONObj = new JSONObject(response);
							int status = dataJSONObj.optInt("status");
							// A status other than 1 is handled as a session problem: the user is
							// logged out and sent to LoginActivity.
							if (status == 1)
							{
								JSONArray jobsJSONArray = new JSONArray(dataJSONObj.optString("job"));
								
								LinearLayout jobsOfferedLayout = (LinearLayout) findViewById(R.id.company_job_offered);
								
								for (int i = 0; i < jobsJSONArray.length(); i++)
								{
									final JSONObject pos = jobsJSONArray.getJSONObject(i);
									final int vacancyID = pos.getInt("vacancy_id");
									final int isApplied = pos.getInt("is_applied");
									TextView tv = new TextView(CompanyDetail.this);
									tv.setText(pos.getString("job_position"));
									tv.setTextColor(Color.parseColor("#0074ff"));
									tv.setPadding(4, 4, 4, 4);
									// The view id is the row's position i; onActivityResult uses
									// it later as a child index to find the row again.
									tv.setId(i);
									tv.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) 
										{
											((TextView) v).setTextColor(Color.WHITE);
											((TextView) v).setBackgroundColor(Color.parseColor("#0074ff"));
											// The row is drawn white on blue when tapped, and the
											// launch itself runs 50 ms later through
											// startVacancyDetail.
											startVacancyDetail(vacancyID, isApplied);
											selectedJobRow = ((TextView) v).getId();
										}
									});
									jobsOfferedLayout.addView(tv, i);
								}
								((TextView)findViewById(R.id.company_website)).setText(employer.website);
								((TextView)findViewById(R.id.company_look_for)).setText("");
								
								WebView companyDesc = (WebView)findViewById(R.id.company_description);
								// A null or empty description is replaced with "-", so the WebView
								// shows a dash instead of a blank area.
								if (employer.description == null || employer.description.equalsIgnoreCase(""))
								{
									employer.description = "-";
								}
								Log.i("desc", "->"+employer.description);
								companyDesc.loadDataWithBaseURL(null, employer.description, "text/html", "utf-8", null); //load data, if you want to load URL use loadUrl()
								companyDesc.getSettings().setDefaultFontSize(DEFAULT_WEB_FONT_SIZE);
								
								// lookingFor is a JSON array text joined with ", " and no
								// separator after the last item, so ["IT","Design"] becomes "IT,
								// Design". A parse failure leaves the label empty. The position
								// count adds "s" only above 1: 1 gives "1 position", 3 gives "3
								// positions", and 0 gives "0 position".
								String lookingFor = "";
								JSONArray lookingForArray;
								try
								{
									lookingForArray = new JSONArray(company.lookingFor);
									for (int x = 0; x < lookingForArray.length(); x++)
									{
										try
										{
											if (x == lookingForArray.length()-1)
											{
												lookingFor += lookingForArray.get(x).toString();
											} else
											{
												lookingFor += lookingForArray.get(x).toString()+", ";
											}
										} catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								((TextView)findViewById(R.id.company_look_for)).setText(lookingFor);
								((TextView)findViewById(R.id.company_position_offered)).setText(company.countVacancy + " position"+((company.countVacancy > 1)?"s":""));
							} else
							{
								Log.i("aing5", "aing");
								User.logout(getApplicationContext());
								startActivity(new Intent(getBaseContext(), LoginActivity.class));
								finish();
							}

							
						} catch (JSONException e)
						{
							Toast.makeText(getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						break;
					}
				}
			};
			// The request runs while the refresh item still shows the indeterminate progress view
			// it got when the menu was created.
			Company.getJobsOffered(companyHandler, companyID);
			
			// The logo load does not wait for the jobs reply.
			setUpCompanyLogo();
		}
	}
	
	private void startVacancyDetail(final int vacancyID)
	{
		new Handler().postDelayed(new Runnable()
		{
            
            @Override
            public void run() 
            {
            	Intent companyIntent = new Intent(getBaseContext(), VacancyDetail.class);
				companyIntent.putExtra("selected_id", vacancyID);
				companyIntent.putExtra("company_id", companyID);
				startActivityForResult(companyIntent, COMPANY_DETAIL);
				overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
            }
        }, 50L);
		
	}
	
	/**
	 * Passes vacancy id, company id and the row's is_applied value to VacancyDetail after a 50 ms
	 * delay. The result returns under COMPANY_DETAIL and reaches onActivityResult.
	 */
	private void startVacancyDetail(final int vacancyID, final int isApplied)
	{
		new Handler().postDelayed(new Runnable()
		{
            
            @Override
            public void run() 
            {
            	Intent companyIntent = new Intent(getBaseContext(), VacancyDetail.class);
				companyIntent.putExtra("selected_id", vacancyID);
				companyIntent.putExtra("company_id", companyID);
				companyIntent.putExtra("is_applied", isApplied);
				startActivityForResult(companyIntent, COMPANY_DETAIL);
				overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
            }
        }, 50L);
		
	}
	
	@Override
	public void onBackPressed() 
	{
		new Handler().postDelayed(new Runnable()
		{
            
            @Override
            public void run() 
            {
            	finish();
    			overridePendingTransition(R.anim.incoming_left_right,R.anim.outcoming_left_right);
            }
        }, 200L);
	}
	
	private void setUpCompanyLogo()
	{
		// The logo path ends with the company id plus ".png", so id 42 loads "42.png". Picasso
		// falls back to the career center logo drawable if the load fails.
		String logoUrl = "https://career.example/assets/img/company/"+companyID+".png";
		Picasso.with(getApplicationContext()).load(logoUrl).error(R.drawable.itb_career_center_logo).into(companyLogo);
	}

	@Override
	public void onClick(View v)
	{
	}
	
	/**
	 * Assigned only in onCreateOptionsMenu. Both branches of companyHandler use it to show the
	 * retry icon or hide the item.
	 */
	private MenuItem refresh;
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.refresh_menu, menu);
	    
	    refresh = menu.findItem(R.id.menu_refresh);
	    // Starts as a progress indicator because initCompanyDetail has already sent the first jobs
	    // request.
	    refresh.setActionView(R.layout.indeterminate_progress_action);
	    refresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) 
			{
				// A tap shows progress again and resends the jobs request with the shared handler.
				// Returning true stops the tap from reaching onOptionsItemSelected, which would
				// close the screen.
				item.setActionView(R.layout.indeterminate_progress_action);
				Company.getJobsOffered(companyHandler, companyID);
				return true;
			}
		});
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from VacancyDetail puts the highlighted row back to blue text on a
        // transparent background. A missing child at that index is caught and ignored.
        if (selectedJobRow >= 0)
        {
        	try
			{
				LinearLayout jobsOfferedLayout = (LinearLayout) findViewById(R.id.company_job_offered);
	        	TextView tv = (TextView) jobsOfferedLayout.getChildAt(selectedJobRow);
	        	tv.setTextColor(Color.parseColor("#0074ff"));
				tv.setBackgroundColor(Color.TRANSPARENT);
			} catch (NullPointerException e)
			{
				
			}
        }
    }

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	
	
}
