/*
 * Shows the saved common phrases, which are rows of the smslist table with cid -11, and lets the
 * user add, edit or delete them through dialogs. Tapping a phrase returns its text as the "body"
 * extra with RESULT_OK and closes the screen. On the first run, six default phrases are written
 * before the list loads. The static add, update and delete helpers each open their own database,
 * write, close it and then call reloadPhrases. reloadPhrases rebuilds items and notifies the
 * adapter, so the adapter must already exist before it is first called.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.norvezo.etfetion.db.SmsDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用短语列表
 */
public class CommonPhraseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private PhraseAdapter adapter;
	private ListView listView;
	/**
	 * Cleared and refilled by reloadPhrases on every load, holding one PhraseItem per stored
	 * phrase.
	 */
	List items = new ArrayList();
	private boolean showDivider = true;
	int centerSize = 18;
	private int titleSize = 20, titleColor;
	int centerColor;
	private boolean firstRun = false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When setWindowBackground returns true, list dividers are hidden whatever the divider
		// preference says.
		if(FetionUtils.setWindowBackground(this, newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			listView.setDividerHeight(0);
		}
		FetionUtils.applyAlpha(new View[]{findViewById(R.id.phrase_outer), 
				findViewById(R.id.phrase_top_panel), 
				findViewById(R.id.phrase_list_panel)});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phrase_list);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		showDivider = prefs.getBoolean("pref_show_divider", true);
		titleColor = FetionUtils.parseColorOrDefault(this, prefs.getString("pref_title_color", "white"));
		centerColor = FetionUtils.parseColorOrDefault(this, prefs.getString("pref_center_color", "black"));
		// The size preferences are stored as strings; a non-numeric stored value makes
		// Integer.parseInt throw here.
		centerSize = Integer.parseInt(prefs.getString("pref_center_size", "18"));
		titleSize = Integer.parseInt(prefs.getString("pref_title_size", "20"));
		firstRun = prefs.getBoolean("settings_firstPhrase", true);
		// Seeding is gated by the settings_firstPhrase flag. The flag is cleared after the try
		// block even if an insert threw, so a failed seed is not retried.
		if(firstRun) {
			try {
				SQLiteDatabase db = new SmsDatabaseHelper(this).getWritableDatabase();
				ContentValues values = new ContentValues();
				// The same ContentValues is reused, and only bbody changes between inserts. Each
				// seeded row therefore carries bid 0 and cid -11, the filter reloadPhrases queries
				// on.
				values.put("bid", 0);
				values.put("cid", -11);
				values.put("bbody", "哦");
				db.insert("smslist", null, values);
				values.put("bbody", "呵呵");
				db.insert("smslist", null, values);
				values.put("bbody", "你好!");
				db.insert("smslist", null, values);
				values.put("bbody", "再见!");
				db.insert("smslist", null, values);
				values.put("bbody", "晚安!");
				db.insert("smslist", null, values);
				values.put("bbody", "我现在正在忙!等下再找你!");
				db.insert("smslist", null, values);
				db.close();
			} catch(Exception e) {}
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("settings_firstPhrase", false).commit();
		}
		CustomerButton b = (CustomerButton)findViewById(R.id.phrase_title_back);
		b.setTextSize(titleSize);
		b.setTextColor(titleColor);
		b = (CustomerButton)findViewById(R.id.phrase_title_add);
		b.setTextSize(titleSize);
		b.setTextColor(titleColor);
		b.setOnClickListener(this);
		findViewById(R.id.phrase_title_back).setOnClickListener(this);
		listView = (ListView)findViewById(R.id.phrase_items);
		if(!showDivider)listView.setDividerHeight(0);
		// The adapter is created before reloadPhrases, which calls adapter.notifyDataSetChanged.
		adapter = new PhraseAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(this);
		reloadPhrases();
		// Runs the configuration handler once with the current configuration, so background and
		// alpha apply at startup. It must come after listView is assigned, because the handler may
		// set its divider height.
		onConfigurationChanged(getResources().getConfiguration());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("选择操作");
		// Menu entries are added only for the phrase list; ids 1, 2 and 3 are dispatched in
		// onContextItemSelected.
		if(v.getId() == R.id.phrase_items) {
			menu.add(0, 1, 0, "编辑");
			menu.add(0, 2, 0, "删除");
			menu.add(0, 3, 0, "添加");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu position indexes the adapter; getPhrase may return null, which is checked
		// before any dialog is built.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int id = item.getItemId();
		if(id == 1) {
			PhraseItem selItem = adapter.getPhrase(menuInfo.position);
			if(selItem != null) {
				long phraseId = selItem.phraseId;
				String text = selItem.text;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("编辑常用短语");
				EditText editText = new EditText(this);
				editText.setLines(3);
				editText.setText(text);
				// Places the cursor after the existing text so the user can append to it.
				editText.setSelection(editText.getText().toString().length());
				builder.setView(editText);
				builder.setPositiveButton("保存", new PhraseUpdateListener(this, editText, phraseId));
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		} else if(id == 2) {
			PhraseItem selItem = adapter.getPhrase(menuInfo.position);
			if(selItem != null) {
				long phraseId = selItem.phraseId;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("删除常用短语");
				builder.setMessage("是否确定删除该常用短语？");
				builder.setPositiveButton("删除", new PhraseDeleteListener(this, phraseId));
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		} else if(id == 3) showAddDialog();
		// The chosen action only opens a dialog; the superclass result is returned either way.
		return super.onContextItemSelected(item);
	}
	
	private void showAddDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加常用短语");
		EditText editText = new EditText(this);
		editText.setLines(3);
		builder.setView(editText);
		builder.setPositiveButton("添加", new PhraseAddListener(this, editText));
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Writes bid 0 and cid -11 like the seeded rows, so the new phrase matches the query in
	 * reloadPhrases.
	 */
	static void addPhrase(CommonPhraseActivity activity, String text) {
		SQLiteDatabase db = new SmsDatabaseHelper(activity).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("bid", 0);
		values.put("bbody", text);
		values.put("cid", -11);
		db.insert("smslist", null, values);
		try {
			db.close();
		} catch(Exception e) {}
		activity.reloadPhrases();
	}

	static void updatePhrase(CommonPhraseActivity activity, long phraseId, String text) {
		SQLiteDatabase db = new SmsDatabaseHelper(activity).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("bid", 0);
		values.put("bbody", text);
		values.put("cid", -11);
		// Rewrites all three columns of the row whose _id matches, so an edited phrase keeps cid
		// -11.
		db.update("smslist", values, "_id=" + phraseId, null);
		try {
			db.close();
		} catch(Exception e) {}
		activity.reloadPhrases();
	}

	static void deletePhrase(CommonPhraseActivity activity, long phraseId) {
		SQLiteDatabase db = new SmsDatabaseHelper(activity).getWritableDatabase();
		db.delete("smslist", "_id=" + phraseId, null);
		try {
			db.close();
		} catch(Exception e) {}
		activity.reloadPhrases();
	}
	
	/**
	 * Numbers phrases from 1 in cursor order. The query gives no sort order, so the order is
	 * whatever SQLite returns. For example, three rows yield orders 1, 2 and 3.
	 */
	final void reloadPhrases() {
		items.clear();
		SQLiteDatabase db = new SmsDatabaseHelper(this).getReadableDatabase();
		Cursor cursor = db.query("smslist", new String[]{"_id", "bbody"}, "cid=-11", null, null, null, null);
		if(cursor != null) {
			// On an empty result, moveToFirst leaves the cursor after the last row, the loop is
			// skipped and items stays empty.
			cursor.moveToFirst();
			int order = 1;
			while(!cursor.isAfterLast()) {
				PhraseItem item = new PhraseItem(this, cursor.getLong(0), order ++, cursor.getString(1));
				items.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		}
		try {
			db.close();
		} catch(Exception e) {}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.phrase_title_add: 
			showAddDialog();
			break;
		case R.id.phrase_title_back: 
			finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Only a non-null phrase ends the screen; a null lookup leaves the list open.
		PhraseItem selItem = adapter.getPhrase(position);
		if(selItem != null) {
			Intent data = new Intent();
			data.putExtra("body", selItem.text);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
