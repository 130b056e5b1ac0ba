/*
 * Offers two ways to get an image, a gallery chooser and the camera, and both return to
 * onActivityResult under their own request code. A gallery pick is resolved to a file path through
 * the MediaStore DATA column, while a camera shot is read back from the fixed cache file it was
 * told to write. Only a path accepted by FileUtils.isFileJpgOrPng ends the screen with a result.
 */
package com.ixmevel.controllers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.helpers.FileUtils;

import java.io.File;

/**
 * Lets the user take a photo or choose an image from the gallery, and returns RESULT_OK with the
 * image's absolute path in the "path" extra. A canceled pick leaves the choice open.
 */
public class ImagePicker extends Activity {
	/**
	 * The two request codes only need to differ; onActivityResult uses them to tell a gallery pick
	 * from a camera shot.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 3;
	/**
	 * Each capture writes this same file, so a new photo replaces the previous one.
	 */
	private static final String DEFAULT_IMAGE_FROM_CAMERA_NAME = "image_from_camera.jpg";
	private static final String PATH_TO_CACHE = Environment.getExternalStorageDirectory() + "/Android/data/com.ixmevel/cache/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_card);

		findViewById(R.id.choose_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickerIntent = new Intent(Intent.ACTION_PICK);
				pickerIntent.setType("image/*");
				startActivityForResult(Intent.createChooser(pickerIntent, "Complete action using"), PICK_FROM_FILE);
			}
		});

		findViewById(R.id.camera_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The folder is made first so the camera app has a place to write the output file.
				File cacheFolder = new File(PATH_TO_CACHE);
				if (!cacheFolder.exists()) {
					cacheFolder.mkdirs();
				}
				// The camera writes the photo to this fixed file and returns no data Intent.
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PATH_TO_CACHE, DEFAULT_IMAGE_FROM_CAMERA_NAME)));
				startActivityForResult(takePictureIntent, PICK_FROM_CAMERA);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This check applies to both request codes, so a failed camera shot also keeps the screen
		// open.
		if (resultCode != RESULT_OK) {
			return;
		}

		String imagePath = null;
		if (requestCode == PICK_FROM_FILE && data != null && data.getData() != null) {
			// The content URI from the gallery is queried for its file path; with no row or no
			// such column the path stays null.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
					imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				}
				cursor.close();
			}
		} else if (requestCode == PICK_FROM_CAMERA) {
			// The camera returns no data, so the path is rebuilt from the same constants used for
			// EXTRA_OUTPUT.
			imagePath = new File(PATH_TO_CACHE, DEFAULT_IMAGE_FROM_CAMERA_NAME).getAbsolutePath();
		}

		// Any other result shows the allowed-extensions message and keeps the screen open for
		// another try.
		if (FileUtils.isFileJpgOrPng(imagePath)) {
			Intent resultIntent = new Intent();
			// The caller reads the chosen file's absolute path from this "path" extra.
			resultIntent.putExtra("path", imagePath);
			setResult(RESULT_OK, resultIntent);
			finish();
		} else {
			Toast.makeText(this, getString(R.string.allowed_file_extensions), Toast.LENGTH_SHORT).show();
		}
	}
}
