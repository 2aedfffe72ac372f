/*
 * Lets the user reorder groups. The caller passes parallel "ids" and "names" lists, which become
 * KeyValue entries shown in a SortedListView, and drops are handed to a CordMoveListener. Saving
 * writes corder values from 1 upward in the current entry order into the cord table of the
 * "fetion" database, then returns RESULT_OK. Missing, empty or unequal-length lists end the screen
 * at once.
 */
package com.norvezo.etfetion;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvezo.etfetion.db.BuddyDatabaseHelper;
import com.norvezo.etfetion.util.StringUtils;
import com.norvezo.etfetion.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组排序
 */
public class CordSortActivity extends BaseActivity implements View.OnClickListener {
	
	private SortedListView listView;
	CordAdapter adapter = new CordAdapter(this);
	List entries = new ArrayList();
	int contentSize, contentColor;
	private Button cancelButton, saveButton;
	private DropListener dropListener = new CordMoveListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cord_sort);
		// Applies background and title alpha before the extras are read, since it depends only on
		// the layout just set.
		onConfigurationChanged(getResources().getConfiguration());
		Intent intent = getIntent();
		ArrayList<String> ids = intent.getStringArrayListExtra("ids");
		ArrayList<String> names = intent.getStringArrayListExtra("names");
		int titleColor = intent.getIntExtra("tc", 0);
		contentColor = intent.getIntExtra("cc", 0);
		int titleSize = intent.getIntExtra("ts", 20);
		contentSize = intent.getIntExtra("cs", 18);
		// Title styling applies only when the caller sent a non-zero "tc", because the default is
		// 0. The hint text gets alpha 200 and a size 6 smaller, for example 14 when "ts" is 20.
		if(titleColor != 0 && titleSize != 0) {
			TextView tv = (TextView)findViewById(R.id.cord_sort_group_title);
			tv.setTextColor(titleColor);
			tv.setTextSize(titleSize);
			tv = (TextView)findViewById(R.id.cord_sort_text);
			tv.setTextColor(FetionUtils.withAlpha(titleColor, 200));
			tv.setTextSize(titleSize - 6);
		}
		// finish does not return from onCreate; the else branch is what keeps the list and buttons
		// unset in that case.
		if(StringUtils.isListEmpty(ids) || StringUtils.isListEmpty(names) 
				|| ids.size() != names.size()) finish();
		else {
			for(int i = 0; i < ids.size(); i ++) {
				KeyValue entry = new KeyValue(ids.get(i), names.get(i));
				entries.add(entry);
			}
			listView = (SortedListView)findViewById(R.id.cord_sort_items);
			listView.setAdapter(adapter);
			cancelButton = (Button)findViewById(R.id.cord_sort_cancel);
			cancelButton.setOnClickListener(this);
			saveButton = (Button)findViewById(R.id.cord_sort_ok);
			saveButton.setOnClickListener(this);
			listView.setDropListener(dropListener);
		}
	}
	
	@Override
	protected void onDestroy() {
		getWindow().setBackgroundDrawable(null);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FetionUtils.setWindowBackground(this, newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
		FetionUtils.applyAlpha(new View[]{findViewById(R.id.cord_sort_title)});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.cord_sort_cancel:
			finish();
			break;
		case R.id.cord_sort_ok:
			SQLiteDatabase db = new BuddyDatabaseHelper(this, "fetion").getWritableDatabase();
			ContentValues values = new ContentValues();
			// Incremented before use, so the first entry gets corder 1. For example, entries A, B
			// and C are saved as 1, 2 and 3.
			int ix = 0;
			for(Object o : entries) {
				KeyValue item = (KeyValue) o;
				ix ++;
				values.put("corder", ix);
				db.update("cord", values, "id=?", new String[]{item.key});
			}
			db.close();
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

}
