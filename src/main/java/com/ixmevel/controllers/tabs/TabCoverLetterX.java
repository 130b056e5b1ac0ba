/*
 * Shows the user's cover letters as a list inside one hosted fragment, and sends list taps and
 * action-bar items to the preview, edit and create screens. The activity adds a
 * FragmentCoverLetter on first creation. After a restore it looks up the one the fragment manager
 * recreated, so the fragment field points to the live list. The fragment fetches titles through
 * CVCoverLetter with a Handler whose message codes switch the view among loading, empty and list
 * stages. Deleting uses the same handler pattern and reloads the list on success, and a RESULT_OK
 * from the create screen makes the activity ask the fragment to refresh.
 */
package com.ixmevel.controllers.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.controllers.CoverLetterEdit;
import com.ixmevel.controllers.CoverLetterPreview;
import com.ixmevel.models.CVCoverLetter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabCoverLetterX extends SherlockFragmentActivity {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult here only reacts to
	 * ADD_COVER_LETTER_ACTIVITY.
	 */
	public static final int ADD_COVER_LETTER_ACTIVITY = 213;
	public static final int PREVIEW_COVER_LETTER_ACTIVITY = 215;
	private ActionBar actionBar;
	/**
	 * Passed to each new fragment as its "num" argument, and saved and restored under the "level"
	 * key.
	 */
	int mStackLevel = 1;
	/**
	 * Fragment in R.id.simple_fragment; onActivityResult casts it to FragmentCoverLetter, so it
	 * must be assigned before any result arrives.
	 */
	private Fragment fragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_stack);

		// Add the fragment on initial activity setup
        if (savedInstanceState == null) {
            fragment = FragmentCoverLetter.newInstance(mStackLevel);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.simple_fragment, fragment).commit();
        } else {
            // Or set the fragment from restored state info
            mStackLevel = savedInstanceState.getInt("level");
            fragment = getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
        }
        
        // get actionBar instance and set options
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.itb_career_center_logo);
        actionBar.setTitle("Cover Letter");

        // Manually adding padding to app icon on the left of the actionBar
        ImageView view = (ImageView) findViewById(android.R.id.home);
        view.setPadding(12, 0, 12, 0);
	}
	
    /**
     * Save current fragment level in instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("level", mStackLevel);
    }
    
    /**
     * When we are adding a new fragment, add it on top of the current one 
     * and add the transaction to the back stack so that the user can navigate
     * back through previous transactions (ie fragments).
     */
    void addFragmentToStack() {
        mStackLevel++;

        // Instantiate a new fragment.
        Fragment newFragment = FragmentCoverLetter.newInstance(mStackLevel);

        // Add the fragment to the activity, pushing this transaction
        // on to the back stack.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.simple_fragment, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

	/**
	 * The Fragment implemented as a static inner class. The Fragment is a
	 * pseudo-activity which means it is initialized in the onCreateView
	 * method just as an activity would be initialized in its onCreate method.
	 */
	public static class FragmentCoverLetter extends SherlockFragment {
		/**
		 * The "fragment number" or stack level.
		 */
		int mNum;
		/**
		 * Rebuilt on each successful load and null until then; index i here, index i in titleList
		 * and list row i all refer to the same letter, which both click listeners rely on.
		 */
		ArrayList<CVCoverLetter> coverLetters;
		private ArrayList<Integer> coverLetterIdList;
		ArrayList<String> titleList;
		Context thisContext = null;
		ArrayAdapter<String> adapter = null;
		ListView listCoverLetter;
		private LinearLayout listCoverLetterStage;
	    private LinearLayout loadCoverLetterStage;
	    private LinearLayout emptyCoverLetterStage;
	    /**
	     * Holds the id, not the row position, so the dialog callback that runs later still knows
	     * which letter to edit or delete.
	     */
	    int idCoverLetterOnLongClick = 0;
	    
	    /**
	     * Create a new instance of FragmentCoverLetter, providing "num" as an
	     * argument.
	     */
	    static FragmentCoverLetter newInstance(int num) {
	    	// Arguments are kept by the fragment manager when it recreates the fragment, unlike
	    	// constructor parameters, so num survives a restore.
	    	FragmentCoverLetter f = new FragmentCoverLetter();

	        // Supply num input as an argument.
	        Bundle args = new Bundle();
	        args.putInt("num", num);
	        f.setArguments(args);

	        return f;
	    }

	    /**
	     * When creating, retrieve this instance's number from its arguments.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	    }

	    /**
	     * The Fragment's UI is the cover letter list layout.
	     */
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        View v = inflater.inflate(R.layout.cover_letter, container, false);
	        initCreateView(v);
	        return v;
	    }

	    /**
	     * Binds the list and the three stage layouts, empties the title and id lists, then starts
	     * loading before wiring the listeners. Loaded data arrives later through the handler's
	     * message queue, so the listeners are in place before any rows exist.
	     */
	    private void initCreateView(final View v) {
	    	thisContext = getActivity().getBaseContext();
			listCoverLetter = (ListView)v.findViewById(R.id.listCoverLetter);
			listCoverLetterStage = (LinearLayout)v.findViewById(R.id.listCoverLetterStage);
			loadCoverLetterStage = (LinearLayout)v.findViewById(R.id.loadCoverLetterStage);
			emptyCoverLetterStage = (LinearLayout)v.findViewById(R.id.emptyCoverLetterStage);
			titleList = new ArrayList<String>();
			titleList.clear();
			coverLetterIdList = new ArrayList<Integer> ();
			coverLetterIdList.clear();
			
			refreshList();
			
			listCoverLetter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The preview receives the letter's id and its title, both looked up by the
					// tapped position.
					Intent clPreviewIntent = new Intent(getActivity().getBaseContext(), CoverLetterPreview.class);
					clPreviewIntent.putExtra("selectedID", coverLetters.get(position).id);
					clPreviewIntent.putExtra("title", titleList.get(position));
					startActivityForResult(clPreviewIntent, PREVIEW_COVER_LETTER_ACTIVITY);
				}

			});
			
			listCoverLetter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The chosen option is matched back by its text, so these strings and the
					// comparisons in onClick must stay in sync.
					final CharSequence[] items = {getString(R.string.edit_cover_letter), getString(R.string.delete_cover_letter)};
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
					dialogBuilder.setTitle(getString(R.string.cover_letter_actions));
					
					idCoverLetterOnLongClick = coverLetters.get(position).id;
					
					dialogBuilder.setItems(items, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(items[which].equals(getString(R.string.edit_cover_letter))){
								Intent clEditIntent = new Intent(getActivity().getBaseContext(), CoverLetterEdit.class);
								clEditIntent.putExtra("selectedID", idCoverLetterOnLongClick);
								clEditIntent.putExtra("isNew", false);
								startActivity(clEditIntent);
							}else if(items[which].equals(getString(R.string.delete_cover_letter))){
								deleteCoverLetter(idCoverLetterOnLongClick);
							}
						}
						
					});
					dialogBuilder.setCancelable(true);
					AlertDialog alert = dialogBuilder.create();
					alert.show();
					return true;
				}
				
			});
		}
	    
	    /**
	     * Exactly one of the three stages is visible at a time; each of these methods hides the
	     * other two.
	     */
	    final void showList() {
			emptyCoverLetterStage.setVisibility(View.GONE);
			loadCoverLetterStage.setVisibility(View.GONE);
			listCoverLetterStage.setVisibility(View.VISIBLE);
		}
		
		final void showEmpty() {
			listCoverLetterStage.setVisibility(View.GONE);
			loadCoverLetterStage.setVisibility(View.GONE);
			emptyCoverLetterStage.setVisibility(View.VISIBLE);
		}
		
		final void showLoading() {
	        listCoverLetterStage.setVisibility(View.GONE);
	        emptyCoverLetterStage.setVisibility(View.GONE);
	        loadCoverLetterStage.setVisibility(View.VISIBLE);
	    }
		
		public void refreshList(){
			// message.what: 0 = request started, 1 = failed, 2 = response received
			Handler coverLetterHandler = new Handler() {

				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					case 0:
						showLoading();
						break;
					case 1: {
						// A failure shows the empty stage, so a request error looks the same as
						// having no letters.
						final Exception e = (Exception) message.obj;
						e.printStackTrace();
						showEmpty();
						break;
					}
					case 2:
						final String response = (String) message.obj;
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only a status of "1" counts as success, compared as a string
							// ignoring case; optString yields an empty string when the key is
							// missing, so that case shows the empty stage.
							if (jsonObject.optString("status").equalsIgnoreCase(
									"1")) {
								JSONObject dataJSONObj = new JSONObject(response);
								// cover_letters is read as a string and parsed again as an array.
								// For example, a body with status "1" and a two-element
								// cover_letters array gives two rows. An empty array still shows
								// the list stage, with no rows.
								JSONArray dataJSONArray = new JSONArray(dataJSONObj.optString("cover_letters"));
								coverLetters = new ArrayList<CVCoverLetter>();
								
								// titleList is cleared and refilled in place, and a new adapter is
								// set on each load.
								titleList.clear();
								for (int i=0; i < dataJSONArray.length(); i++){
									final CVCoverLetter coverLetter = new CVCoverLetter(dataJSONArray.getJSONObject(i));
									coverLetters.add(coverLetter);
									titleList.add(coverLetter.title);
								}
								adapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_list_item_1, titleList);
								listCoverLetter.setAdapter(adapter);
								
								showList();
							}else{
								showEmpty();
							}
						} catch (final Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
							showEmpty();
						}
						break;
					default:
						break;
					}
				}

			};
			CVCoverLetter.getCoverLetterTitleList(coverLetterHandler);
		}
		
		/**
		 * The handler keeps the progress dialog across messages: code 0 shows it, and codes 1 and
		 * 2 dismiss it. On success the whole list is reloaded through refreshList. Otherwise the
		 * server's "message" text is shown as a toast.
		 */
		final void deleteCoverLetter(int mPostID) {
			final Handler deleteHandler = new Handler() {
				// This first instance is never shown; it gives dismiss in cases 1 and 2 an object
				// even if message 0 was not received.
				ProgressDialog pd = new ProgressDialog(getActivity());

				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					case 0:
						pd = ProgressDialog.show(getActivity(), "",
								getText(R.string.loading));
						pd.setCancelable(false);
						break;
					case 1: {
						pd.dismiss();
						final Exception e = (Exception) message.obj;
						e.printStackTrace();
						break;
					}
					case 2:
						pd.dismiss();
						final String response = (String) message.obj;
						try {
							pd.dismiss();
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.optString("status").equalsIgnoreCase(
									"1")) {
								refreshList();
							} else {
								String messages = jsonObject.optString("message");
								Toast.makeText(thisContext, messages, Toast.LENGTH_SHORT).show();
							}
						} catch (final Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
			};
			CVCoverLetter.deleteCoverLetter(deleteHandler, mPostID);
		}
	}
	
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Adds the create-cover-letter item to the action bar.
		getSupportMenuInflater().inflate(R.menu.cover_letter_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Home finishes the activity after a 200 ms delay with a left-to-right slide, the same as
		// onBackPressed.
		case android.R.id.home:
			final Handler handler = new Handler();
	    	handler.postDelayed(new Runnable() {
	    		@Override
	    	    public void run() {
	    			finish();
	    			/** Defining Animation */
	    			overridePendingTransition(R.anim.incoming_left_right,
	    					R.anim.outcoming_left_right);
	    	    }
	    	}, 200);
			break;
		case R.id.menu_create_cover_letter:
			final Handler handler1 = new Handler();
	    	handler1.postDelayed(new Runnable() {
	    		@Override
	    	    public void run() {
	    			Intent clEditIntent = new Intent(TabCoverLetterX.this, CoverLetterEdit.class);
	    			// An id of -1 together with isNew true asks the edit screen for a new letter.
	    			// It is started for a result so that a save can refresh the list.
	    			clEditIntent.putExtra("selectedID", -1);
					clEditIntent.putExtra("isNew", true);
					startActivityForResult(clEditIntent, ADD_COVER_LETTER_ACTIVITY);
					
					/** Defining Animation */
					overridePendingTransition(R.anim.incoming_right_left,
							R.anim.outcoming_right_left);
	    	    }
	    	}, 50);
			break;
		default:
			// Unhandled items go to the superclass, and its return value is passed through; the
			// two handled cases return false.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Back finishes the whole activity after 200 ms instead of popping the fragment back stack.
	 */
	public void onBackPressed() {
	    final Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
    		@Override
    	    public void run() {
    			finish();
    			/** Defining Animation */
    			overridePendingTransition(R.anim.incoming_left_right,
    					R.anim.outcoming_left_right);
    	    }
    	}, 200);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only RESULT_OK from the create screen reloads the list; the cast assumes the hosted
		// fragment is a FragmentCoverLetter.
		case ADD_COVER_LETTER_ACTIVITY:
			if (resultCode == Activity.RESULT_OK) {
				((FragmentCoverLetter) fragment).refreshList();
			}
			break;
		default:
			break;
		}
	}

}
