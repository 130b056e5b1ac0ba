/*
 * Shows a screen that lists the user's cover letters and lets them open, edit, create or delete
 * one. The activity sets up the action bar and menu, starts the editor for a new letter, and
 * closes with a delayed slide-out animation. The nested fragment asks CVCoverLetter for the title
 * list through a Handler, parses the JSON reply into two lists kept in the same order, and shows
 * exactly one of three layout stages: loading, list or empty. Taps and long-presses start the
 * preview or edit screens or a delete request, and results coming back trigger another
 * refreshList.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.controllers.CoverLetterEdit;
import com.ixmevel.controllers.CoverLetterPreview;
import com.ixmevel.datasources.CVCoverLetterDataSource;
import com.ixmevel.models.CVCoverLetter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabCoverLetter extends SherlockFragmentActivity {
	/**
	 * Request codes for startActivityForResult, matched again in
	 * FragmentCoverLetter.onActivityResult to decide whether the list must be reloaded.
	 */
	public static final int ADD_COVER_LETTER_ACTIVITY = 213;
	public static final int PREVIEW_COVER_LETTER_ACTIVITY = 215;
	public static final int EDIT_COVER_LETTER_ACTIVITY = 217;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cover_letter);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);
		actionBar.setTitle("Cover Letter");

		// Pads the home icon on both sides so the logo set above does not touch the screen edge or
		// the title.
		ImageView view = (ImageView) findViewById(android.R.id.home);
		view.setPadding(12, 0, 12, 0);

	}

	/**
	 * Counts how many fragments this activity has pushed; it starts at 1 and is saved under the
	 * key "level" when state is saved.
	 */
	int mStackLevel = 1;

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("level", mStackLevel);
	}

	/**
	 * Create a new fragment and add it to the stack.
	 */
	void addFragmentToStack() {
		// Increments before building the fragment, so the first pushed fragment gets num 2, the
		// next 3, and so on.
		mStackLevel++;
		Fragment newFragment = FragmentCoverLetter.newInstance(mStackLevel);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.simple_fragment, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Adding the replace to the back stack means popping that entry brings back the fragment
		// that was replaced.
		ft.addToBackStack(null);
		ft.commit();
	}

	/*
	 * Fragment showing the list of cover letters, with preview, edit and
	 * delete actions.
	 */
	public static class FragmentCoverLetter extends SherlockFragment {
		/**
		 * Holds the parsed letters in server order; titleList holds their titles at the same
		 * indexes, and the click listeners depend on that to map a row position to a letter id.
		 */
		ArrayList<CVCoverLetter> coverLetters;
		ListView listCoverLetter;
		int mNum;
		Context thisContext = null;
		private LinearLayout listCoverLetterStage;
		private LinearLayout loadCoverLetterStage;
		private LinearLayout emptyCoverLetterStage;
		private ArrayList<Integer> coverLetterIdList;
		/**
		 * Id, not list position, of the letter last long-pressed; the edit intent, the delete
		 * request and the local delete all read it later.
		 */
		int idCoverLetterOnLongClick = 0;
		ArrayList<String> titleList;
		ArrayAdapter<String> adapter = null;

		/**
		 * Create a new instance of FragmentCoverLetter, providing "num" as an
		 * argument.
		 */
		static FragmentCoverLetter newInstance(int num) {
			FragmentCoverLetter f = new FragmentCoverLetter();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			// Stored in the fragment arguments rather than a field, so the value is still there
			// when the framework re-creates the fragment.
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Falls back to 1 when the fragment was built without arguments.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.cover_letter, container, false);

			initCreateView(v);

			return v;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			boolean isNew; 
			switch (requestCode) {
				case ADD_COVER_LETTER_ACTIVITY:
					if(resultCode == Activity.RESULT_OK) {
						refreshList();
					}
					break;
				case PREVIEW_COVER_LETTER_ACTIVITY:
					if(resultCode == Activity.RESULT_OK) {
						refreshList();
					}
					break;
				// The editor reports through extras; the list reloads only when an existing letter
				// came back with isTitleChanged true. For example isNew false with isTitleChanged
				// false changes nothing, and a missing isNew defaults to true, which also skips
				// the reload.
				case EDIT_COVER_LETTER_ACTIVITY:
					if(resultCode == Activity.RESULT_OK) {	
						isNew = data.getBooleanExtra("isNew", true);
						if(!isNew) {
							boolean isTitleChanged = data.getBooleanExtra("isTitleChanged", false);
							if(isTitleChanged) {
								refreshList();
							}
						}
					}
					break;
				default:
					break;
			}
		}

		private void initCreateView(View v) {
			// Kept for the dialogs, adapter and intents, which are built later inside listeners
			// and handlers.
			thisContext = getActivity();

			listCoverLetter = (ListView) v.findViewById(R.id.listCoverLetter);
			listCoverLetterStage = (LinearLayout) v
					.findViewById(R.id.listCoverLetterStage);
			loadCoverLetterStage = (LinearLayout) v
					.findViewById(R.id.loadCoverLetterStage);
			emptyCoverLetterStage = (LinearLayout) v
					.findViewById(R.id.emptyCoverLetterStage);

			this.titleList = new ArrayList<String>();
			this.titleList.clear();
			this.coverLetterIdList = new ArrayList<Integer>();
			this.coverLetterIdList.clear();

			// Loads the list before the listeners are attached; until the success reply arrives
			// coverLetters is still null.
			refreshList();

			listCoverLetter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {
					Intent clPreviewIntent = new Intent(thisContext, CoverLetterPreview.class);
					clPreviewIntent.putExtra("selectedID", coverLetters.get(position).id);
					// Passes the title from titleList so the preview screen can show it without
					// looking the letter up first.
					clPreviewIntent.putExtra("title", titleList.get(position));
					startActivityForResult(clPreviewIntent, PREVIEW_COVER_LETTER_ACTIVITY);
					getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
				}
			});
			listCoverLetter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(
								AdapterView<?> parent,
								View view, 
								final int position,
								long id) {
							final CharSequence[] items = {
									getString(R.string.edit_cover_letter),
									getString(R.string.delete_cover_letter) };
							
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(thisContext);
							
							
							dialogBuilder.setTitle(getString(R.string.cover_letter_actions));
							idCoverLetterOnLongClick = coverLetters.get(position).id;
							dialogBuilder.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int index) {
											// Picks the action by comparing the chosen label with
											// the string resources rather than by index, so the
											// labels must stay distinct.
											if (items[index].equals(getString(R.string.edit_cover_letter))) {
												Intent clEditIntent = new Intent(thisContext, CoverLetterEdit.class);
												clEditIntent.putExtra("selectedID", idCoverLetterOnLongClick);
												clEditIntent.putExtra("isNew", false);
												startActivityForResult(clEditIntent, EDIT_COVER_LETTER_ACTIVITY);
												getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
											}
											else if (items[index].equals(getString(R.string.delete_cover_letter))) {
												// The delete dialog takes the id from
												// idCoverLetterOnLongClick, which was set above
												// before this dialog was shown.
												showDeleteAlert(false);
											}											
										}
									});
							dialogBuilder.setCancelable(true);
							AlertDialog alertD = dialogBuilder.create();
							alertD.show();
							// Returning true consumes the long press, so no normal item click
							// follows it.
							return true;
				}
			});
		}

		/**
		 * Each of these three methods hides the other two stages, so exactly one of list, empty
		 * and loading is visible afterwards.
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

		public void refreshList() {
			// what: 0 = starting, 1 = failed, 2 = success
			Handler coverLetterHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					case 0:
						showLoading();
						break;
					case 1:
						// A failed request shows the empty stage, the same as a reply whose status
						// is not "1".
						Exception e = (Exception) message.obj;
						e.printStackTrace();
						showEmpty();
						break;
					case 2:
						String response = (String) message.obj;
						JSONObject dataJSONObj;
						JSONArray dataJSONArray = new JSONArray();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							String status = jsonObject.optString("status");
							// Only a status of "1" counts as success; for example "0" or a missing
							// status, which optString returns as an empty string, leads to the
							// empty stage.
							if (status.equalsIgnoreCase("1")) {
								dataJSONObj = new JSONObject(response);
								dataJSONArray = new JSONArray(
										dataJSONObj.optString("cover_letters"));
								
								// Initiate Adapter
								coverLetters = new ArrayList<CVCoverLetter>();
								titleList.clear();
								for (int i = 0;
										 i < dataJSONArray.length();
										 i += 1) {
									CVCoverLetter coverLetter = new CVCoverLetter(
											dataJSONArray.getJSONObject(i));
									coverLetters.add(coverLetter);
									titleList.add(coverLetter.title);
								}
								// A new adapter is built on every reload instead of notifying the
								// old one.
								adapter = new ArrayAdapter<String>(
										thisContext, 
										R.layout.list_item_cover_letter, 
										titleList
									);
								listCoverLetter.setAdapter(adapter);
								
								showList();
							} else {
								showEmpty();
							}

						} catch (Exception e1) {
							e1.printStackTrace();
							Toast.makeText(thisContext, getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
							showEmpty();
						}
						break;
					}
				}
			};
			CVCoverLetter.getCoverLetterTitleList(coverLetterHandler);
		}
		
		final void showDeleteAlert(final boolean isUpPress) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(thisContext);
			
			dialogBuilder.setTitle(getString(R.string.delete_cover_letter));
			dialogBuilder.setMessage(getString(R.string.prompt_delete_cover_letter));

			dialogBuilder.setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					deleteCoverLetter(idCoverLetterOnLongClick);
				}
			});

			dialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
				}
			});
			
			dialogBuilder.setCancelable(true);
			AlertDialog alertD = dialogBuilder.create();
			alertD.show();
		}
		
		final void deleteCoverLetter(int mPostID) {
			// what: 0 = starting, 1 = failed, 2 = success
			Handler deleteHandler = new Handler() {
				// This first dialog is never shown; case 0 replaces it with the one returned by
				// ProgressDialog.show.
				ProgressDialog pd = new ProgressDialog(thisContext);

				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					case 0:
						pd = ProgressDialog.show(thisContext, "",
								getText(R.string.loading));
						// Not cancelable, so the user cannot dismiss the loading dialog while the
						// delete request is still running.
						pd.setCancelable(false);
						break;
					case 1:
						pd.dismiss();
						Exception e = (Exception) message.obj;
						e.printStackTrace();
						break;
					case 2:
						pd.dismiss();
						String response = (String) message.obj;
						try {
							pd.dismiss();
							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.optString("status");
							if (status.equalsIgnoreCase("1")) {
								// After the server confirms, the same letter is removed from local
								// storage before the list is reloaded from the server.
								new CVCoverLetterDataSource(getActivity().getApplication()).delete(idCoverLetterOnLongClick);
								
								refreshList();
							} else {
								// On a refused delete the server's own message is shown as a toast
								// and the list is left unchanged.
								String messages = jsonObject.optString("message");
								Toast.makeText(thisContext, messages,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						break;
					}
				}
			};
			// The server request uses the mPostID argument, while the success path reads
			// idCoverLetterOnLongClick; in the flow shown they hold the same id.
			CVCoverLetter.deleteCoverLetter(deleteHandler, mPostID);
		}
		
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.cover_letter_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {

		case R.id.menu_create_cover_letter:
			// The editor starts after a 50 ms delay, with selectedID -1 and isNew true marking a
			// new letter.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent clEditIntent = new Intent(TabCoverLetter.this, CoverLetterEdit.class);
					clEditIntent.putExtra("selectedID", -1);
					clEditIntent.putExtra("isNew", true);
					// Started from the list, so that its result reaches the list.
					getSupportFragmentManager().findFragmentById(R.id.simple_fragment).startActivityForResult(clEditIntent, ADD_COVER_LETTER_ACTIVITY);
					overridePendingTransition(R.anim.incoming_right_left,R.anim.outcoming_right_left);
				}
			}, 50);
			
			result = false;
			break;

		case android.R.id.home:
			new Handler().postDelayed(new Runnable() {
				public void run() {
					finish();
					overridePendingTransition(R.anim.incoming_left_right,R.anim.outcoming_left_right);
				}
			}, 200);
			// Both handled items return false after scheduling their delayed action.
			result = false;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back always finishes the activity after 200 ms with the reverse
		// slide, even when fragments were pushed by addFragmentToStack.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(R.anim.incoming_left_right,R.anim.outcoming_left_right);
			}
		}, 200);
	}

}
