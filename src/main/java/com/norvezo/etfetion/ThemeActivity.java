/*
 * Lists chat themes, two built-in presets followed by themes cached as a JSON array under "themes"
 * in the "status" preferences, and lets the user preview, apply or delete them. onCreate starts a
 * HandlerThread whose ThemeHandler gets numbered messages for work off the main thread.
 * ThemeUiHandler gets numbered messages for toasts, progress and list refreshes, and the static
 * helpers let those classes call back into the activity. A tap previews a theme. Applying one
 * writes its colors, sizes and transparencies into the default preferences, stores or clears
 * background images, and opens MainActivity.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvezo.client.status.HttpClient;
import com.norvezo.etfetion.util.ImageFileUtils;
import com.norvezo.etfetion.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ThemeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private FetionUtils styleHelper;

	private ListView listView;
	ThemeListAdapter adapter;
	private Button loadMoreButton;
	private Button closeButton;
	private Button applyButton;
	private TextView titleView;
	private TextView subtitleView;
	ProgressDialog progressDialog;
	
	private boolean useWifiOnly = false;

	private String centerColor = "black";
	private String titleColor = "white";
	private int centerSize = 18;
	private int titleSize = 20;

	private boolean layoutAnimation = true;

	/**
	 * Index i pairs with list position i plus the header count, as the click and menu handlers
	 * compute it.
	 */
	List themes = new ArrayList();
	/**
	 * -1 means no selection; getSelectedTheme returns null for it.
	 */
	private int selectedIndex = -1;
	
	ThemeUiHandler uiHandler = new ThemeUiHandler(this);
	ThemeHandler workerHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme);
		
		HandlerThread thread = new HandlerThread("themeActivity");
		thread.start();
		workerHandler = new ThemeHandler(this, thread.getLooper());
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		useWifiOnly = settings.getBoolean("pref_network_wifi_only", false);
		centerColor = settings.getString("pref_center_color", "black");
		titleColor = settings.getString("pref_title_color", "white");
		// Sizes are stored as strings, so a non-numeric stored value makes parseInt throw here.
		centerSize = Integer.parseInt(settings.getString("pref_center_size", "18"));
		titleSize = Integer.parseInt(settings.getString("pref_title_size", "20"));
		layoutAnimation = settings.getBoolean("pref_layout_animation", true);

		if(layoutAnimation) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.welcome_layout);
			layout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_right_in));
		}
		
		FetionUtils.setWindowBackground(this, true);
		FetionUtils.applyAlpha(new View []{ findViewById(R.id.main_window_common_title)});
		
		styleHelper = new FetionUtils(this);
		
		selectedIndex = -1;
		int titleColorValue = FetionUtils.parseColorOrDefault(this, titleColor);
		int centerColorValue = FetionUtils.parseColorOrDefault(this, centerColor);
		listView = (ListView) findViewById(R.id.theme_list);
		listView.setOnCreateContextMenuListener(this);
		listView.setOnItemClickListener(this);
		
		this.adapter = new ThemeListAdapter(this, this, centerColorValue, centerSize);
		loadMoreButton = new CustomerButton(this);
		loadMoreButton.setText("加载更多ET官网主题");
		// This is 42 dp in pixels: at density 2.0 the header button is 84 pixels high.
		loadMoreButton.setHeight((int)(42 * getResources().getDisplayMetrics().density));
		loadMoreButton.setBackgroundResource(R.drawable.btn);
		loadMoreButton.setTextColor(getResources().getColor(R.color.white));
		loadMoreButton.setOnClickListener(this);
		// Added before setAdapter, which older Android releases require for header views.
		listView.addHeaderView(loadMoreButton);
		
		closeButton = (Button) findViewById(R.id.theme_close_button);
		closeButton.setOnClickListener(this);
		applyButton = (Button) findViewById(R.id.theme_apply_button);
		applyButton.setOnClickListener(this);
		
		listView.setAdapter(adapter);
		
		// Presets are loaded first, so they sit at indices 0 and 1, ahead of the cached themes
		// appended next.
		loadDefaultThemes();
		adapter.notifyDataSetChanged();
		
		SharedPreferences status = getSharedPreferences("status", 0);
		List userThemes = ChatTheme.parseThemes(status.getString("themes", "[]"), true);
		
		if(!StringUtils.isListEmpty(userThemes)) {
			themes.addAll(userThemes);
			adapter.notifyDataSetChanged();
		
			// Worker code 4 is sent only when cached themes exist.
			workerHandler.sendEmptyMessage(4);
		}
		
		titleView = (TextView) findViewById(R.id.chat_title_txt_top_line2);
		titleView.setTextColor(titleColorValue);
		titleView.setTextSize(titleSize);
		subtitleView = (TextView) findViewById(R.id.text_sign_as_context);
		subtitleView.setTextColor(FetionUtils.withAlpha(titleColorValue, 200));
		// The subtitle uses the title color at alpha 200 and a size 8 smaller, so title size 20
		// gives 12.
		subtitleView.setTextSize(titleSize - 8);
	}
	
	@Override
	protected void onDestroy() {
	    Window window = getWindow();
	    window.setBackgroundDrawable(null);		
		// Ends the worker thread started in onCreate.
		workerHandler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("选择操作");
		menu.add(0, 1, 0, "预览主题");
		menu.add(0, 2, 0, "应用主题");
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header row has no theme.
		ChatTheme selected = info.position < listView.getHeaderViewsCount() ? null
				: (ChatTheme) themes.get(info.position - listView.getHeaderViewsCount());
		// Only local themes offer deletion.
		if(selected != null && selected.local) {
			menu.add(0, 3, 0, "删除主题");
		}
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	static void showProgress(ThemeActivity activity) {
		activity.uiHandler.sendEmptyMessage(3);
	}

	static void dismissProgress(ThemeActivity activity) {
		activity.uiHandler.sendEmptyMessage(4);
	}

	@Override
	protected final void showToast(String text) {
		// Toasts go through uiHandler as code 2, with the text as the message object.
		Message msg = uiHandler.obtainMessage(2, text);
		msg.sendToTarget();
	}

	static void showTryLater(ThemeActivity activity) {
		activity.showToast("对不起，请稍候再试");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// With one header, a long press on the header gives -1, which getSelectedTheme treats as
		// no selection.
		selectedIndex = info.position - listView.getHeaderViewsCount();
		ChatTheme selected = null;
		
		switch(item.getItemId()) {
		case 1: //预览
			previewSelectedTheme();
			break;
		case 2: //应用
			applySelectedTheme();
			break;
		case 3: //删除
			selected = getSelectedTheme();
			if(selected != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.icon);
				builder.setTitle("删除主题");
				builder.setMessage("确认删除主题:" + selected.name + "?");
				// Deletion happens only when the positive button's DeleteThemeListener runs.
				builder.setPositiveButton("删除主题", new DeleteThemeListener(this, selected));
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	final void loadDefaultThemes() {
		themes.clear();
		
		ChatTheme theme = new ChatTheme(
			"-1", true, "[默认]白色经典主题", String.valueOf(R.drawable.themethumb01),
			"black", "white", "black", 18, 20, 16, true, 
			"cstyle1", "bg", "bg", 100, 100);
		themes.add(theme);
		
		theme = new ChatTheme(
			"-2", true, "[预设]黑色超酷主题", String.valueOf(R.drawable.themethumb02),
			"white", "white", "white", 18, 20, 16, true, 
			"cstyle2", null, null, 30, 70);
		themes.add(theme);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		selectedIndex = position - listView.getHeaderViewsCount();
		previewSelectedTheme();
	}

	static void applyThemeOn(ThemeActivity activity, ChatTheme theme) {
		activity.applyTheme(theme);
	}

	/**
	 * Writes sizes as strings, the way onCreate reads them back, and transparencies as ints. It
	 * also updates the application-wide titleTransparency at once. The commit completes before any
	 * image is handled.
	 */
	private void applyTheme(ChatTheme selected) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("pref_center_color", selected.centerColor);
		editor.putString("pref_title_color", selected.titleColor);
		editor.putString("pref_chat_colour", selected.chatColor);
		editor.putString("pref_chat_size", String.valueOf(selected.chatSize));
		editor.putString("pref_title_size", String.valueOf(selected.titleSize));
		editor.putString("pref_center_size", String.valueOf(selected.centerSize));
		editor.putBoolean("pref_chat_show_portrait", selected.showPortrait);
		editor.putString("pref_chat_style", selected.chatStyle);
		editor.putInt("pref_chat_transparency", selected.chatTransparency);
		editor.putInt("pref_transparency", selected.titleTransparency);
		
		MainApplication.getInstance().titleTransparency = selected.titleTransparency;
		
		editor.commit();
		
		// For resource-thumb themes with no portrait background, a JPEG of the empty drawable is
		// saved under both flag values; otherwise both stored backgrounds are deleted. Other
		// themes that are not local are cached through saveTheme, and local ones need nothing
		// more.
		if(selected.thumbIsResId) {
			if(selected.portraitBackground == null) {
				Bitmap basebmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
				if(basebmp != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					basebmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					ImageFileUtils.saveBackground(this, stream.toByteArray(), true);
					ImageFileUtils.saveBackground(this, stream.toByteArray(), false);
				}
			} else {
				ImageFileUtils.deleteBackground(this, true); 
				ImageFileUtils.deleteBackground(this, false);
			}
		} else {
			if(!selected.local) { //网络主题
				saveTheme(selected, true);
			}
		}
		
		showToast("已成功应用主题");
		MainApplication.getInstance().buddiesChanged = true;
		
		startActivity(new Intent(this, MainActivity.class));
	}

	static void deleteTheme(ThemeActivity activity, ChatTheme theme) {
		activity.saveTheme(theme, false);
	}
	
	/**
	 * 将网络主题缓存到本地或从本地删除网络主题
	 * 
	 * @param theme 要保存的主题
	 * @param save true为保存，false为删除
	 */
	final void saveTheme(ChatTheme theme, boolean save) {
		// Rewrites the whole cached array. Themes with other ids are copied, a matching id is
		// replaced on save or dropped on delete, and an unmatched save is appended. With cached
		// ids a and b, saving b gives a followed by the new b, and deleting a leaves b. A null
		// parse result returns at once on delete and starts an empty list on save.
		SharedPreferences settings = getSharedPreferences("status", 0);
		List themes = ChatTheme.parseThemes(settings.getString("themes", "[]"), true);
		if(themes == null) {
			if(save) {
				themes = new ArrayList();
			} else {
				return;
			}
		}
		
		SharedPreferences.Editor editor = settings.edit();
		JSONArray jsonArray = new JSONArray();
		boolean found = false;
		
		for(int size = themes.size(), i = 0; i < size; i++) {
			ChatTheme temp  =(ChatTheme) themes.get(i);
			if(!temp.id.equals(theme.id)) {
				jsonArray.put(temp.toJson());
			} else {
				if(save) {
					jsonArray.put(theme.toJson());
				}
				found = true;
			}
		}
		
		if(save && !found) { //not found
			jsonArray.put(theme.toJson());
		}
		editor.putString("themes", jsonArray.toString());
		editor.commit();
	}
	
	private void applySelectedTheme() {
		ChatTheme selected = getSelectedTheme();
		if(selected == null) {
			showToast("请先选择一个主题");
		} else {
			// Resource-thumb themes apply at once; others go to the worker as code 2.
			if(selected.thumbIsResId) {
				applyTheme(selected);
			} else {
				workerHandler.sendEmptyMessage(2);
			}
		}
	}
	
	final ChatTheme getSelectedTheme() {
		// The index is range-checked against themes, but the theme is read through the adapter.
		if(selectedIndex == -1 || selectedIndex >= themes.size()) {
			return null;
		} else {
			return (ChatTheme) adapter.getThemeAt(selectedIndex);
		}
	}
	
	private void previewSelectedTheme() {
		ChatTheme selected = getSelectedTheme();
		if(selected != null) {
			titleView.setTextColor(FetionUtils.parseColorOrDefault(this, selected.titleColor));
			titleView.setTextSize(selected.titleSize);
			subtitleView.setTextColor(FetionUtils.withAlpha(FetionUtils.parseColorOrDefault(this, selected.titleColor), 200));
			subtitleView.setTextSize(selected.titleSize - 8);
			// Transparency is a percentage scaled to 0-255: 30 gives 255 / 100 * 30 = 76.5, cast
			// to 76, and 100 gives 255.
			int alpha = (int) (255d / 100 * selected.titleTransparency);
			findViewById(R.id.main_window_common_title).getBackground().setAlpha(alpha);
			
			adapter.setTextStyle(FetionUtils.parseColorOrDefault(this, selected.centerColor), selected.centerSize);
			adapter.notifyDataSetChanged();
			
			Bitmap loaded = null;
			// Local themes take the background from the file named by thumb key 1. Resource
			// presets use the bg or empty drawable, depending on whether portraitBackground is
			// null. The rest send portraitBackground to the worker as code 3.
			if(selected.thumbIsResId || selected.local) {
				if(selected.local) {
					loaded = ImageFileUtils.loadBitmapByName(this, selected.getThumbKey(1));
					
					if(loaded != null) {
						getWindow().setBackgroundDrawable(new BitmapDrawable(loaded));
					}
				} else {
					getWindow().setBackgroundDrawableResource(selected.portraitBackground == null ? 
							R.drawable.empty : R.drawable.bg);
				}
			} else {
				workerHandler.obtainMessage(3, selected.portraitBackground).sendToTarget();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.theme_close_button:
			finish();
			break;
		case R.id.theme_apply_button:
			applySelectedTheme();
			break;
		default:
			// The default case is the header button, the only other view given this listener. The
			// worker gets code 1 only after the network check, run with the Wi-Fi-only preference,
			// passes.
			if(styleHelper.checkNetwork(useWifiOnly, true, false)) {
				workerHandler.sendEmptyMessage(1);
			}
			break;
		}
	}

	// loads missing thumbnails: local themes from files, others from their thumb address
	static void loadThumbnails(ThemeActivity activity) {
		// Local themes post code 6 only when the file loads. Network themes post it whenever bytes
		// arrive, even if decoding gives null.
		for(ChatTheme theme : (List<ChatTheme>) activity.themes) {
			if(!theme.thumbIsResId && theme.preview == null) {
				if(theme.local) {
					theme.preview = ImageFileUtils.loadBitmapByName(activity, theme.getThumbKey(0));
					if(theme.preview != null) {
						activity.uiHandler.sendEmptyMessage(6);
					}
					continue;
				}
				byte[] data = HttpClient.fetchBytes(theme.thumb);
				if(data != null) {
					theme.preview = BitmapFactory.decodeByteArray(data, 0, data.length);
					activity.uiHandler.sendEmptyMessage(6);
				}
			}
		}
	}
}
