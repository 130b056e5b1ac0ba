/*
 * Refreshes local copies of the logged-in user's cover letters and gallery files from the server.
 * initLoadData builds one Handler per request, starts both requests only when a user is logged in,
 * and each handler replaces its local table with the items parsed from the server reply. Messages
 * use what 0 for start, 1 for failure with the exception in obj, and 2 for completion with the
 * response string in obj.
 */
package com.ixmevel.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixmevel.datasources.CVCoverLetterDataSource;
import com.ixmevel.datasources.JobseekerGalleryDataSource;
import com.ixmevel.models.CVCoverLetter;
import com.ixmevel.models.JobseekerGallery;
import com.ixmevel.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataLoader {

	public static void initLoadData(final Context context) {
		User userLogin = new User();
		// A null result means no user is logged in, and then no request is made.
		userLogin = User.getLoggedInUser(context);

		final boolean isLogin = userLogin != null;

		Handler coverLetterHandler = new Handler() {
			// The data source is created when the handler is built, using the context passed to
			// initLoadData.
			CVCoverLetterDataSource mCoverLetterDataSource = new CVCoverLetterDataSource(
					context);

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // request started
					Log.i("COVER LETTER", "Start");
					break;

				case 1: // request failed
					Exception err = (Exception) msg.obj;
					err.printStackTrace();
					break;

				case 2: // request completed

					String response = (String) msg.obj;
					Log.i("COVER LETTER response", response);
					try {
						/// parse JSON result

						JSONObject jsonData = new JSONObject(response);
						// The table is cleared once the reply parses as JSON, before the status is
						// checked. A reply whose status is not "1" therefore leaves the local
						// cover-letter table empty.
						mCoverLetterDataSource.deleteAll();

						String status = jsonData.optString("status");
						Log.i("COVER LETTER status", status);
						if (status.equalsIgnoreCase("1")) {
							JSONObject dataJSONObj = new JSONObject(response);
							JSONArray dataJSONArray = new JSONArray(
									dataJSONObj.optString("cover_letters"));

							final ArrayList<CVCoverLetter> coverLetterList = new ArrayList<CVCoverLetter>();
							// Each array element becomes a CVCoverLetter and is inserted one by
							// one. A bad element throws into the catch below and leaves the rows
							// inserted before it in place.
							for (int i = 0; i < dataJSONArray.length(); i++) {
								CVCoverLetter mCoverLetter = new CVCoverLetter(
										dataJSONArray.getJSONObject(i));
								coverLetterList.add(mCoverLetter);
								mCoverLetterDataSource
										.insertCoverLetter(mCoverLetter);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
			}
		};

		Handler fileHandler = new Handler() {
			JobseekerGalleryDataSource mJobseekerGalleryDataSource = new JobseekerGalleryDataSource(
					context);

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // request started
					Log.i("FILE", "Start");
					break;

				case 1: // request failed
					Exception err = (Exception) msg.obj;
					err.printStackTrace();
					// Unlike the cover-letter request, a failed file request also tells the user
					// with a toast.
					Toast.makeText(
							context,
							"Network Connection Failed: Could not connect to server. Please, try again in a moment.",
							Toast.LENGTH_LONG).show();
					break;

				case 2: // request completed

					String response = (String) msg.obj;
					Log.i("FILE response", response);
					try {
						/// parse JSON result

						JSONObject jsonData = new JSONObject(response);
						// Same clear-then-fill order as the cover-letter handler: a non-"1" status
						// empties the local gallery table.
						mJobseekerGalleryDataSource.deleteAll();

						String status = jsonData.optString("status");
						Log.i("FILE status", status);
						if (status.equalsIgnoreCase("1")) {
							JSONObject dataJSONObj = new JSONObject(response);
							JSONArray dataJSONArray = new JSONArray(
									dataJSONObj.optString("files"));

							final ArrayList<JobseekerGallery> fileList = new ArrayList<JobseekerGallery>();
							for (int i = 0; i < dataJSONArray.length(); i++) {
								JobseekerGallery mJobseekerGallery = new JobseekerGallery(
										dataJSONArray.getJSONObject(i));
								fileList.add(mJobseekerGallery);
								mJobseekerGalleryDataSource
										.insertGallery(mJobseekerGallery);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
			}
		};

		// The handlers are created on every call, but requests only go out for a logged-in user.
		if (isLogin) {
			CVCoverLetter.getCoverLetterTitleList(coverLetterHandler);
			JobseekerGallery.getFileTitleList(fileHandler);
		}

	}
}
