package com.ixmevel.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.datasources.CVCoverLetterDataSource;
import com.ixmevel.models.CVCoverLetter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes a new cover letter (selectedID -1) or edits an existing one, and reports RESULT_OK with
 * isNew and isTitleChanged to its caller after a save.
 */
public class CoverLetterEdit extends SherlockFragmentActivity implements View.OnClickListener
{
	private EditText mTitleEditText, mBodyEditText;
	private Button mSaveButton;

	/**
	 * Stays -1 for a new letter; only a positive ID is loaded.
	 */
	private int mPostID = -1;
	private boolean isNew = true;
	/**
	 * The title as loaded; a save compares against it to tell the caller whether the title changed.
	 */
	private String mTitleString = "";
	final private Context thisContext = this;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover_letter_edit);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPostID = extras.getInt("selectedID", -1);
			isNew = extras.getBoolean("isNew", true);
		}

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);
		actionBar.setTitle(getString(isNew ? R.string.menu_create_cover_letter : R.string.edit_cover_letter));
		ImageView view = (ImageView) findViewById(android.R.id.home);
		view.setPadding(12, 0, 12, 0);

		mTitleEditText = (EditText) findViewById(R.id.coverLetterTitle);
		mBodyEditText = (EditText) findViewById(R.id.coverLetterBody);
		mSaveButton = (Button) findViewById(R.id.saveCoverLetter);
		mSaveButton.setOnClickListener(this);

		if (!isNew && mPostID > 0) {
			fillForm(mPostID);
		}
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.saveCoverLetter) 
		{
			String title = mTitleEditText.getText().toString().trim();
			String body = mBodyEditText.getText().toString();
			// Both fields are required; nothing is sent until they are filled.
			if (title.length() == 0 || body.trim().length() == 0) 
			{
				Toast.makeText(thisContext, getString(R.string.not_valid), Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				saveCoverLetter(title, body);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		onBackPressed();
		return false;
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

	/**
	 * Shows a loading dialog while a request runs, then hands the response to succeeded (or
	 * calls failed); a response that cannot be read is only logged.
	 */
	private abstract class RequestHandler extends Handler
	{
		private final boolean cancelable;
		ProgressDialog pd = new ProgressDialog(thisContext);

		RequestHandler(boolean cancelable)
		{
			this.cancelable = cancelable;
		}

		abstract void succeeded(JSONObject jsonObject) throws Exception;

		void failed()
		{
		}

		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case 0: // request started
				pd = ProgressDialog.show(thisContext, "", getText(R.string.loading));
				pd.setCancelable(cancelable);
				break;
			case 1: // request failed
				pd.dismiss();
				Exception exception = (Exception) message.obj;
				exception.printStackTrace();
				failed();
				break;
			case 2: // request succeeded
				pd.dismiss();
				try
				{
					succeeded(new JSONObject((String) message.obj));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void fillForm(int postID) 
	{
		Handler coverLetterHandler = new RequestHandler(true)
		{
			@Override
			void succeeded(JSONObject dataJSONObj) throws Exception
			{
				if (dataJSONObj.optString("status").equalsIgnoreCase("1"))
				{
					JSONArray dataJSONArray = new JSONArray(dataJSONObj.optString("cover_letter"));
					CVCoverLetter coverLetter = new CVCoverLetter(dataJSONArray.getJSONObject(0));
					mTitleString = coverLetter.title;
					mTitleEditText.setText(coverLetter.title);
					mBodyEditText.setText(coverLetter.body);
				}
			}
		};

		CVCoverLetter.getDetailCoverLetter(coverLetterHandler, postID);
	}

	private void saveCoverLetter(final String title, String body)
	{
		Handler saveHandler = new RequestHandler(false)
		{
			@Override
			void failed()
			{
				Toast.makeText(thisContext, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
			}

			@Override
			void succeeded(JSONObject jsonObject)
			{
				if (jsonObject.optString("status").equalsIgnoreCase("1"))
				{
					// The local table feeds the cover-letter picker of the apply screen,
					// so it gets the same id and title as the server.
					CVCoverLetterDataSource clds = new CVCoverLetterDataSource(getApplication());
					if (isNew)
					{
						clds.insertCoverLetterWithValue(jsonObject.optInt("cover_letter_id"), title);
					} else
					{
						clds.edit(mPostID, title);
					}

					Intent resultIntent = new Intent();
					resultIntent.putExtra("isNew", isNew);
					resultIntent.putExtra("isTitleChanged", !title.equals(mTitleString));
					setResult(RESULT_OK, resultIntent);
					Toast.makeText(thisContext, getString(R.string.saved), Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.incoming_left_right,R.anim.outcoming_left_right);
				} else
				{
					// A refused save shows the server's message and keeps the form open.
					Toast.makeText(thisContext, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
				}
			}
		};

		CVCoverLetter.submitCoverLetter(saveHandler, new String[] { Integer.toString(mPostID), title, body });
	}
}
