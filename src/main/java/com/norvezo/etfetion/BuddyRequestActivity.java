/*
 * Handles an incoming buddy request: it shows the requester's details, lets the user pick a group,
 * a display name and whether to allow the request, and broadcasts the decision to the service.
 * Groups come from FetionUtils.loadCords in onCreate, and the requester comes from the "buddy"
 * extra in onResume. Confirming sends action 24 with reply action service2all and finishes at
 * once, without waiting for a reply.
 */
package com.norvezo.etfetion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvezo.etfetion.util.StringUtils;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.KeyValue;

import java.util.List;

public class BuddyRequestActivity extends BaseActivity implements View.OnClickListener {
	private TextView infoView;
    private TextView nameView;
    private Spinner groupSpinner;
    private CheckBox allowCheck;
    View allowContainer;
    /**
     * Parallel to the spinner's names: spinner position i maps to cordIds[i].
     */
    private String[] cordIds = null;
    private Buddy buddy = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_buddy_activity);
		groupSpinner = (Spinner)findViewById(R.id.addbuddy_group);
		List cords = FetionUtils.loadCords(this, false);
		String[] cordNames = new String[cords.size()];
		cordIds = new String[cords.size()];
		// Each KeyValue's value is the shown group name and its key is the group id.
		for (int i = 0; i < cords.size(); i++){
			KeyValue kv = (KeyValue)cords.get(i);
			cordNames[i] = kv.value;
			cordIds[i] = kv.key;
		}
		ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cordNames);
		groupAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(groupAdapter);
		// Defaults to the last group in the loaded list.
		groupSpinner.setSelection(cordNames.length - 1);//默认选中最后一个分组
		
		infoView = (TextView)findViewById(R.id.addbuddy_phone_title);
        nameView = (TextView)findViewById(R.id.addbuddy_nickname);
		findViewById(R.id.addbuddy_back).setOnClickListener(this);
		findViewById(R.id.addbuddy_input).setOnClickListener(this);
		allowCheck = (CheckBox) findViewById(R.id.buddy_request_allow);
		allowContainer = findViewById(R.id.buddy_request_allow_container);
		allowCheck.setOnCheckedChangeListener(new BuddyRequestCheckListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume; a missing buddy closes the screen.
		buddy = (Buddy)getIntent().getSerializableExtra("buddy");
		if (buddy == null){
			finish();
			return;
		}
		// The number, account and real name lines are added only when non-blank.
		StringBuilder sb = new StringBuilder().append(buddy.getBestName()).append("请求添加好友");
		if (!StringUtils.isBlank(buddy.getNumber()))
			sb.append("\n手机号：").append(buddy.getNumber());
		if (!StringUtils.isBlank(buddy.getSipAccount()))
			sb.append("\n飞信号：").append(buddy.getSipAccount());
		if (!StringUtils.isBlank(buddy.getTrueName()))
			sb.append("\n真实姓名：").append(buddy.getTrueName());
		infoView.setText(sb.toString());
		nameView.setText(buddy.getBestName());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addbuddy_back://返回
			finish();
			break;
		case R.id.addbuddy_input:
		{
			String name = nameView.getText().toString();
			// Only an empty field falls back to the best name; whitespace is sent as typed.
			if (name.length() == 0)
				name = buddy.getBestName();
			
			Intent i = new Intent();
			i.setAction("com.norvezo.etfetion.any2service");
			i.setPackage(getPackageName());
			i.putExtra("cb", "com.norvezo.etfetion.service2all");
			i.putExtra("a", 24);
			i.putExtra("uid", buddy.getId());
			i.putExtra("allow", allowCheck.isChecked());
			i.putExtra("name", name);
			// The spinner was built from cordNames in cordIds order, so its position indexes the
			// group id directly.
			i.putExtra("cordId", cordIds[groupSpinner.getSelectedItemPosition()]);
			sendBroadcast(i);
			finish();
		}
		break;
		}
	}
}
