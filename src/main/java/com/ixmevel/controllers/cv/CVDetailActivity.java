package com.ixmevel.controllers.cv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Base of the CV section screens. The action bar offers Save, which calls saveDataChanges(); the
 * home icon closes the screen with the back slide. Subclasses set their own layout and call
 * loadCurrentData() once their views exist.
 */
public abstract class CVDetailActivity extends SherlockActivity {

	/**
	 * Opens a date picker on today's date and writes the picked date as yyyy-MM-dd, the form the
	 * server keeps, into the clicked field.
	 */
	protected View.OnClickListener dateBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			Calendar today = Calendar.getInstance();
			new DatePickerDialog(CVDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker picker, int year, int month, int day) {
					((TextView) v).setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
				}
			}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.itb_career_center_logo);
	}

	protected abstract void loadCurrentData();

	protected abstract void saveDataChanges();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.cv_detail_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_save) {
			saveDataChanges();
			return true;
		}
		// The home icon: finish after 200 ms so the press shows, then slide back.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(R.anim.incoming_left_right, R.anim.outcoming_left_right);
			}
		}, 200);
		return true;
	}

	/**
	 * Makes the button open a list dialog of the array's items titled title; the picked item
	 * becomes the button's text, which the section reads back on save. The dialog is bound to this
	 * button alone, so id (the callers' key for it) is not needed here.
	 */
	protected void dropdownBtnOnClick(final Context context, final String title, final int arrayRes, final Button button, int id) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] items = context.getResources().getStringArray(arrayRes);
				new AlertDialog.Builder(context).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						button.setText(items[which]);
					}
				}).show();
			}
		});
	}
}
