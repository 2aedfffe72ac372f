/*
 * Lists the categories of greeting messages, read from SmsDao's local store, and falls back to a
 * CategorySyncThread network sync when the store is empty or refresh is pressed. The category
 * order can be adjusted from a stored "recent_festivals" JSON array of ids. Tapping a category
 * opens BlessListActivity, and a message body chosen there is passed back to this screen's caller
 * as the result. Colors, sizes, the divider and the wifi-only flag come from the default shared
 * preferences.
 */
package com.norvezo.etfetion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvezo.etfetion.sms.SmsCategory;
import com.norvezo.etfetion.sms.SmsDao;
import com.norvezo.etfetion.util.StringUtils;
import com.umeng.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class BlessCatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private FetionUtils helper;
	private int titleColor;
	int centerColor;
	BlessCatHandler handler = new BlessCatHandler(this);
	private ListView listView = null;
	BlessCatAdapter adapter = null;
	/**
	 * Filled by loadCategories and reordered in place by applyRecentOrder.
	 */
	ArrayList categories = new ArrayList();
	TextView countView = null;
	ProgressDialog progressDialog;
	private boolean wifiOnly = false;
	private boolean showDivider = true;

	int centerSize = 18;
	private int titleSize = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bless_cat_activity);
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		wifiOnly = sharedPref.getBoolean("pref_network_wifi_only", false);
		showDivider = sharedPref.getBoolean("pref_show_divider", true);
		titleColor = FetionUtils.parseColorOrDefault(this, sharedPref.getString("pref_title_color", "white"));
		centerColor = FetionUtils.parseColorOrDefault(this, sharedPref.getString("pref_center_color", "black"));
		// Both sizes are stored as strings in preferences and parsed to ints here.
		centerSize = Integer.parseInt(sharedPref.getString("pref_center_size", "18"));
		titleSize = Integer.parseInt(sharedPref.getString("pref_title_size", "20"));
		
		helper = new FetionUtils(this);
		listView = (ListView) findViewById(R.id.bless_cat_catlist);
		adapter = new BlessCatAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.bless_title);
		countView = (TextView) findViewById(R.id.bless_summary);
		titleView.setTextColor(titleColor);
		countView.setTextColor(titleColor);
		titleView.setTextSize(titleSize);
		// The summary is 4 smaller than the title; with the default size of 20 it is 16.
		countView.setTextSize(titleSize - 4);
		Button btn = (CustomerButton) findViewById(R.id.bless_back);
		btn.setTextSize(titleSize);
		btn.setTextColor(titleColor);
		btn = (CustomerButton) findViewById(R.id.bless_refresh);
		btn.setTextSize(titleSize);
		btn.setTextColor(titleColor);
		
		if (!showDivider) {
			listView.setDividerHeight(0);
		}
		
		onConfigurationChanged(getResources().getConfiguration());
		// btn now holds the refresh button after its reassignment above; the back button is wired
		// on the next line.
		btn.setOnClickListener(this);
		findViewById(R.id.bless_back).setOnClickListener(this);
		loadCategories(false);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When setWindowBackground returns true, the divider is removed as well, whatever
		// pref_show_divider says.
		if (FetionUtils.setWindowBackground(this, newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			listView.setDividerHeight(0);
		}
		View[] views = new View[3];
		views[0] = findViewById(R.id.bless_front_container);
		views[1] = findViewById(R.id.bless_title_bar);
		views[2] = findViewById(R.id.bless_middle_titles);
		FetionUtils.applyAlpha(views);
	}
	
	/**
	 * Without forceReload, a non-empty local list is shown and the method returns. An empty local
	 * list, or forceReload, falls through to the network path: handler message 5 is sent first,
	 * then the sync thread starts, and only if checkNetwork allows it under the wifi-only setting.
	 */
	private void loadCategories(boolean forceReload) {
		if (!forceReload) {
			List list = SmsDao.loadCategories(this);
			if (!StringUtils.isListEmpty(list)) {
				categories.clear();
				categories.addAll(list);
				adapter.notifyDataSetChanged();
				// The count comes from the adapter after notifyDataSetChanged, so it reflects the
				// list just loaded.
				countView.setText("共" + adapter.getCount() + "个分类");
				applyRecentOrder();
				return;
			}
		}
		if (helper.checkNetwork(wifiOnly, true, false)){
			handler.sendEmptyMessage(5);
			new CategorySyncThread(this).start();
		}
	}
	
	/**
	 * Parses the value stored under "recent_festivals" as a JSON array of category ids and calls
	 * select on each category whose id appears. It then sorts categories by SmsCategory's natural
	 * order and renumbers positions from 1 in the new order. For example, three categories get
	 * positions 1, 2 and 3. Handler message 4 then follows. A blank value or an empty array
	 * changes nothing, and malformed JSON is caught and ignored, so the current order stays.
	 */
	final void applyRecentOrder(){
		String raw = a.a(this, "recent_festivals");
		if (!StringUtils.isBlank(raw)){
			try {
				JSONArray cids = new JSONArray(raw);
				if (cids.length() != 0){
					for (int i = 0; i < cids.length(); i++){
						for (SmsCategory sc : (ArrayList<SmsCategory>)categories){
							if (sc.getId() == cids.getInt(i)){
								sc.select();
							}
						}
					}
					Collections.sort(categories);
					int position = 1;
					for (SmsCategory sc : (ArrayList<SmsCategory>)categories)
						sc.setPosition(position++);
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e){
				
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected final void showToast(String message){
		handler.obtainMessage(1, message).sendToTarget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bless_back://返回
			finish();
			break;
		case R.id.bless_refresh://刷新
			a.d(this);
			// Refresh skips the local store and always goes to the network path.
			loadCategories(true);
			break;
		}
	}
	
	void showProgressDialog(String message) {
		try {
			// A null message gets the default wait text; the dialog is cancelable, and show
			// failures are ignored.
			progressDialog = ProgressDialog.show(this, "", message == null ? "请稍候..." : message, true, true);
		} catch (Throwable e) {
		}
	}
	
	void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Throwable e) {
			}
			progressDialog = null;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A null category, when getCategory yields none for the position, is ignored.
		SmsCategory cat = adapter.getCategory(position);
		if (cat != null){
			Intent listIntent = new Intent(this, BlessListActivity.class);
			listIntent.putExtra("cat", cat);
			startActivityForResult(listIntent, 1);
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// A non-blank body chosen in BlessListActivity is relayed unchanged to this screen's
		// caller, and this screen finishes. A blank body keeps the category list open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String body = data.getStringExtra("body");
			if (!StringUtils.isBlank(body)) {
				Intent i = new Intent();
				i.putExtra("body", body);
				setResult(RESULT_OK, i);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
