/*
 * Shows one cover letter, chosen by the "selectedID" extra, as HTML in a WebView, with edit and
 * delete buttons. fillBody fetches the letter through CVCoverLetter.getDetailCoverLetter and fills
 * the title and body from the reply. An edit opens CoverLetterEdit, and a RESULT_OK from it
 * reloads the letter and marks the screen as edited. A confirmed delete calls the server, removes
 * the local row and closes with RESULT_OK. finish also reports RESULT_OK after an edit, so the
 * calling screen can tell that it should refresh.
 */
package com.ixmevel.controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.datasources.CVCoverLetterDataSource;
import com.ixmevel.models.CVCoverLetter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoverLetterPreview extends SherlockFragmentActivity implements View.OnClickListener 
{
	private WebView mWebView;
	private ImageButton mDeletePostButton, mEditPostButton;
	
	/**
	 * Stays -1 when no id extra is given; fillBody and deleteCoverLetter act only when it is above
	 * 0.
	 */
	private int mPostID = -1;
	private String mTitleString = "";
	private TextView mTitleTextView;
	/**
	 * Kept as a final reference so the anonymous handlers can build progress dialogs with this
	 * activity as their context.
	 */
	final private Context thisContext = this;
	/**
	 * Request code for CoverLetterEdit; onActivityResult acts only on this code.
	 */
	private final int EDIT_COVER_LETTER = 16;
	private CVCoverLetter coverLetter = null;
	/**
	 * Set after a successful edit, and read by finish to decide whether to return RESULT_OK.
	 */
	private boolean haveBeenEdited = false;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Must be done before setContentView
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpost);
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo); 
		actionBar.setTitle(getString(R.string.cover_letter));
		ImageView view = (ImageView) findViewById(android.R.id.home);
		view.setPadding(12, 0, 12, 0);

		mWebView = (WebView) findViewById(R.id.viewPostWebView);
		mWebView.getSettings().setUserAgentString("wp-android");
		mWebView.getSettings().setBuiltInZoomControls(true);

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		mTitleTextView = (TextView) findViewById(R.id.postTitle);
		mDeletePostButton = (ImageButton) findViewById(R.id.deletePost);
		mEditPostButton = (ImageButton) findViewById(R.id.editPost);

		mDeletePostButton.setOnClickListener(this);
		mEditPostButton.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPostID = extras.getInt("selectedID", -1);
			// The title extra is shown at once, before the fetch, and is replaced only if the
			// server title differs.
			mTitleString = extras.getString("title");
		}
		mTitleTextView.setText(mTitleString);
		if (mPostID > 0) {
			fillBody(mPostID);
		}

	}

	protected void loadUrl(String Url) {
		mWebView.loadUrl(Url);
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();

		if (id == R.id.editPost) 
		{
			Intent clEditIntent = new Intent(this, CoverLetterEdit.class);
			clEditIntent.putExtra("selectedID", mPostID);
			clEditIntent.putExtra("isNew", false);
			// isNew false tells the editor to load the existing letter with this id instead of
			// starting a blank one.
			startActivityForResult(clEditIntent, EDIT_COVER_LETTER);
			overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
		} 
		else if (id == R.id.deletePost) 
		{
			showDeleteAlert(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
		case EDIT_COVER_LETTER:
			if (resultCode == RESULT_OK) 
			{
				haveBeenEdited = true;
				// The letter is fetched again, so the preview shows the saved changes.
				refresh();
			}
			break;
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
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

	private void fillBody(int postID) 
	{
		Handler coverLetterHandler = new Handler()
		{
			// Pre-built so dismiss in cases 1 and 2 has a dialog to act on; case 0 replaces it
			// with the visible, cancelable one.
			ProgressDialog pd = new ProgressDialog(thisContext);
			@Override
			public void handleMessage(Message message)
			{
				switch (message.what)
				{
				case 0: // request started
					pd = ProgressDialog.show(thisContext, "", getText(R.string.loading));
					pd.setCancelable(true);
					break;
				case 1: // request failed
					pd.dismiss();
					Exception exception = (Exception) message.obj;
					exception.printStackTrace();
					break;
				case 2: // request succeeded
					pd.dismiss();
					String response = (String) message.obj;
					try
					{
						// Only a status of "1" fills the screen. Any other status, or a parse
						// error, leaves the current title and body unchanged.
						if (new JSONObject(response).optString("status").equalsIgnoreCase("1"))
						{
							JSONObject dataJSONObj = new JSONObject(response);
							JSONArray dataJSONArray = new JSONArray(dataJSONObj.optString("cover_letter"));
							// Only the first element of the cover_letter array is used.
							coverLetter = new CVCoverLetter(dataJSONArray.getJSONObject(0));
							if (!coverLetter.title.equals(mTitleString))
							{
								mTitleTextView.setText(coverLetter.title);
								mTitleString = coverLetter.title;
							}
							mWebView.loadDataWithBaseURL(null, coverLetter.body, "text/html", "utf-8", null);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				}
			}
		};
		
		CVCoverLetter.getDetailCoverLetter(coverLetterHandler, postID);
	}
	
	/**
	 * Asks for confirmation first; only the Yes button calls deleteCoverLetter.
	 */
	private void showDeleteAlert(final boolean isUpPress) 
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.delete_cover_letter));
		dialogBuilder.setMessage(getString(R.string.prompt_delete_cover_letter));
		dialogBuilder.setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteCoverLetter();
			}

		});
		dialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		dialogBuilder.setCancelable(true);
		dialogBuilder.create().show();
	}
	
	private void deleteCoverLetter()
	{
		if (mPostID > 0)
		{
			Handler deleteHandler = new Handler()
			{
				ProgressDialog pd = new ProgressDialog(thisContext);
				@Override
				public void handleMessage(Message message)
				{
					switch (message.what)
					{
					case 0: // request started
						pd = ProgressDialog.show(thisContext, "", getText(R.string.loading));
						// Unlike the load dialog, this one cannot be cancelled, so the user cannot
						// leave while the delete request is running.
						pd.setCancelable(false);
						break;
					case 1: // request failed
						pd.dismiss();
						Exception exception = (Exception) message.obj;
						exception.printStackTrace();
						break;
					case 2: // request succeeded
						pd.dismiss();
						// JSON handler
						String response = (String) message.obj;
						
						try
						{
							pd.dismiss();

							JSONObject jsonObject = new JSONObject(response);
							// On status "1" the local row for mPostID is deleted, then the screen
							// closes with RESULT_OK. Otherwise the server's message text is shown
							// and the screen stays open.
							if (jsonObject.optString("status").equalsIgnoreCase("1"))
							{
								CVCoverLetterDataSource clds = new CVCoverLetterDataSource(getApplication());
								clds.delete(mPostID);
								
								Intent resultIntent = new Intent();
								resultIntent.putExtra("Status", "OK");
								// Set before finish; if the letter was also edited, finish sets
								// the same RESULT_OK again.
								setResult(RESULT_OK, resultIntent);
								finish();
								
							} else
							{
								String messages = jsonObject.optString("message");
								Toast.makeText(getBaseContext(), messages, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						break;
					}
				}
			};
			CVCoverLetter.deleteCoverLetter(deleteHandler, mPostID);
		}
	}
	
	@Override
	public void finish() {
		// Back, up and delete all close through this method, so an edit is reported whichever way
		// the user leaves.
		if (haveBeenEdited) 
		{
			Intent resultIntent = new Intent();
			resultIntent.putExtra("Status", "OK");
			setResult(RESULT_OK, resultIntent);
		}
		super.finish();
	}
	
	private void refresh()
	{
		fillBody(mPostID);
	}
}
