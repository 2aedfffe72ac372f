/*
 * A grid picker of smileys built from three parallel resource arrays: drawable ids, codes and
 * descriptions. The "t" extra picks which slice is shown. A tap returns the code and description
 * as extras "c" and "d" with RESULT_OK and finishes. A long press or keyboard selection shows a
 * toast with the image and description. A tip toast appears until the first successful pick turns
 * off its preference.
 */
package com.norvezo.etfetion;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileyActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener {
	private SimpleAdapter adapter;
	private boolean showLongPressTip;

	public SmileyActivity() {
		super();
		this.showLongPressTip = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smiley_list);
		GridView grid = (GridView) findViewById(R.id.GridViewSmiley);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// The adapter holds the list object itself, so rows added below still reach the grid.
		this.adapter = new SimpleAdapter(this, data, R.layout.smiley_item,
				new String[] { "id" }, new int[] { R.id.smileyImage });
		grid.setAdapter(this.adapter);
		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);
		grid.setOnItemSelectedListener(this);
		TypedArray ar = this.getResources().obtainTypedArray(R.array.smiley_id);
		String[] smileyCodes = this.getResources().getStringArray(
				R.array.smiley_code);
		String[] smileyDescs = this.getResources().getStringArray(
				R.array.smiley_desc);
		// No "t" extra (-1) shows indices 0 to 67, all 68; t == 1 shows 52 to 67, 16 items; any
		// other value shows 0 to 51. All three arrays need at least 68 entries for the full range.
		int type = getIntent().getIntExtra("t", -1);
		int start = 0;
		int end = 68;
		if (type == 1) {
			start = 52;
			end = 68;
		} else if (type != -1) {
			start = 0;
			end = 52;
		}
		for (int i = start; i < end; ++i) {
			Map<String, Object> map = new HashMap<String, Object>();
			// A missing drawable id comes back as the default 0.
			map.put("id", ar.getResourceId(i, 0));
			map.put("code", smileyCodes[i]);
			map.put("desc", smileyDescs[i]);
			data.add(map);
		}
		// The TypedArray is recycled once every id has been read.
		ar.recycle();
		grid.setFocusable(true);
		this.showLongPressTip = PreferenceManager.getDefaultSharedPreferences(
				this).getBoolean("pref_smiley_long_press_tip", true);
		if (this.showLongPressTip) {
			Toast.makeText(this, "长按表情可查看说明", Toast.LENGTH_LONG).show();
		}
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) this.adapter
				.getItem(position);
		if (map != null) {
			Intent data = new Intent();
			data.putExtra("c", (String) map.get("code"));
			data.putExtra("d", (String) map.get("desc"));
			this.setResult(RESULT_OK, data);
			// The first successful pick turns off the long-press tip for later openings.
			if (this.showLongPressTip) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("pref_smiley_long_press_tip", false);
				editor.commit();
			}
			this.finish();
		}
	}

	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long index) {
		return showSmileyInfo(position);
	}

	/**
	 * Returns false when the position has no map or no id, so the long press is not consumed;
	 * otherwise it shows a custom toast and returns true.
	 */
	private boolean showSmileyInfo(int position) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) this.adapter
				.getItem(position);
		if (map == null) {
			return false;
		}
		Integer id = (Integer) map.get("id");
		if (id == null) {
			return false;
		}
		Toast toast = new Toast(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundResource(R.drawable.btn_went);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 5, 10, 5);
		ImageView iv = new ImageView(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 32 dip scaled by screen density; at density 1.5 the image is 48 px square.
		int size32dip = (int) (32.0F * metrics.density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size32dip, size32dip);
		iv.setLayoutParams(params);
		iv.setImageResource(id.intValue());
		TextView tv = new TextView(this);
		tv.setText((String) map.get("desc"));
		tv.setTextColor(0xFFFFFFFF);
		layout.addView(iv);
		layout.addView(tv);
		toast.setView(layout);
		toast.setGravity(Gravity.TOP, 0, 10);
		toast.show();
		return true;
	}

	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// Moving the selection with a keyboard or trackball shows the same description toast that
		// a long press does.
		showSmileyInfo(position);
	}

	public void onNothingSelected(AdapterView parent) {
	}
}
