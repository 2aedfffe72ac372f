/*
 * Lets the user add a buddy by number, with a nickname, the name shown to the other side and a
 * target group, and hands the request to the background service by broadcast. Group ids and names
 * arrive as parallel intent extras and fill the spinner, and the phone and nickname fields can be
 * filled from a contact picked in ContactListActivity. onResume registers buddyReceiver for the
 * reply actions, starts FetionService, prefills the display name from the session and marks
 * pageState 5. onPause sets pageState back to 0, and onStop unregisters the receiver.
 */
package com.norvezo.etfetion;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvezo.etfetion.service.FetionService;
import com.norvezo.etfetion.util.StringUtils;
import com.norvezo.etfetion.model.User;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddBuddyActivity extends BaseActivity implements
		View.OnClickListener {

	EditText phoneInput;
	EditText nicknameInput;
	private EditText displayNameInput;
	private Spinner groupSpinner;
    
	/**
	 * groupNames and groupIds are parallel arrays: index i of each is the same group and the same
	 * spinner position. Being static, they are overwritten by every onCreate.
	 */
	private static String[] groupNames;
	private static String[] groupIds;
	/**
	 * Built with this activity and registered in onResume for the service2addbuddy and service2all
	 * actions.
	 */
	private AddBuddyReceiver buddyReceiver = new AddBuddyReceiver(this);
	FetionUtils helper;
	/**
	 * Set when a request is sent in onClick and cleared by dismissProgressDialog.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Only the phone and nickname fields are cleared; the display name and the group choice stay
	 * as they are.
	 */
	void clearInputs() {
		phoneInput.setText("");
		nicknameInput.setText("");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_buddy_activity);
		helper = new FetionUtils(this);
		// Called directly so the orientation background and alpha apply on first show, not only
		// after a rotation.
		onConfigurationChanged(getResources().getConfiguration());
		
		phoneInput = (EditText)findViewById(R.id.addbuddy_phone);
		displayNameInput = (EditText)findViewById(R.id.addbuddy_displayname);
		nicknameInput = (EditText)findViewById(R.id.addbuddy_nickname);
		groupSpinner = (Spinner)findViewById(R.id.addbuddy_group);
		findViewById(R.id.addbuddy_addfromcontact).setOnClickListener(this);
		
		Intent intent = getIntent();
		ArrayList<String> ids = intent.getStringArrayListExtra("ids");//分组ID
		ArrayList<String> names = intent.getStringArrayListExtra("names");//分组名
		// When both lists are present but empty, a single ungrouped entry with id "" is added so
		// the validation below passes. If either list is null, this is skipped and the screen
		// closes.
		if (ids != null && ids.size() == 0 && names != null && names.size() == 0){
			ids.add("");//未分组好友的cordId为空
			names.add("未分组好友");
		}
		String defaultCordId = intent.getStringExtra("dci");//默认选中的分组ID
		
		//parse color and size
		int titleColor = intent.getIntExtra("tc", 0);//标题颜色
		int centerColor = intent.getIntExtra("cc", 0);//中间内容默认颜色
		int titleSize = intent.getIntExtra("ts", 20);//标题大小
		// Read as an int and widened to float for setTextSize.
		float centerSize = intent.getIntExtra("cs", 18);//中间内容默认大小
		if (titleColor != 0 && titleSize != 0){
			TextView t = (TextView)findViewById(R.id.addbuddy_title);
			t.setTextColor(titleColor);
			t.setTextSize(titleSize);
		}
		if (centerColor != 0 && centerSize != 0){
			TextView t = (TextView)findViewById(R.id.addbuddy_phone_title);
			TextView t2 = (TextView)findViewById(R.id.addbuddy_sipaccount_title);
			TextView t3 = (TextView)findViewById(R.id.addbuddy_group_title);
			TextView t4 = (TextView)findViewById(R.id.addbuddy_nickname_title);
			TextView t5 = (TextView)findViewById(R.id.localbuddy_displayname_title);
			TextView t6 = (TextView)findViewById(R.id.addbuddy_tip);
			t.setTextColor(centerColor);
			t2.setTextColor(centerColor);
			t3.setTextColor(centerColor);
			t4.setTextColor(centerColor);
			t5.setTextColor(centerColor);
			t6.setTextColor(centerColor);
			t.setTextSize(centerSize);
			t2.setTextSize(centerSize);
			t3.setTextSize(centerSize);
			t4.setTextSize(centerSize);
			t5.setTextSize(centerSize);
			t6.setTextSize(centerSize);
		}
		
		// A default group id and non-empty id and name lists of equal length are required.
		// Otherwise the screen closes before groupIds is built or indexed.
		if (defaultCordId == null || StringUtils.isListEmpty(ids) || StringUtils.isListEmpty(names) || ids.size() != names.size()){
			finish();
			return;
		}
		groupIds = new String[ids.size()];
		groupNames = new String[names.size()];
		// Defaults to the last group. For example, ids ["a","b",""] with dci "b" select 1, and dci
		// "x" selects 2. If an id repeats, the last match wins.
		int sel = ids.size() - 1;
		for (int i = 0; i < ids.size(); i++){
			groupIds[i] = ids.get(i);
			groupNames[i] = names.get(i);
			if (defaultCordId.equals(groupIds[i]))
				sel = i;
		}
		ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, groupNames);
		groupAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(groupAdapter);
		groupSpinner.setSelection(sel);//选中默认分组,没有则选中最后一个
		
		Button btn = (Button) findViewById(R.id.addbuddy_back);
		// Like the title, the back button keeps its own color when no title color was passed.
		if (titleColor != 0)
			btn.setTextColor(titleColor);
		// The size is applied even without a title color, using the default of 20.
		btn.setTextSize(titleSize);
		btn.setOnClickListener(this);
		findViewById(R.id.addbuddy_input).setOnClickListener(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FetionUtils.setWindowBackground(this, newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
		View[] views = new View[1];
		views[0] = findViewById(R.id.localbuddy_relative);
		FetionUtils.applyAlpha(views);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Both the add-buddy reply action and the shared service2all action reach buddyReceiver.
		IntentFilter localFilter = new IntentFilter(
				"com.norvezo.etfetion.service2addbuddy");
		localFilter.addAction("com.norvezo.etfetion.service2all");
		registerReceiver(buddyReceiver, localFilter);
		
		//开启服务
		Intent i1 = new Intent();
		i1.setClass(this, FetionService.class);
		startService(i1);
		
		//设置默认的显示名字
		User user = MainApplication.getInstance().getSession();
		if (user != null){
			// Uses the session's name, or the nickname when the name is blank.
			displayNameInput.setText(StringUtils.isBlank(user.getName()) ? user.getNickname() : user.getName());
		}
		
		MainApplication.getInstance().pageState = 5;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MainApplication.getInstance().pageState = 0;
	}
	
	@Override
	protected void onStop() {
		// Any exception from unregistering, such as the receiver not being registered, is
		// swallowed so that super.onStop still runs.
		try {
			unregisterReceiver(buddyReceiver);
		} catch (Exception e) {

		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addbuddy_back://返回
			finish();
			break;
		case R.id.addbuddy_addfromcontact://从手机通讯录添加好友
		{
			Intent i = new Intent(this, ContactListActivity.class);
			i.putExtra("singleSelect", true);//只选中一个联系人
			// Request code 1 is what onActivityResult checks for.
			startActivityForResult(i, 1);
		}
			break;
		case R.id.addbuddy_input:
		{
			String number = phoneInput.getText().toString();
			String nickname = nicknameInput.getText().toString();
			String displayName = displayNameInput.getText().toString();
			int pos = groupSpinner.getSelectedItemPosition();
			// The spinner adapter was built from groupNames in the same order, so its position
			// indexes groupIds directly.
			String cordId = groupIds[pos];
			// Validation runs only after cordId is read. Only the number and display name are
			// required; the nickname may be blank.
			if (StringUtils.isBlank(number)){
				helper.showToast("好友手机号或飞信号不能为空");
				return;
			}
			if (StringUtils.isBlank(displayName)){
				helper.showToast("显示给对方的名字不能为空");
				return;
			}
			
			Intent i = new Intent();
			i.setAction("com.norvezo.etfetion.any2service");
			i.setPackage(getPackageName());
			// cb names the action for the reply, which is the action the filter in onResume
			// listens for.
			i.putExtra("cb", "com.norvezo.etfetion.service2addbuddy");
			i.putExtra("id", number);
			i.putExtra("cord", cordId);
			i.putExtra("nn", nickname);
			i.putExtra("mn", displayName);
			i.putExtra("a", 11);//add buddy
			sendBroadcast(i);
			// The dialog is indeterminate and cancelable. Failures to show it are ignored, so the
			// request still goes out.
			try {
				progressDialog = ProgressDialog.show(this, "", "添加好友,请稍候...",
						true, true);
			} catch (Throwable e) {
			}
		}
			break;
		}
	}
	
	/**
	 * Safe to call repeatedly: the field is nulled after the first dismiss, and dismiss errors are
	 * ignored.
	 */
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
	protected void onDestroy() {
		// Drops the window background drawable before the activity is torn down.
		getWindow().setBackgroundDrawable(null);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String contacts = data.getStringExtra("scs");
			if (!StringUtils.isBlank(contacts)){
				// The greedy first group takes everything up to the last '<', and the number must
				// run to a closing '>' at the end. For example, "Work<+8612345>" gives name "Work"
				// and number "+8612345", which becomes "12345" after "+86" is stripped. "+4412"
				// loses only the "+" and becomes "4412".
				Pattern p = Pattern.compile("(.*)<(.+)>$");
				Matcher m = p.matcher(contacts);
				if (m.find()){
					String number = m.group(2);
					String name = m.group(1);
					if (number.startsWith("+86"))
						number = number.substring(3);
					else if (number.startsWith("+"))
						number = number.substring(1);
					
					phoneInput.setText(number);
					nicknameInput.setText(name);
				}
			}
		}
	}
	
}
