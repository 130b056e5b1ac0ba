/*
 * Full-screen, title-less activity that previews an image file whose path arrives in the
 * "image_path" extra and reports the user's choice back to the caller. The bitmap is loaded
 * against the screen size, and either button finishes the activity with a result Intent carrying
 * "Status" and "cardPath".
 */
package com.ixmevel.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.ixmevel.R;
import com.ixmevel.helpers.FileUtils;

/**
 * Silences lint's API-level check, which would flag calls such as Display.getSize.
 */
@SuppressLint("NewApi")
public class ImagePreview extends Activity implements OnClickListener {

    private Button cancel;
    private Button ok;
    private Bitmap imageBitmap;
    private String imagePath = "";

    private int MAX_HEIGHT = 800;
    private int MAX_WIDTH = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_preview);

        ImageView imagePreview = (ImageView) findViewById(R.id.image_area);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            imagePath = extras.getString("image_path");

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // The display's pixel size replaces the 480x800 defaults as the bounds passed to
            // FileUtils.getBitmap, height first.
            MAX_WIDTH = size.x;
            MAX_HEIGHT = size.y;


            imageBitmap = FileUtils.getBitmap(imagePath, MAX_HEIGHT, MAX_WIDTH);
            imagePreview.setImageBitmap(imageBitmap);
        }

        cancel = (Button) findViewById(R.id.cancel_button);
        cancel.setOnClickListener(this);

        ok = (Button) findViewById(R.id.ok_button);
        ok.setOnClickListener(this);
    }

    public void onClick(View v) {
        String status = "cancel";
        String cardPath = "";

        if (v == cancel) {
            status = "cancel";
            cardPath = "";
        } else if (v == ok) {
            status = "OK";
            cardPath = imagePath;
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("Status", status);
        resultIntent.putExtra("cardPath", cardPath);

        // RESULT_OK is sent for both buttons, so the caller must check the "Status" extra ("OK" or
        // "cancel") to tell them apart; any other clicked view also reports "cancel".
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
