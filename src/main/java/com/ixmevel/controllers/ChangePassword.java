package com.ixmevel.controllers;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixmevel.R;

/**
 * Activity that only inflates the change_password layout; it binds no views and loads no data.
 */
public class ChangePassword extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
	}

}
