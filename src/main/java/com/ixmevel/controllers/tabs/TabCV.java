/*
 * Shows the curriculum vitae menu with a profile photo, and handles taking, previewing, uploading
 * and refreshing that photo. The activity adds one FragmentCV on its first creation, sets up the
 * action bar, and closes itself with a delayed, animated finish on back or on any menu item. The
 * fragment sets up each CV section entry to open its own activity after a 50 ms delay. Tapping the
 * photo opens a dialog to pick a gallery image or take a camera shot. A picked JPG or PNG goes
 * through ImagePreview, and a camera shot or an approved preview is encoded and uploaded through
 * CVProfile; a successful upload reloads the photo, first from the cached file and then from the
 * server using the stored last-modified value.
 */
package com.ixmevel.controllers.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmevel.R;
import com.ixmevel.config.Appconfig;
import com.ixmevel.controllers.ImagePreview;
import com.ixmevel.controllers.cv.Academic;
import com.ixmevel.controllers.cv.Additional;
import com.ixmevel.controllers.cv.Award;
import com.ixmevel.controllers.cv.Committee;
import com.ixmevel.controllers.cv.Employment;
import com.ixmevel.controllers.cv.FamilyCondition;
import com.ixmevel.controllers.cv.FamilyList;
import com.ixmevel.controllers.cv.ForeignLang;
import com.ixmevel.controllers.cv.Health;
import com.ixmevel.controllers.cv.Interest;
import com.ixmevel.controllers.cv.LiveStatus;
import com.ixmevel.controllers.cv.Organization;
import com.ixmevel.controllers.cv.Paper;
import com.ixmevel.controllers.cv.PersonalDetailActivity;
import com.ixmevel.controllers.cv.Practical;
import com.ixmevel.controllers.cv.Reference;
import com.ixmevel.controllers.cv.Scholarship;
import com.ixmevel.controllers.cv.Skill;
import com.ixmevel.controllers.cv.Toefl;
import com.ixmevel.controllers.cv.Training;
import com.ixmevel.controllers.cv.WorkSituated;
import com.ixmevel.datasources.CVProfilePictureDataSource;
import com.ixmevel.helpers.Base64;
import com.ixmevel.helpers.FileUtils;
import com.ixmevel.models.CVProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Hosts FragmentCV in R.id.simple_fragment and owns the action bar setup and the animated exit
 * that both back and menu selection use.
 */
public class TabCV extends SherlockFragmentActivity {
	
	/**
	 * Passed to the fragment as its "num" argument and saved under "level"; this class only ever
	 * sets it to 1 or restores it from saved state.
	 */
	int mStackLevel = 1;
	private ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_stack);
		
		// The fragment is added only on first creation, because on recreation the fragment manager
		// restores the existing fragment and adding again would stack a second copy.
		if (savedInstanceState == null) {
            Fragment newFragment = FragmentCV.newInstance(mStackLevel);
            getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, newFragment).commit();
        } else {
            mStackLevel = savedInstanceState.getInt("level");
        }
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);
		actionBar.setTitle("Curriculum Vitae");
		
		// Pads the action bar's home icon by 12 pixels on the left and right so the logo does not
		// touch the edges.
		android.widget.ImageView view = (android.widget.ImageView)findViewById(android.R.id.home);
		view.setPadding(12, 0, 12, 0);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("level", mStackLevel);
	}
	
	@Override
    public void onBackPressed() {
		finishActivity();
    }
	
	/**
	 * Every menu item, including home/up, closes the activity; returning false reports the item as
	 * not consumed.
	 */
	@Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem _item) {
	   finishActivity();
       return false; 
    }
	
	/**
	 * Posts the finish to the main thread 200 ms later; overridePendingTransition is called right
	 * after finish so the left-to-right exit animation is used instead of the default. Repeated
	 * presses within the delay each post their own finish.
	 */
	private void finishActivity() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				TabCV.this.finish();
				TabCV.this.overridePendingTransition(R.anim.incoming_left_right, R.anim.outcoming_left_right);
			}
		}, 200);
	}
	
	/**
	 * Builds the CV section menu and manages the profile photo: the picture dialog, the activity
	 * results, the encoded upload and the server fetch that refreshes the cached copy.
	 */
	public static class FragmentCV extends SherlockFragment implements View.OnClickListener {
		
        /**
         * Name of the local copy of the server photo inside the CV folder; FILE_PHOTO and
         * setImageFromPath both build their paths from it.
         */
        private static final String DEFAULT_PROFILE_PICTURE_NAME = "USER.jpg";
        /**
         * File name the camera writes to inside the DCIM folder; getImageUri and the camera result
         * branch must build the same path.
         */
        private static final String DEFAULT_PROFILE_PICTURE_NAME_DCIM = "Profile Picture.jpg";
        /**
         * Request codes 1, 3 and 5 tell onActivityResult which branch to take, so they must stay
         * distinct.
         */
        private static final int FROM_IMAGE_PREVIEW = 5;
		private static final int PICK_FROM_CAMERA = 1;
		private static final int PICK_FROM_FILE = 3;
		/**
		 * Computed once when the class loads from the external storage directory, so it does not
		 * follow later changes to that storage.
		 */
		private static final String PATH_TO_IXMEVEL_DCIM = Environment.getExternalStorageDirectory()+"/DCIM/IXMEVEL/";
		final static String PATH_TO_CV = Appconfig.CV_PATH;
		final static File FOLDER_CV = new File(PATH_TO_CV);
		final static File FILE_PHOTO = new File(PATH_TO_CV,DEFAULT_PROFILE_PICTURE_NAME);
        Dialog getPictureDialog = null;
        /**
         * Bounds handed to FileUtils.imageToStringFixRotating when the image is encoded for
         * upload.
         */
        private final int MAX_HEIGHT_TO_UPLOAD = 1024;
        private final int MAX_WIDTH_TO_UPLOAD = 1024;
        /**
         * Holds the path most recently passed to uploadAndSavePhoto.
         */
        private String usedPath = null;
        
        /**
         * Stores the last-modified string returned by the server; initSetUpPhoto reads it back and
         * sends it with each photo request.
         */
        CVProfilePictureDataSource proSource;
        
		private ImageView profilePhoto;
        TextView 	 		personalDetailBtn,
        			 		formalEducationBtn,
        			 		toeflBtn,
        			        foreignLangBtn,
        			        skillBtn,
        			        scholarshipBtn,
        			        honorAwardBtn,
        			        paperBtn,
        			        healthBtn,
        			        practicalBtn,
        			        organizationBtn,
        			        committeeBtn,
        			        employmentBtn,
        			        trainingBtn,
        			        familyListBtn,
        			        familyConditionBtn,
        			        workSituatedBtn,
        			        referenceBtn,
        			        interestBtn,
        			        liveStatusBtn,
        			        additionalBtn;
        
        ProgressBar onLoadPhotoPB;
        
		/**
		 * Taken from the "num" argument, falling back to 1 when the fragment has no arguments.
		 */
		int mNum;
		
		/**
		 * Puts num into the arguments bundle rather than a field, so the value is still there when
		 * the system recreates the fragment.
		 */
		static FragmentCV newInstance(int num) {
			FragmentCV f = new FragmentCV();
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}
		
		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.cv_edit, container, false);
            initCVActionButtons(v);
            return v;
        }
		
		/**
		 * Binds the photo, progress bar and section entries from the inflated view and sets their
		 * listeners, then starts the photo load. It runs from onCreateView, so every newly created
		 * view shows the cached photo again and asks the server for a newer one.
		 */
		private void initCVActionButtons(View v) {
			proSource = new CVProfilePictureDataSource(getActivity().getBaseContext());
			profilePhoto = (ImageView) v.findViewById(R.id.profile_foto);
			personalDetailBtn = (TextView) v.findViewById(R.id.cv_personal_detail); 
			formalEducationBtn = (TextView) v.findViewById(R.id.cv_formal_education);
			toeflBtn = (TextView) v.findViewById(R.id.cv_toefl);
			foreignLangBtn = (TextView) v.findViewById(R.id.cv_foreign_lang);
			skillBtn = (TextView) v.findViewById(R.id.cv_skill);
			scholarshipBtn = (TextView) v.findViewById(R.id.cv_scholarship);
			honorAwardBtn = (TextView) v.findViewById(R.id.cv_hna);
			paperBtn = (TextView) v.findViewById(R.id.cv_paper);
			healthBtn = (TextView) v.findViewById(R.id.cv_health);
			practicalBtn = (TextView) v.findViewById(R.id.cv_practical);
			organizationBtn = (TextView) v.findViewById(R.id.cv_organization);
			committeeBtn = (TextView) v.findViewById(R.id.cv_committee);
			employmentBtn = (TextView) v.findViewById(R.id.cv_employment);
			trainingBtn = (TextView) v.findViewById(R.id.cv_training);
			familyListBtn = (TextView) v.findViewById(R.id.cv_family_list);
			familyConditionBtn = (TextView) v.findViewById(R.id.cv_family_condition);
			workSituatedBtn = (TextView) v.findViewById(R.id.cv_work_situated);
			referenceBtn = (TextView) v.findViewById(R.id.cv_reference);
			interestBtn = (TextView) v.findViewById(R.id.cv_interest);
			liveStatusBtn = (TextView) v.findViewById(R.id.cv_live_status);
			additionalBtn = (TextView) v.findViewById(R.id.cv_additional);
			
			onLoadPhotoPB = (ProgressBar) v.findViewById(R.id.onLoadPhotoPB);
			
			profilePhoto.setOnClickListener(this);
			
			// Each section listener follows the same pattern: after a 50 ms delay on the main
			// thread it starts the section activity and slides it in from the right.
			personalDetailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), PersonalDetailActivity.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			formalEducationBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Academic.class);
							// The formal education screen is the only section launched with the
							// "isEdit" extra set to true.
							mainIntent.putExtra("isEdit", true);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			toeflBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Toefl.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			foreignLangBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), ForeignLang.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			skillBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Skill.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			scholarshipBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Scholarship.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			honorAwardBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Award.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			paperBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Paper.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			healthBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Health.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			practicalBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Practical.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			organizationBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Organization.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			committeeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Committee.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			employmentBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Employment.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			trainingBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Training.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			familyListBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), FamilyList.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			familyConditionBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), FamilyCondition.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			workSituatedBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), WorkSituated.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			referenceBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Reference.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			interestBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Interest.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			
			liveStatusBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), LiveStatus.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			additionalBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					Handler handlePDNav = new Handler();
					handlePDNav.postDelayed(new Runnable() {
						public void run() {
							Intent mainIntent = new Intent(getActivity().getBaseContext(), Additional.class);
							startActivity(mainIntent);
							getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
						}
					}, 50);
				}
			});
			// Must run after profilePhoto and onLoadPhotoPB are bound, because both the immediate
			// cached display and the fetch handler use them.
			initSetUpPhoto();
		}

		/**
		 * Only the profile photo registers this fragment as its click listener; any other id falls
		 * through and does nothing.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.profile_foto:
				showGetPictureOption();
				break;
			default:
				break;
			}
		}
		
		private void showGetPictureOption() {
			// The dialog is kept in a field so the button listeners inside it can dismiss it after
			// starting their activity.
			getPictureDialog = new Dialog(getActivity());
            getPictureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getPictureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getPictureDialog.setContentView(R.layout.upload_card);

            Button chooseFile = (Button) getPictureDialog.findViewById(R.id.choose_file);
            chooseFile.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Launch the file picker
                    Intent cardPickerIntent = new Intent(Intent.ACTION_PICK);
                    cardPickerIntent.setType("image/*");
                    // The chooser's result comes back to onActivityResult with PICK_FROM_FILE.
                    startActivityForResult(Intent.createChooser(cardPickerIntent, "Complete action using"), PICK_FROM_FILE);
                    getPictureDialog.dismiss();
                }
            });

            ImageView cameraButton = (ImageView) getPictureDialog.findViewById(R.id.camera_button);
            cameraButton.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    Intent take_picture_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to the fixed DCIM file,
                    // so each capture overwrites the previous one and the result branch reads it
                    // from the same path.
                    take_picture_intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri() );
                    startActivityForResult(take_picture_intent, PICK_FROM_CAMERA);
                    getPictureDialog.dismiss();
                }
            });
            
            getPictureDialog.show();
		}
		
		/**
		 * Creates the DCIM folder when it is missing, ignoring the result of mkdirs, and returns a
		 * file URI for the capture target.
		 */
		final Uri getImageUri(){
			File cahceFolder = new File(PATH_TO_IXMEVEL_DCIM);
        	if(!cahceFolder.exists()){
        		cahceFolder.mkdirs();
        	}
            File picture = new File(PATH_TO_IXMEVEL_DCIM, DEFAULT_PROFILE_PICTURE_NAME_DCIM);
            return Uri.fromFile(picture);
        }
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A picked gallery item is resolved to a file path through the MediaStore DATA column.
			// Only paths that FileUtils accepts as JPG or PNG go on to the preview; others get a
			// toast. Any exception in the lookup is printed and the pick is dropped.
			if (requestCode == PICK_FROM_FILE) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    //Get the image URI
                    try {
                        Uri selectedImage = data.getData();
                        
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        // Get the cursor
                        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        // Move to first row
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String imagePath = cursor.getString(columnIndex);
                        cursor.close();
                        if( FileUtils.isFileJpgOrPng(imagePath)  ){
                        	launchImagePreview(imagePath);
                        }else{
                        	Toast.makeText(getActivity(), getString(R.string.allowed_file_extensions), Toast.LENGTH_SHORT).show() ;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } //If the file pick is canceled, do nothing
            } else if (requestCode == PICK_FROM_CAMERA) {
                if (resultCode == Activity.RESULT_OK) {
                    File picture = new File(PATH_TO_IXMEVEL_DCIM, DEFAULT_PROFILE_PICTURE_NAME_DCIM);
                    String path = picture.getAbsolutePath();

                    uploadAndSavePhoto(path);
                } //If taking the picture is canceled, do nothing
            } else if ( requestCode == FROM_IMAGE_PREVIEW ) {
                if ( resultCode == Activity.RESULT_OK ){
                    //User has approved the image
                    if ( data.getStringExtra("Status").equalsIgnoreCase("OK") ){
                        String path = data.getStringExtra("cardPath");
                        uploadAndSavePhoto(path);
                    }
                }
            }
		}
		
		/**
		 * Sends the chosen path as "image_path"; the answer returns to onActivityResult under
		 * FROM_IMAGE_PREVIEW.
		 */
		private void launchImagePreview(String imagePath) {
            Intent imagePreviewIntent = new Intent(getActivity().getBaseContext(),ImagePreview.class);
            imagePreviewIntent.putExtra("image_path",imagePath);
            startActivityForResult(imagePreviewIntent, FROM_IMAGE_PREVIEW);
        }
		
		/**
		 * Encodes the image on the calling thread before the upload starts, using the 1024 by 1024
		 * bounds. CVProfile.updateProfilePicture then reports through the handler: what 0 shows a
		 * progress dialog, 1 carries an Exception, and 2 carries the response string.
		 */
		private void uploadAndSavePhoto(String path) {
			usedPath = path;
			String profilePicture = FileUtils.imageToStringFixRotating(usedPath, MAX_HEIGHT_TO_UPLOAD, MAX_WIDTH_TO_UPLOAD);

			Handler uploadHandler = new Handler() {
				// Starts as a dialog that is never shown, so cases 1 and 2 have something to
				// dismiss even if message 0 never arrives; case 0 replaces it with the shown
				// dialog.
				ProgressDialog pd = new ProgressDialog(getActivity());

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
						break;
					case 1: {
						pd.dismiss();
						Exception e = (Exception) msg.obj;
						e.printStackTrace();
						Toast.makeText(getActivity(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					}
						break;
					case 2: {
						pd.dismiss();
						String response = (String) msg.obj;
						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.optInt("status");
							// Only status 1 triggers a reload through initSetUpPhoto, which
							// fetches the newly stored photo. Any other status is ignored
							// silently, and an unparsable response shows the parse-failed toast.
							if (status == 1) {
								
								initSetUpPhoto();
								
							}
						} catch (Exception e) {
							Toast.makeText(getActivity(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();

						}
					}
						break;
					}
				}
			};

			CVProfile.updateProfilePicture(uploadHandler, profilePicture);
		}
		
		/**
		 * Shows the cached file right away, then asks the server for the photo, sending the stored
		 * last-modified value. The handler hides the progress bar on failure or response. On
		 * status 1 it stores the new last-modified value, and if photo_string is not empty it
		 * writes the decoded bytes over the cached file and shows it. For example, a status of 1
		 * with an empty photo_string updates the stored timestamp but keeps the cached image on
		 * screen.
		 */
		final void initSetUpPhoto() {
			setImageFromPath(PATH_TO_CV+DEFAULT_PROFILE_PICTURE_NAME);

			@SuppressLint("HandlerLeak") Handler getPhotoHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						onLoadPhotoPB.setVisibility(ProgressBar.VISIBLE);
						break;
					case 1: {
						onLoadPhotoPB.setVisibility(ProgressBar.GONE);
						Exception e = (Exception) msg.obj;
						e.printStackTrace();
						Toast.makeText(getActivity(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					}
						break;
					case 2: {
						onLoadPhotoPB.setVisibility(ProgressBar.GONE);
						String response = (String) msg.obj;
						try {
							JSONObject getPhotoJSONObj = new JSONObject(response);
							int status = getPhotoJSONObj.optInt("status");

							if (status == 1) {
								String photoString = getPhotoJSONObj.optString("photo_string");
								
								String lastModString = getPhotoJSONObj.optString("last_modified");
								// The timestamp is stored before the empty-photo check, so it is
								// saved whether or not new image data came with it.
								proSource.insert(lastModString);

								if (!photoString.equalsIgnoreCase("")) {
									try {
										// The photo arrives as a Base64 string and is decoded to
										// raw bytes before it is written to disk.
										byte[] imageAsBytes = Base64.decode(photoString.getBytes());
										if(!FOLDER_CV.exists()){
											FOLDER_CV.mkdirs();
										}
										// The stream below opens in append mode, so the old file
										// must be deleted first; otherwise the new bytes would be
										// added after the old image instead of replacing it.
										if( FILE_PHOTO.exists() ){
											FILE_PHOTO.delete();
										}
										FileOutputStream os = new FileOutputStream(FILE_PHOTO, true); 
										os.write(imageAsBytes); 
										os.flush(); 
										os.close(); 
										// Shows the newly written file right away, so the view
										// matches the server copy without waiting for another
										// fetch.
										setImageFromPath(PATH_TO_CV+DEFAULT_PROFILE_PICTURE_NAME);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception e) {
							Toast.makeText(getActivity(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
						}
					}
						break;
					}
				}
			};

			String lastModString = proSource.getDateModified();
			CVProfile.getProfilePicture(getPhotoHandler, lastModString);
		}
		
		/**
		 * Decodes the file only when it exists; otherwise the current image stays. If
		 * BitmapFactory cannot decode the file it returns null, which clears the view, and any
		 * exception is printed and swallowed.
		 */
		final void setImageFromPath(String pathName) {
			try {
				if (new File(pathName).exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(pathName);
					profilePhoto.setImageBitmap(bmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
