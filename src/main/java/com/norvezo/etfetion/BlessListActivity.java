/*
 * Shows the greeting messages of the one SmsCategory passed as the "cat" extra, a page of up to 15
 * at a time from SmsDao with items.size() as the offset. When the local page is empty, a
 * BlessListLoader thread fetches from the network, gated by checkNetwork. A footer button loads
 * the next page. Refresh deletes the category's rows from the "smslist" table and reloads, so the
 * network path runs. Tapping a message returns its body as the result and closes the screen.
 */
package com.norvezo.etfetion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvezo.etfetion.db.SmsDatabaseHelper;
import com.norvezo.etfetion.sms.SmsBody;
import com.norvezo.etfetion.sms.SmsCategory;
import com.norvezo.etfetion.sms.SmsDao;
import com.norvezo.etfetion.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BlessListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	SmsCategory category;
	BlessListHandler handler = new BlessListHandler(this);
	ListView listView = null;
	TextView summaryView;
	BlessListAdapter adapter = null;
	ArrayList items = new ArrayList();
	ProgressDialog progressDialog;
	Button loadMoreButton;
	private FetionUtils helper;
	private int titleColor;
	int centerColor;
	private boolean wifiOnly = false;
	private boolean showDivider = true;

	int centerSize = 18;
	private int titleSize = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a category, the screen closes before any layout is set.
		category = (SmsCategory) getIntent().getSerializableExtra("cat");
		if (category == null) {
			finish();
			return;
		}
		setContentView(R.layout.bless_list_activity);
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		wifiOnly = sharedPref.getBoolean("pref_network_wifi_only", false);
		showDivider = sharedPref.getBoolean("pref_show_divider", true);
		titleColor = FetionUtils.parseColorOrDefault(this, sharedPref.getString("pref_title_color", "white"));
		centerColor = FetionUtils.parseColorOrDefault(this, sharedPref.getString("pref_center_color", "black"));
		centerSize = Integer.parseInt(sharedPref.getString("pref_center_size", "18"));
		titleSize = Integer.parseInt(sharedPref.getString("pref_title_size", "20"));
		
		helper = new FetionUtils(this);
		listView = (ListView) findViewById(R.id.bless_list_body);
		adapter = new BlessListAdapter(this, this);
		listView.setOnItemClickListener(this);
		// The footer starts hidden; loadMessages signals the handler with 5 after a short page and
		// 6 after a full one.
		loadMoreButton = (CustomerButton) this.getLayoutInflater().inflate(
				R.layout.bless_load_more, null);
		loadMoreButton.setText("点击再加载15条...");
		// 42 dp converted to pixels; at density 2.0 this is 84 px.
		int btnHeight = (int) (42 * getResources().getDisplayMetrics().density);
		loadMoreButton.setHeight(btnHeight);
		loadMoreButton.setBackgroundResource(R.drawable.action_bar_button_background);
		loadMoreButton.setOnClickListener(this);
		loadMoreButton.setVisibility(View.GONE);
		// Added before setAdapter, which older platform versions require for footers.
		listView.addFooterView(loadMoreButton);
		listView.setAdapter(adapter);
		findViewById(R.id.bless_back).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.bless_title);
		titleView.setText(category.getName() + "祝福短信");
		summaryView = (TextView) findViewById(R.id.bless_summary);
		// This is the category's stated count; loadMessages replaces it with the loaded total once
		// a short page arrives.
		summaryView.setText("共" + category.getCount() + "条信息");
		titleView.setTextColor(titleColor);
		summaryView.setTextColor(titleColor);
		titleView.setTextSize(titleSize);
		summaryView.setTextSize(titleSize - 4);
		Button btn = (CustomerButton)findViewById(R.id.bless_back);
		btn.setTextSize(titleSize);
		btn.setTextColor(titleColor);
		btn = (CustomerButton)findViewById(R.id.bless_refresh);
		btn.setTextSize(titleSize);
		btn.setTextColor(titleColor);
		
		if (!showDivider) {
			listView.setDividerHeight(0);
		}
		
		onConfigurationChanged(getResources().getConfiguration());
		// btn holds the refresh button at this point.
		btn.setOnClickListener(this);
		findViewById(R.id.bless_back).setOnClickListener(this);
		loadMessages(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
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
	 * The offset is the number of items already shown. For example, after 15 items a call asks for
	 * offset 15. If 7 come back, that is under 15, so message 5 is sent and the summary shows 22.
	 * A full page sends message 6 instead. An empty page starts the network loader after message
	 * 3, and refresh is passed only to that loader.
	 */
	private void loadMessages(boolean refresh) {
		List list = SmsDao.loadPage(this, category.getId(), items.size());
		if (!StringUtils.isListEmpty(list)) {
			if (list.size() < 15) {
				handler.sendEmptyMessage(5);
				summaryView.setText("共" + (items.size() + list.size()) + "条信息");
			} else
				handler.sendEmptyMessage(6);
			items.addAll(list);
			adapter.notifyDataSetChanged();
		} else {
			if (helper.checkNetwork(wifiOnly, true, false)){
				handler.sendEmptyMessage(3);
				new BlessListLoader(this, refresh).start();
			}
		}
	}
	
	void showProgressDialog(String message) {
		try {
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
	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {
			// A null result for the position is ignored.
			SmsBody body = adapter.getBlessAt(position);
			if (body != null){
				Intent i = new Intent();
				i.putExtra("body", body.getBody());
				setResult(RESULT_OK, i);
				finish();
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bless_back://返回
		{
			finish();
			return;
		}
		case R.id.bless_refresh://刷新
		{
			SmsDatabaseHelper dbHelper = new SmsDatabaseHelper(this);
			SQLiteDatabase smsDb = dbHelper.getReadableDatabase();
			int cid = category.getId();
			// Removes every stored message of this category, so the loadMessages call below finds
			// nothing locally and goes to the network.
			smsDb.delete("smslist", "cid=?", new String[] { String.valueOf(cid) });
			if (smsDb != null){
				try {
					smsDb.close();
				} catch (Exception e) {
				}
			}
			// Clearing items resets the page offset to 0 before reloading.
			items.clear();
			loadMessages(true);
			break;
		}
		default:
			// The footer button loads the next page without the refresh flag.
			if (v.getId() == loadMoreButton.getId())
				loadMessages(false);
			break;
		}
	}
}
