/*
 * Shows the signed-in user's contacts as expandable groups under a header with the user's
 * portrait, nickname, signature and login status. From here the user can chat, send one message to
 * many contacts, edit contacts and groups, and change portraits. The activity talks to a
 * background service only through broadcasts. It sends requests on the "any2service" action with
 * an action code in extra "a", and it listens on "service2main" and "service2all" through a
 * receiver that is registered in onResume and removed in onPause. reloadBuddies rebuilds two
 * parallel lists, groups and groupBuddies, in pairs, and the adapter, the context menus and the
 * selection code read them by the same index. Multi-select state lives in flags on groups and
 * buddies, saveSelection mirrors it into two ID lists, and it is kept as JSON in the "status"
 * preferences across restarts.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvezo.chat.LoginStatus;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.KeyValue;
import com.norvezo.etfetion.model.Presence;
import com.norvezo.etfetion.model.User;
import com.norvezo.etfetion.pref.PreferencesActivity;
import com.norvezo.etfetion.service.FetionService;
import com.norvezo.etfetion.util.ImageFileUtils;
import com.norvezo.etfetion.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click, checkbox and popup-item callbacks itself, so this one instance is passed
 * as the listener to the buttons, the adapter and the popup.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, OnEmoticonSelectedListener {

	User user; // 当前用户信息
	FetionUtils utils; // 工具类

	ProgressDialog progressDialog; // 刷新好友进度框

	int centerColor; // 中间颜色
	private int titleColor; // 标题颜色
	private ExpandableListView listView; // 列表控件
	ContactListAdapter adapter; // 适配器
	ImageView portraitView; // 当前用户头像
	ImageView statusIcon; // 登录状态图标
	TextView statusText; // 登录状态说明
	private TextView nicknameView; // 昵称控件
	private TextView impresaView; // 签名控件
	Button loginButton; // 登录按钮
	private EmoticonPopup popup; // 主菜单弹出项

	private LinearLayout bottomBar; // 底部栏
	private Button multiSendButton; // 群发按钮
	private Button cancelButton; // 取消按钮
	private Button clearButton; // 清除按钮

	/**
	 * Receives messages posted from any thread; showToast posts message code 2 with the text
	 * through it.
	 */
	MainHandler handler = new MainHandler(this); // 消息处理器
	boolean landscape = false;
	boolean exitProcess = false; // 是否关闭进程

	/**
	 * Group descriptors as KeyValue, with key as group ID and value as display name. Keys starting
	 * with "-" mark special groups: "-1" recent contacts, "-2" search results, and "-3", which
	 * collects buddies whose status is nonzero. A blank key marks the catch-all group.
	 */
	List groups = new ArrayList(); // 分组列表（List<KeyValue>）
	/**
	 * One List of Buddy per entry of groups, at the same index; one Buddy object can sit in
	 * several of these lists at once.
	 */
	List groupBuddies = new ArrayList(); // 分组内联系人

	/**
	 * Zero means the portrait being chosen belongs to the signed-in user rather than a buddy;
	 * showPortraitDialog sets it and updatePortrait reads it after the picker or camera returns.
	 */
	private long portraitUserId = 0L; // 当处理头像时，当前处理的用户ID

	/**
	 * Group keys and buddy URIs of the multi-selection. onCreate restores them from preferences,
	 * reloadBuddies turns them back into flags, saveSelection rebuilds them from the flags, and
	 * onDestroy writes them back.
	 */
	private List selectedGroupIds = new ArrayList(); // 选中的分组
	private List selectedBuddyUris = new ArrayList(); // 选中的好友
	/**
	 * Set by any checkbox change; onDestroy writes the selection to preferences only when this is
	 * true.
	 */
	private boolean selectionChanged = false; // 选择视图是否有变化

	/**
	 * Changed through setLoginStatus, which also marks the application's statusChanged so the next
	 * onResume rebuilds the list.
	 */
	LoginStatus loginStatus = LoginStatus.LOGOUT; // 当前登录状态
	boolean wifiOnly = false; // 是否仅WIFI时联网
	boolean showNumber = false; // 是否显示号码
	private boolean showDivider = true; // 是否显示分隔线
	boolean ledAlert = false; // 是否启用Led提醒
	boolean showCtype = true; // 是否显示客户端类型
	private boolean showRecent = true; // 是否显示最近联系人
	String receiveSmsWay = null; // 接收短信方式
	String notificationTone = null; // 提示声
	private String centerColorName = "black";
	private String titleColorName = "white";
	int centerSize = 18; // 好友和群列表字体
	private int titleSize = 20; // 顶部栏字体
	int notificationProfile = -1;
	private boolean expandRecent = true; // 是否展开最近联系人组
	/**
	 * Presence value read by updateStatusView and the status chooser in onClick; each maps 0, 100
	 * and 600 (and the chooser also 400) to its own case, and any other value takes the default
	 * branch.
	 */
	int onlineState = 0;
	long lastTime = 0l;

	/**
	 * Registered in onResume and unregistered in onPause, so service broadcasts reach this screen
	 * only between those two calls.
	 */
	private MainActivityReceiver receiver = new MainActivityReceiver(this);

	/**
	 * Binds views and listeners, restores the saved multi-selection, then runs the first-run and
	 * update checks. Preferences such as wifiOnly and the colours are not read here but in
	 * onResume, so checkFirstRun at this point sees the field defaults.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// 初始化友盟
		com.umeng.a.a.c(this);
		utils = new FetionUtils(this);

		centerColor = getResources().getColor(R.color.gray3);
		titleColor = getResources().getColor(R.color.white);

		this.listView = (ExpandableListView) this
				.findViewById(R.id.main_activity_listView);
		portraitView = (ImageView) this
				.findViewById(R.id.main_activity_img_portrait);
		portraitView.setOnClickListener(this);
		statusIcon = (ImageView) this
				.findViewById(R.id.main_activity_img_status);
		statusText = (TextView) this
				.findViewById(R.id.main_activity_txt_status);
		nicknameView = (TextView) this
				.findViewById(R.id.main_activity_txt_nickname);
		impresaView = (TextView) this
				.findViewById(R.id.main_activity_txt_impresa);
		loginButton = (Button) this
				.findViewById(R.id.main_activity_btn_rightStatus);
		this.findViewById(R.id.main_activity_btn_leftMenu).setOnClickListener(
				this);
		this.findViewById(R.id.main_activity_layout_status)
				.setOnClickListener(this);

		bottomBar = (LinearLayout) this.findViewById(R.id.bottomToolbar);
		multiSendButton = (Button) bottomBar
				.findViewById(R.id.bottom_toolbar_btn_confirm);
		cancelButton = (Button) bottomBar
				.findViewById(R.id.bottom_toolbar_btn_cancel);
		clearButton = (Button) this.findViewById(R.id.main_activity_btn_clear);
		multiSendButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		loginButton.setOnClickListener(this);
		// The last argument is true on SDK level 5 and above and is handed to the adapter as is.
		adapter = new ContactListAdapter(this, this, this,
				Build.VERSION.SDK_INT >= 5);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnCreateContextMenuListener(this);
		this.listView.setOnChildClickListener(new MainChildClickListener(this));

		SharedPreferences prefs = this.getSharedPreferences("status",
				Context.MODE_PRIVATE);
		// The stored format is an object with "cords" (group keys) and "buddies" (URIs), as
		// written by onDestroy. The buddies array is read only when a cords array is present, and
		// a parse error stops the restore midway, keeping whatever was added before it.
		String multiSelect = prefs.getString("multiSelect", null);
		if (multiSelect != null) {
			try {
				JSONObject obj = new JSONObject(multiSelect);
				JSONArray cds = obj.optJSONArray("cords");
				if (cds != null) {
					for (int i = 0; i < cds.length(); i++) {
						this.selectedGroupIds.add(cds.getString(i));
					}
					JSONArray buds = obj.optJSONArray("buddies");
					if (buds != null) {
						for (int i = 0; i < buds.length(); i++) {
							this.selectedBuddyUris.add(buds.getString(i));
						}
					}
				}
			} catch (Exception exx) {
			}
		}
		// Key presses not handled elsewhere start a local search, the same as onSearchRequested
		// does.
		this.setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		this.checkFirstRun(false);

		// 精品推荐
		if (com.renyet.g.a(this).C()) {
			// The extra header image is shown and made clickable only when the library call on the
			// line above returns true; onClick handles its ID.
			View upateView = this.findViewById(R.id.main_activity_img_update);
			upateView.setVisibility(View.VISIBLE);
			upateView.setOnClickListener(this);
		}

		// 友盟使用alertDialog
		com.umeng.fb.b_2.a(this, com.umeng.fb.a_2.AlertDialog);
	}

	/**
	 * Handles two kinds of entry intent once an account exists. ACTION_VIEW whose data string is a
	 * numeric buddy user ID opens that buddy's chat. A missing or non-numeric string gives ID 0,
	 * which is skipped, and an unknown ID finds no buddy, so nothing opens. ACTION_SEARCH rebuilds
	 * the list with a search-result group on top.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The account is loaded again for each new intent; without one the intent is ignored.
		this.user = FetionUtils.getAccount(this);
		if (this.user == null) {
			super.onNewIntent(intent);
			return;
		}
		String action = intent.getAction();

		if (Intent.ACTION_VIEW.equals(action)) {
			String dataString = intent.getDataString();
			long buddyId = 0;
			if (dataString != null) {
				try {
					buddyId = Long.parseLong(dataString);
				} catch (NumberFormatException exx) {
					buddyId = 0;
				}
			}
			Buddy buddy = null;
			if (buddyId != 0) {
				buddy = FetionUtils.findBuddyByUserId(this, buddyId);
			}
			if (buddy != null) {
				// When the application holds a live presence for this buddy, it replaces the
				// stored one, so the chat screen opens with the current status.
				Presence p = (Presence) MainApplication.getInstance().buddyMap.get(buddy.getUri());
				if (p != null) {
					buddy.setPresence(p);
				}
				this.openChat(buddy, false);
			}
		} else if (Intent.ACTION_SEARCH.equals(action)) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			if (query != null) {
				this.reloadBuddies(query);
				// Keeps both flags cleared so the onResume that follows sees an unchanged,
				// non-empty list and does not rebuild it without the filter, which would drop the
				// search group.
				MainApplication.getInstance().buddiesChanged = false;
				MainApplication.getInstance().statusChanged = false;
			}
		}

	}

	/**
	 * Each resume registers the receiver, starts the service, checks for an account and decides
	 * how much to rebuild. A full rebuild that also reads preferences happens only when the
	 * application marks buddiesChanged or the list is still empty. Otherwise the list is rebuilt
	 * only when statusChanged is set. It ends by showing the account, sending action code 5 to the
	 * service and setting pageState to 1, which onPause resets to 0.
	 */
	protected void onResume() {
		super.onResume();
		MainApplication context = MainApplication.getInstance();
		IntentFilter filter = new IntentFilter("com.norvezo.etfetion.service2main");
		filter.addAction("com.norvezo.etfetion.service2all");
		this.registerReceiver(this.receiver, filter);
		// 尝试启动服务，若已启动不会重复启动
		Intent i = new Intent(this, FetionService.class);
		startService(i);

		this.user = FetionUtils.getAccount(this);

		// Without a stored account the login screen opens and this activity finishes, so none of
		// the list code below runs.
		if (this.user == null) {
			this.openLogin();
			this.finish();
			return;
		}
		context.setSession(this.user);
		// 列表无变化且已有内容时，仅在状态变化时重新加载
		if (!context.buddiesChanged && this.groupBuddies.size() != 0) {
			if (context.statusChanged) {
				this.reloadBuddies(null);
			}
		} else {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			this.wifiOnly = sp.getBoolean("pref_network_wifi_only", false);
			this.showNumber = sp.getBoolean("pref_show_numb", false);
			this.showDivider = sp.getBoolean("pref_show_divider", true);
			this.notificationTone = sp.getString("pref_notification_tone",
					"content://settings/system/notification_sound");
			this.receiveSmsWay = sp.getString("pref_receive_sms_way", "pop");
			this.centerColorName = sp.getString("pref_center_color", "black");
			this.titleColorName = sp.getString("pref_title_color", "white");
			// These three preferences are stored as strings and parsed here, so each must hold a
			// decimal integer or parseInt throws NumberFormatException.
			this.centerSize = Integer.parseInt(sp.getString("pref_center_size",
					"18"));
			this.titleSize = Integer.parseInt(sp.getString("pref_title_size",
					"20"));
			this.notificationProfile = Integer.parseInt(sp.getString(
					"pref_notification_profile", "-1"));
			this.ledAlert = sp.getBoolean("pref_led_alert", false);
			this.showCtype = sp.getBoolean("pref_show_ctype", true);
			this.showRecent = sp.getBoolean("pref_show_recent", true);
			this.expandRecent = sp.getBoolean("pref_expand_recent", true);
			MainApplication.getInstance().titleTransparency = sp.getInt("pref_transparency", 80);

			if (this.showDivider) {
				this.listView.setDivider(getResources().getDrawable(
						R.drawable.divider));
			} else {
				this.listView.setDividerHeight(0);
			}
			// Colour names become colours through parseColorOrDefault. The header uses the title
			// colour, and its secondary lines use alpha 200 and a size 4 smaller: for example, a
			// title size of 20 gives 16 for the signature and the status text.
			this.titleColor = FetionUtils.parseColorOrDefault(this, this.titleColorName);
			this.centerColor = FetionUtils.parseColorOrDefault(this, this.centerColorName);

			this.nicknameView.setTextColor(this.titleColor);
			this.impresaView.setTextColor(FetionUtils.withAlpha(this.titleColor, 200));
			this.nicknameView.setTextSize(this.titleSize);
			this.impresaView.setTextSize(this.titleSize - 4f);
			this.statusText.setTextSize(this.titleSize - 4f);
			this.statusText.setTextColor(FetionUtils
					.withAlpha(this.titleColor, 200));
			Button menuBtn = (Button) this
					.findViewById(R.id.main_activity_btn_leftMenu);
			menuBtn.setTextSize(this.titleSize);
			menuBtn.setTextColor(this.titleColor);
			this.loginButton.setTextSize(this.titleSize);
			this.loginButton.setTextColor(this.titleColor);

			// Called directly so the window background, the divider rule and the header alpha are
			// applied with the preferences just read, and not only on a real configuration change.
			this.onConfigurationChanged(this.getResources().getConfiguration());

			this.reloadBuddies(null);
		}
		// Expansion after each resume works like this. If the recent group exists but is not
		// first, group 0 is expanded. If it is first, it is expanded only when expandRecent is on.
		// The lookup goes through findGroupIndex, so when no "-1" group exists a blank-key group
		// is found instead.
		int index = this.findGroupIndex("-1");
		if (index != -1) {
			if (index != 0) {
				this.listView.expandGroup(0);
			} else {
				// 若本身就是第一个最近联系人，根据用户倾向展开
				if (this.expandRecent && index == 0) {
					this.listView.expandGroup(0);
				}
			}
		}

		this.showAccount(this.user);
		this.notifyService();
		this.exitProcess = false;
		context.pageState = 1;
	}

	/**
	 * A blank nickname or signature is shown as empty text instead of the blank value the user
	 * holds.
	 */
	void showAccount(User user) {
		String str = "";
		if (!StringUtils.isBlank(user.getNickname())) {
			str += user.getNickname();
		}
		this.nicknameView.setText(str);
		this.impresaView.setText(StringUtils.isBlank(user.getImpresa()) ? ""
				: user.getImpresa());
	}

	/**
	 * The unregister call is wrapped because unregisterReceiver throws IllegalArgumentException
	 * for a receiver that is not registered.
	 */
	protected void onPause() {
		super.onPause();
		MainApplication.getInstance().pageState = 0;
		try {
			this.unregisterReceiver(this.receiver);
		} catch (Exception exx) {
		}
	}

	/**
	 * Rebuilds groups and groupBuddies from scratch in four steps: an optional search group, then
	 * every stored group with an empty list, then each cached buddy placed by its group IDs, and
	 * last the removal of empty blank, "-3" and recent groups. Selection flags are applied again
	 * from the saved ID lists, so the user's choices survive a rebuild. Clearing buddiesChanged
	 * and statusChanged at the end stops onResume from doing the same work again.
	 */
	private void reloadBuddies(String filter) {
		this.groups.clear();
		this.groupBuddies.clear();
		// 若有搜索关键字，添加搜索结果分组
		if (!StringUtils.isBlank(filter)) {
			List searchBuddies = null;
			// A filter that does not start with a letter is looked up in storage, capped at 10
			// rows whose first column is the buddy ID. A filter that starts with a letter goes to
			// matchBuddiesByPinyin. For example, "138" takes the storage path and "zh" the other
			// one.
			if (!StringUtils.startsWithLetter(filter)) {
				ArrayList bud_ids = new ArrayList();
				Cursor ccc = FetionUtils.searchBuddies(this, filter, 10);
				ccc.moveToFirst();
				while (!ccc.isAfterLast()) {
					bud_ids.add(ccc.getLong(0));
					ccc.moveToNext();
				}
				ccc.close();
				if (!StringUtils.isListEmpty(bud_ids)) {
					searchBuddies = FetionUtils.loadBuddies(this, bud_ids);
				}
			} else {
				searchBuddies = FetionUtils.matchBuddiesByPinyin(filter);
			}
			if (!StringUtils.isListEmpty(searchBuddies)) {
				// The search group has key "-2" and is added before the stored groups, so it is
				// shown first; it is added only when something matched.
				KeyValue g = new KeyValue("-2", "搜索联系人" + ":" + filter);
				this.groups.add(g);
				this.groupBuddies.add(searchBuddies);
			}
		}

		// Each stored group gets a new empty list at the same index, keeping the two lists
		// parallel, and groups named in selectedGroupIds get their flag back.
		List gs = FetionUtils.loadCords(this, true);
		for (int i = 0; i < gs.size(); i++) {
			KeyValue kv = (KeyValue) gs.get(i);
			if (this.selectedGroupIds.contains(kv.key)) {
				kv.flag = true;
			}

			this.groups.add(kv);
			this.groupBuddies.add(new ArrayList());
		}

		// The positions of the special groups are looked up once, before filling, and buddies are
		// added to those groups through these positions.
		int rlIndex = this.findGroupIndex("-1");
		int nullIndex = this.findGroupIndex("");
		int ulIndex = this.findGroupIndex("-3");
		MainApplication context = MainApplication.getInstance();
		// Buddies come from the application cache after refreshBuddyCache. The presence from
		// buddyMap is attached, or an empty Presence when none is known, so getPresence is
		// non-null for the status check further down.
		FetionUtils.refreshBuddyCache(this);
		List bs = context.buddies;
		for (int i = 0; i < bs.size(); i++) {
			Buddy b = (Buddy) bs.get(i);
			Presence present = (Presence) context.buddyMap.get(b.getUri());
			if (present != null) {
				b.setPresence(present);
			} else {
				b.setPresence(new Presence());
			}
			if (this.selectedBuddyUris.contains(b.getUri())) {
				b.setFlagged(true);
			}
			String sgs = b.getCordId();
			if (sgs == null) {
				sgs = "";
			}
			// Group IDs are separated by ';', so one buddy can sit in several groups. A null ID
			// becomes "", and "".split(";") yields one empty element, which findGroupIndex maps to
			// the blank-key group. An unknown ID also falls back to that group, or is dropped when
			// no blank group exists.
			String[] ids = sgs.split(";");
			for (int j = 0; j < ids.length; j++) {
				int index = this.findGroupIndex(ids[j]);
				if (index != -1) {
					List buddies = (List) this.groupBuddies.get(index);
					buddies.add(b);
					// 以下是向最近联系人列表中添加内容，仅显示最近联系人、有联系记录且未添加过时添加，最多10个
					if (this.showRecent) {
						// The recent group takes buddies with a positive last update time, at most
						// 10 and each only once. Buddies are taken in cache order, so the first 10
						// that qualify are the ones shown.
						if ((rlIndex != -1) && b.getLastUpdateTime() > 0) {
							List recentList = (List) this.groupBuddies
									.get(rlIndex);
							if ((recentList.size() < 10)
									&& (!recentList.contains(b))) {
								recentList.add(b);
							}
						}
					}

					// 以下是向"-3"分组中添加状态不为0的好友
					if (ulIndex != -1 && b.getPresence().getStatus() != 0) {
						List ulList = (List) this.groupBuddies.get(ulIndex);
						if (!ulList.contains(b)) {
							ulList.add(b);
						}
					}
				}
			}
		}

		// The blank, "-3" and recent groups stay only when they received buddies; each group is
		// removed together with its list so the two lists stay aligned.
		if (nullIndex != -1) {
			if (((List) this.groupBuddies.get(nullIndex)).size() == 0) {
				this.groups.remove(nullIndex);
				this.groupBuddies.remove(nullIndex);
			}
		}

		if (ulIndex != -1) {
			if (((List) this.groupBuddies.get(ulIndex)).size() == 0) {
				this.groups.remove(ulIndex);
				this.groupBuddies.remove(ulIndex);
			}
		}

		if (rlIndex != -1) {
			// 最近联系人组中没有内容时，删除之
			if (((List) this.groupBuddies.get(rlIndex)).size() == 0) {
				this.groups.remove(rlIndex);
				this.groupBuddies.remove(rlIndex);
			}
		}
		this.adapter.notifyDataSetChanged();
		context.buddiesChanged = false;
		context.statusChanged = false;
	}

	// 查找分组位置，找不到时返回第一个空ID分组的位置
	final int findGroupIndex(String cid) {
		int i = 0;
		for (i = 0; i < this.groups.size(); i++) {
			KeyValue g = (KeyValue) this.groups.get(i);
			if (g.key.equals(cid)) {
				return i;
			}
		}
		for (i = 0; i < this.groups.size(); i++) {
			KeyValue g = (KeyValue) this.groups.get(i);
			if (StringUtils.isBlank(g.key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes the profile fields onto the buddy that the application's findBuddy returns and gives
	 * back its best display name. It returns null when no buddy is found or the one found has a
	 * different URI.
	 */
	static String updateBuddy(String uri, String nickname, String impresa,
			String mobileNo, String portrait) {
		Buddy buddy = MainApplication.getInstance().findBuddy(uri);
		String name;
		if (buddy != null && buddy.getUri().equals(uri)) {
			buddy.setNickname(nickname);
			buddy.setImpresa(impresa);
			buddy.setMobile(mobileNo);
			buddy.setPortraitCrc(portrait);
			name = buddy.getBestName();
		} else {
			name = null;
		}
		return name;
	}

	/**
	 * Builds the long-press menu for a group header (packed type 0) or a buddy row (type 1). The
	 * item IDs added here must match the switch cases in onContextItemSelected, which acts on
	 * them.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
			ExpandableListView.ExpandableListContextMenuInfo exinfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			int type = ExpandableListView.getPackedPositionType(exinfo
					.packedPosition);
			int groupPosition = ExpandableListView
					.getPackedPositionGroup(exinfo.packedPosition);
			int childPosition = ExpandableListView
					.getPackedPositionChild(exinfo.packedPosition);
			KeyValue g = (KeyValue) this.groups.get(groupPosition);
			if (type == 0) {
				KeyValue kv = (KeyValue) this.groups.get(groupPosition);
				menu.setHeaderTitle(kv.value);
				menu.add(0, 1, 0, "分组群发");
				menu.add(0, 3, 1, "添加好友");
				menu.add(0, 4, 2, "新建分组");
				// Rename is offered only for ordinary groups with a non-blank key, and delete only
				// when that group has no buddies. Of the special groups, only the recent group
				// "-1" gets an extra item, the one that clears it.
				if (!g.key.startsWith("-")) {
					if (g.key.length() != 0) {
						menu.add(0, 2, 3, "重命名分组");
						if (((List) this.groupBuddies.get(groupPosition)).size() == 0) {
							menu.add(0, 5, 4, "删除分组");
						}
					}
				} else if ("-1".equals(g.key)) {
					menu.add(0, 6, 6, "清空最近联系人");
				}

				// Sorting is offered when there are more than two groups, for example three.
				if (this.groups.size() > 2) {
					menu.add(0, 7, 5, "分组排序");
				}

			} else if (type == 1) {
				Buddy b = (Buddy) ((List) this.groupBuddies.get(groupPosition))
						.get(childPosition);
				menu.setHeaderTitle(b.getDisplayName(this.showNumber));
				menu.add(0, 1, 0, "发消息");
				// 若拥有飞信且可用
				String ctype = b.getExtra("c");
				// The message-by-SMS item needs the client type extra "c" to be absent or to
				// contain the checked marker, the user to pass isCmcc, and no refused-SMS date on
				// the buddy.
				boolean sms = ctype == null || ctype.contains("CMCC");
				sms = sms && this.user.isCmcc();
				if (b.getRefusedSmsDate() == 0 && sms) {
					menu.add(0, 5, 1, "发飞信短信");
				}
				menu.add(0, 6, 2, "发普通短信");
				// Dialling is offered only when the buddy has a non-blank number.
				if (!StringUtils.isBlank(b.getNumber())) {
					menu.add(0, 7, 3, "拨打电话");
				}
				menu.add(0, 3, 4, "查看修改好友信息");
				menu.add(0, 8, 5, "修改本地头像");

				// 若属于最近联系人组，添加移除项
				if (g.key.equals("-1")) {
					menu.add(0, 2, 6, "从最近联系人移除");
				}
				menu.add(0, 4, 7, "删除好友");
			}
		}
	}

	/**
	 * Checkbox handler for selection mode; the ItemTag on the view identifies the row. A
	 * childPosition of -1 means the group's own checkbox, which flags or unflags every buddy in
	 * that group. Checking a buddy flags the group only once all its buddies are flagged, and
	 * unchecking any buddy clears the group flag. saveSelection then copies the flags into the ID
	 * lists, and the send button count is refreshed.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.selectionChanged = true;
		ItemTag tag = (ItemTag) buttonView.getTag();
		List buddies = (List) this.groupBuddies.get(tag.groupPosition);
		KeyValue g = (KeyValue) this.groups.get(tag.groupPosition);
		if (tag.childPosition == -1) {
			for (int i = 0; i < buddies.size(); i++) {
				Buddy buddy = (Buddy) buddies.get(i);
				buddy.setFlagged(isChecked);
			}
			g.flag = isChecked;
		} else {
			Buddy buddy = (Buddy) buddies.get(tag.childPosition);
			buddy.setFlagged(isChecked);
			if (isChecked) {
				boolean changed = true;
				for (int i = 0; i < buddies.size(); i++) {
					Buddy b = (Buddy) buddies.get(i);
					if (b.isFlagged() == false) {
						changed = false;
						break;
					}
				}
				if (changed) {
					g.flag = true;
				}
			} else {
				g.flag = false;
			}
		}
		this.adapter.notifyDataSetChanged();
		this.saveSelection();
		this.updateMultiSendButton();
	}

	/**
	 * The popup and its items are built on first use and reused afterwards, so item 7 depends on
	 * the library call's result at that first build. onEmoticonSelected handles the item codes set
	 * here.
	 */
	private void showMenu() {
		if (this.popup == null) {
			this.popup = new EmoticonPopup(this, this, this.getLayoutInflater());
			this.popup.dismissOnSelect = true;
			this.popup.portraitColumns = 5;
			this.popup.landscapeColumns = 10;
			ArrayList items = new ArrayList();
			if (com.renyet.g.a(this).C()) {
				// 精品推荐
				Emoticon item = new Emoticon(7,
						R.drawable.star, "精品推荐", true);
				items.add(item);
			}

			Emoticon item = new Emoticon(1,
					android.R.drawable.ic_menu_share, "多选群发");
			items.add(item);

			item = new Emoticon(2,
					android.R.drawable.ic_menu_search, "搜索");
			items.add(item);

			item = new Emoticon(3,
					android.R.drawable.ic_menu_add, "添加好友");
			items.add(item);

			item = new Emoticon(5,
					android.R.drawable.ic_menu_rotate, "刷新列表");
			items.add(item);

			item = new Emoticon(4,
					android.R.drawable.ic_menu_preferences, "设置");
			items.add(item);

			item = new Emoticon(6,
					android.R.drawable.ic_menu_agenda, "软件评价");
			items.add(item);

			item = new Emoticon(8,
					android.R.drawable.ic_menu_edit, "建议反馈");
			items.add(item);
			
			item = new Emoticon(9,
					android.R.drawable.ic_menu_help, "关于");
			items.add(item);

			item = new Emoticon(10,
					android.R.drawable.ic_menu_revert, "退出");
			items.add(item);
			if (!this.popup.showing) {
				this.popup.setItems(items);
			}
		}
		View root = this.findViewById(R.id.main_activity_rootView);
		this.popup.show(root);
	}

	/**
	 * The menu key opens the popup menu. Back first leaves selection mode when the bottom bar is
	 * visible, and only otherwise falls through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.showMenu();
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& this.bottomBar.getVisibility() == View.VISIBLE) {
			this.hideBottomBar();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acts on the item IDs added in onCreateContextMenu. Group items run a network check first,
	 * except sorting (ID 7); among buddy items only deletion checks the network here.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo exinfo = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();
		int type = ExpandableListView.getPackedPositionType(exinfo.packedPosition);
		int groupPosition = ExpandableListView
				.getPackedPositionGroup(exinfo.packedPosition);
		if (type == 0) {
			if (((item.getItemId() == 7) || this.utils.checkNetwork(this.wifiOnly,
					true, false))) {
				KeyValue g = (KeyValue) this.groups.get(groupPosition);
				switch (item.getItemId()) {
				case 1:
					// Starting a group send while the bar is hidden begins a new selection; with
					// the bar already visible, the group is added to the current selection.
					if (this.bottomBar.getVisibility() != View.VISIBLE) {
						this.clearSelection();
					}
					g.flag = true;
					List buddies = (List) this.groupBuddies.get(groupPosition);
					for (int j = 0; j < buddies.size(); j++) {
						Buddy b = (Buddy) buddies.get(j);
						b.setFlagged(true);
					}
					this.adapter.setSelectionMode(true);
					this.bottomBar.setVisibility(View.VISIBLE);
					this.saveSelection();
					this.updateMultiSendButton();
					this.adapter.notifyDataSetChanged();
					break;
				case 2:
					this.showGroupNameDialog(g);
					break;
				case 3:
					this.openAddBuddy(g.key);
					break;
				case 4:
					this.showGroupNameDialog(null);
					break;
				case 5:
					android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
							this);
					dialog.setIcon(R.drawable.icon);
					dialog.setTitle("删除分组");
					dialog.setMessage("确认删除分组:" + g.value + "?");
					dialog.setPositiveButton("删除分组",
							new GroupDeleteListener(this, g));
					dialog.setNegativeButton("取消", null);
					dialog.show();
					break;
				case 6:
					// clearLastAct changes stored data, so buddiesChanged is set before
					// refreshList, as is done after resetUnread for buddy item 2.
					this.utils.clearLastAct();
					MainApplication.getInstance().buddiesChanged = true;
					this.refreshList();
					break;
				case 7:
					// Request code 4 marks the sort result in onActivityResult, and the null
					// default ID leaves the blank-key group out of the extras.
					Intent intent = new Intent(this, CordSortActivity.class);
					putGroupExtras(intent, null);
					this.startActivityForResult(intent, 4);
					break;
				}
			}
		} else if (type == 1) {
			int buddyIndex = ExpandableListView
					.getPackedPositionChild(exinfo.packedPosition);
			// The buddy comes from the adapter instead of groupBuddies; when the adapter gives
			// null, the item is passed straight to the superclass.
			Buddy buddy = this.adapter.getChildItem(groupPosition, buddyIndex);
			if (buddy == null) {
				return super.onContextItemSelected(item);
			}
			switch (item.getItemId()) {
			case 1:
				this.openChat(buddy, false);
				break;
			case 2:
				this.utils.resetUnread(buddy.getUri(), true);
				MainApplication.getInstance().buddiesChanged = true;
				this.refreshList();
				break;
			case 3:
				this.showEditBuddyDialog(buddy);
				break;
			case 4:
				if (this.utils.checkNetwork(this.wifiOnly, true, false)) {
					android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
							this);
					dialog.setIcon(R.drawable.icon);
					dialog.setTitle("删除好友");
					dialog.setMessage("确认删除好友:" + buddy.getBestName() + "?");
					dialog.setPositiveButton("删除好友",
							new ContactRemoveListener(this, buddy));
					dialog.setNegativeButton("取消", null);
					dialog.show();
				}
				break;
			case 5:
				this.openChat(buddy, true);
				break;
			case 6:
				this.utils.sendSms(buddy.getDialNumber(), null);
				break;
			case 7:
				this.utils.dialPhone(buddy.getNumber());
				break;
			case 8:
				this.showPortraitDialog(buddy.getId());
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Rebuilds the list without a filter, and only when a user is loaded.
	 */
	final void refreshList() {
		if (this.user != null) {
			this.reloadBuddies(null);
		}
	}

	/**
	 * Writes the selection to preferences only when a checkbox changed, then either kills the
	 * process or drops the window background and asks for garbage collection. saveSelection runs
	 * first so the ID lists match the current flags before they are written.
	 */
	protected void onDestroy() {
		com.renyet.g.a(getApplicationContext()).d();
		if (this.selectionChanged) {
			this.saveSelection();
			JSONArray jarr = new JSONArray();
			JSONArray jbuds = new JSONArray();
			Iterator<String> ite = this.selectedGroupIds.iterator();
			while (ite.hasNext()) {
				String cid = ite.next();
				jarr.put(cid);
			}
			ite = this.selectedBuddyUris.iterator();
			while (ite.hasNext()) {
				String suri = ite.next();
				jbuds.put(suri);
			}
			// Written in the shape onCreate reads: "cords" holds the group key array and "buddies"
			// the URI array.
			JSONObject obj = new JSONObject();
			try {
				obj.put("cords", jarr);
				obj.put("buddies", jbuds);
			} catch (Exception exx) {
			}
			SharedPreferences prefs = this.getSharedPreferences("status",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("multiSelect", obj.toString());
			// commit writes synchronously, so the value is stored before the process may be killed
			// below.
			editor.commit();

		}
		super.onDestroy();
		// 退出时关闭进程
		if (this.exitProcess) {
			try {
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Throwable exx) {
			}
		} else {
			this.getWindow().setBackgroundDrawable(null);
			System.gc();
		}
	}

	/**
	 * The count is the number of unique selected URIs, so a buddy shown in several groups counts
	 * once.
	 */
	private void updateMultiSendButton() {
		this.multiSendButton
				.setText("群发(" + this.selectedBuddyUris.size() + ")");
	}

	/**
	 * Rebuilds both ID lists from the flags on groups and buddies. One buddy object can appear in
	 * several lists, such as its own group, recent and "-3", so URIs are deduplicated with
	 * contains: one flagged buddy listed twice gives one URI.
	 */
	private void saveSelection() {
		this.selectedGroupIds.clear();
		Iterator<KeyValue> i = this.groups.iterator();
		while (i.hasNext()) {
			KeyValue g = i.next();
			if (g.flag) {
				this.selectedGroupIds.add(g.key);
			}
		}

		this.selectedBuddyUris.clear();
		Iterator lists = this.groupBuddies.iterator();
		while (lists.hasNext()) {
			List buddies = (List) lists.next();
			Iterator<Buddy> j = buddies.iterator();
			while (j.hasNext()) {
				Buddy b = j.next();
				if (b.isFlagged() == true) {
					if (!this.selectedBuddyUris.contains(b.getUri())) {
						this.selectedBuddyUris.add(b.getUri());
					}
				}
			}
		}
	}

	/**
	 * Opens the chat screen with the buddy and SMS mode. When the buddy has unread messages, the
	 * "clear" extra tells the chat to clear them and the count is zeroed here so the list updates
	 * at once. The notification is cancelled here unless receiveSmsWay is "pop".
	 */
	void openChat(Buddy buddy, boolean smsMode) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("buddy", buddy);
		intent.putExtra("sms", smsMode);
		if (buddy.getUnreadCount() > 0) {
			intent.putExtra("clear", true);
			buddy.setUnreadCount(0);
			if (!"pop".equals(this.receiveSmsWay)) {
				this.utils.cancelNotification();
			}
			this.adapter.notifyDataSetChanged();
		}
		this.startActivity(intent);
	}

	/**
	 * Shows only ordinary groups (keys not starting with "-") in a spinner. It preselects the
	 * buddy's first group ID, or the last entry when that ID is not listed: for example, ID "3;5"
	 * with groups ["1","3"] preselects index 1. The array uris holds the group IDs in spinner
	 * order and goes to the edit listener with the spinner and name field.
	 */
	private void showEditBuddyDialog(Buddy buddy) {
		List groupList = new ArrayList();
		List groupNameList = new ArrayList();
		Iterator<KeyValue> i = this.groups.iterator();
		while (i.hasNext()) {
			KeyValue kv = i.next();
			String cid = kv.key;
			if (cid.startsWith("-")) {
				continue;
			}
			groupList.add(cid);
			groupNameList.add(kv.value);
		}
		String[] ids = buddy.getCordId().split(";");
		String[] uris = new String[groupList.size()];
		String[] names = new String[groupNameList.size()];
		int position = groupList.size() - 1;
		for (int i2 = 0; i2 < groupList.size(); i2++) {
			uris[i2] = (String) groupList.get(i2);
			names[i2] = (String) groupNameList.get(i2);
			if (ids[0].equals(uris[i2])) {
				position = i2;
			}
		}
		ArrayAdapter<String> cat2Adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		cat2Adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
				this);
		// The buddy's cached portrait is used as the dialog icon when one loads; otherwise a
		// default drawable is used.
		Bitmap bitmap = ImageFileUtils.loadCacheBitmap(this, buddy.getId(),
				false, false);
		if (bitmap == null) {
			dialog.setIcon(R.drawable.cat_buddy);
		} else {
			dialog.setIcon(new BitmapDrawable(bitmap));
		}
		dialog.setTitle(buddy.getBestName());
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_buddy_edit, null);
		EditText nameText = (EditText) view
				.findViewById(R.id.dialog_buddy_edit_txt_input_name);
		nameText.setText(buddy.getBestName());
		nameText.requestFocus();
		EditText smsText = (EditText) view.findViewById(R.id.dialog_buddy_edit_txt_input_mobileno);
		smsText.setText(buddy.getNumber());
		EditText impresaText = (EditText) view.findViewById(R.id.dialog_buddy_edit_txt_input_impresa);
		impresaText.setText(buddy.getImpresa());

		Spinner spinner = (Spinner) view.findViewById(R.id.dialog_buddy_edit_spn_group);
		spinner.setAdapter(cat2Adapter);
		spinner.setSelection(position);
		dialog.setView(view);
		dialog.setPositiveButton("提交修改", new ContactEditListener(this,
				spinner, nameText, uris, buddy)

		);
		dialog.setNeutralButton("刷新好友", new BuddyRefreshListener(this,
				buddy));

		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	/**
	 * A null group means create a new group; otherwise the given one is renamed.
	 * GroupRenameListener receives the same null or group, along with the text field.
	 */
	private void showGroupNameDialog(KeyValue group) {
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle((group == null) ? "新建分组" : "重命名分组");
		dialog.setMessage((group == null) ? "输入新分组名称:"
				: ("重命名分组:" + group.value));
		EditText editText = new EditText(this);
		if (group != null) {
			editText.setText(group.value);
		}
		dialog.setView(editText);
		dialog.setPositiveButton((group == null) ? "新建分组" : "重命名",
				new GroupRenameListener(this, group, editText)

		);
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	// 显示群发结果
	void showMultiSendResult(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle("群发消息");
		dialog.setMessage(message);
		dialog.setNegativeButton("确定", null);
		dialog.show();
	}

	/**
	 * Builds three arrays of the same length, one slot per URI. A URI with no cached buddy leaves
	 * nulls in its slot, so the receiving activity gets parallel arrays that may hold null
	 * entries.
	 */
	private void openMultiSend(List suris) {
		String[] uris = new String[suris.size()];
		String[] names = new String[suris.size()];
		String[] smsNos = new String[suris.size()];

		for (int i = 0; i < suris.size(); i++) {
			Buddy buddy = MainApplication.getInstance().findBuddy((String) suris
					.get(i));
			if (buddy != null) {
				smsNos[i] = buddy.getDialNumber();
				names[i] = buddy.getBestName();
				uris[i] = buddy.getUri();
			}
		}
		Intent intent = new Intent(this, MultiSendActivity.class);
		intent.putExtra("uris", uris);
		intent.putExtra("names", names);
		intent.putExtra("adds", smsNos);
		this.startActivity(intent);

	}

	/**
	 * Errors from dismiss are ignored and the field is cleared either way, so a second call does
	 * nothing.
	 */
	void dismissProgressDialog() {
		if (this.progressDialog != null) {
			try {
				this.progressDialog.dismiss();
			} catch (Throwable exx) {
			}
			this.progressDialog = null;
		}
	}

	final void openLogin() {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		this.startActivity(loginIntent);
	}

	private void openAddBuddy(String defaultGroupId) {
		if (this.utils.checkNetwork(this.wifiOnly, true, false)) {
			Intent intent = new Intent(this, AddBuddyActivity.class);
			this.putGroupExtras(intent, defaultGroupId);
			this.startActivity(intent);
		}
	}

	/**
	 * Passes the ordinary groups (keys not starting with "-") plus the display colours and sizes.
	 * The blank-key group is included only when a default ID is given: openAddBuddy passes "" or a
	 * key and so includes it, while sorting passes null and leaves it out.
	 */
	private void putGroupExtras(Intent intent, String defaultCatid) {
		ArrayList ids = new ArrayList();
		ArrayList names = new ArrayList();
		Iterator<KeyValue> i = this.groups.iterator();
		while (i.hasNext()) {
			KeyValue group = i.next();
			String cid = group.key;
			if (cid.startsWith("-") == false) {
				if ((defaultCatid == null) && (cid.length() == 0)) {
				} else {
					ids.add(cid);
					names.add(group.value);
				}
			}
		}
		intent.putStringArrayListExtra("ids", ids);
		intent.putStringArrayListExtra("names", names);
		intent.putExtra("dci", defaultCatid);
		intent.putExtra("tc", this.titleColor);
		intent.putExtra("cc", this.centerColor);
		intent.putExtra("ts", this.titleSize);
		intent.putExtra("cs", this.centerSize);
	}

	// 通知服务修改昵称和签名
	void sendProfileUpdate(String nick, String impresa) {
		// Action code 6, with the reply action in "cb", as in the other service broadcasts here.
		Intent intent = new Intent();
		intent.setAction("com.norvezo.etfetion.any2service");
		intent.putExtra("cb", "com.norvezo.etfetion.service2main");
		intent.putExtra("a", 6);
		intent.putExtra("nick", nick);
		intent.putExtra("impresa", impresa);
		this.sendBroadcast(intent);
	}

	// 显示帐号信息
	private void showAccountDialog(String path) {
		// With a null path, the dialog shows the user's own cached portrait; with a path, as after
		// choosing a new portrait, it shows that image. The user comes from the application
		// session, and nothing is shown when there is none. Button listeners are attached after
		// show because they need the created dialog in order to dismiss it.
		MainApplication context = MainApplication.getInstance();
		User user = context.getSession();
		if (user == null) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_account, null);
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
				this);
		Bitmap bitmap = this.loadStatusBitmap(LoginStatus.ONLINE);
		if (bitmap == null) {
			dialog.setIcon(R.drawable.icon);
		} else {
			dialog.setIcon(new BitmapDrawable(bitmap));
		}
		String t = user.getNickname();
		if (StringUtils.isBlank(t)) {
			t = "我的帐号";
		}
		dialog.setTitle(t + "\n帐号：" + user.getFetionId());
		EditText passText = (EditText) view
				.findViewById(R.id.dialog_account_txt_password);
		EditText nickText = (EditText) view
				.findViewById(R.id.dialog_account_txt_nickname);
		nickText.setText(user.getNickname());
		EditText impresaText = (EditText) view
				.findViewById(R.id.dialog_account_txt_impresa);
		impresaText.setText(user.getImpresa());
		dialog.setView(view);
		dialog.setNeutralButton("切换帐号", new SwitchAccountListener(this));

		dialog.setPositiveButton("清除帐号", new ClearAccountListener(this));
		dialog.setNegativeButton("取消", null);

		ImageView imageView = (ImageView) view.findViewById(R.id.dialog_account_img);
		if (path == null) {

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		} else {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		AlertDialog dia = dialog.show();
		// 关闭按钮事件处理
		view.findViewById(R.id.dialog_account_btn_close)
				.setOnClickListener(new DismissAfterClickListener(this, dia));

		// The share listener receives the same path, which may be null.
		view.findViewById(R.id.dialog_account_btn_share).setOnClickListener(
				new ShareClickListener(this, path, dia));

		// 昵称修改
		view.findViewById(R.id.dialog_account_btn_nicksave)
				.setOnClickListener(
						new NicknameSaveListener(this, nickText, user, dia));

		// 签名修改
		view.findViewById(R.id.dialog_account_btn_impresasave)
				.setOnClickListener(
						new ImpresaSaveListener(this, user, impresaText, dia));

		// 修改登录密码
		view.findViewById(R.id.dialog_account_btn_changepass)
				.setOnClickListener(
						new PasswordChangeListener(this, passText, dia));

	}

	void showClearAccountDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle("清空本机个人信息");
		dialog.setMessage("确认在本机删除当前登录的账户信息？");
		dialog.setPositiveButton("确定", new LogoutListener(this));
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	/**
	 * For a buddy (portraitUserId nonzero), the image is copied into the portrait cache and the
	 * list is rebuilt. For the user, the account dialog opens again showing the new image.
	 */
	private void updatePortrait(String path) {
		if (this.portraitUserId != 0L) {
			if (ImageFileUtils.copyToCache(this, this.portraitUserId,
					path)) {
				MainApplication.getInstance().buddiesChanged = true;
				this.reloadBuddies(null);
				this.showToast("已成功更新好友头像");
			} else {
				this.showToast("对不起，未能更新好友头像，请稍候再试");
			}
		} else {
			// 若更新的是当前用户的头像
			this.showAccountDialog(path);
		}
	}

	/**
	 * Stores userId for updatePortrait and offers gallery and camera. A third item, reset to
	 * default, appears only for a buddy that already has a cached portrait, and
	 * AvatarOptionListener receives the same userId to act on the chosen index.
	 */
	void showPortraitDialog(long userId) {
		CharSequence strDialogBody[] = new CharSequence[2];
		strDialogBody[0] = "由图库选择";
		strDialogBody[1] = "由相机拍摄";
		CharSequence selectBody[] = new CharSequence[3];
		selectBody[0] = strDialogBody[0];
		selectBody[1] = strDialogBody[1];
		selectBody[2] = "还原默认值";
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("选择头像");

		this.portraitUserId = userId;
		if (userId != 0L) {
			if (ImageFileUtils.cacheFileExists(this, this.portraitUserId, true)) {
				strDialogBody = selectBody;
			}
		}
		builder.setItems(strDialogBody, new AvatarOptionListener(this, userId)

		);
		builder.show();
	}

	// 拍照获取头像
	void takePhoto(String sd) {
		// The camera writes to portrait.tmp in the ".etfetion" folder under the storage path. The
		// result comes back as request code 2, which onActivityResult follows with a crop. When no
		// activity handles the intent, startActivityForResult throws and a toast is shown.
		File dir = new File(sd + File.separator + ".etfetion");
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(dir, "portrait.tmp");
		try {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra("output", Uri.fromFile(file));
			this.startActivityForResult(intent, 2);
		} catch (Exception exx) {
			this.showToast("您的ROM可能没有安装默认相机程序");
		}
	}

	// 由图库选择头像并裁剪
	void pickImage(String sd) {
		// Asks the picker to crop to 96 by 96 and write straight to portrait.tmp, so request code
		// 1 needs no separate crop step. mkdir creates only the last folder level, so the storage
		// path itself must exist.
		File dir = new File(sd + File.separator + ".etfetion");
		if (!dir.exists()) {
			dir.mkdir();
		}
		try {
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 96);
			intent.putExtra("aspectY", 96);
			intent.putExtra("outputX", 96);
			intent.putExtra("outputY", 96);
			intent.putExtra("output", Uri.fromFile(new File(dir, "portrait.tmp")));
			intent.putExtra("outputFormat", "JPEG");
			this.startActivityForResult(Intent.createChooser(intent,
					"选择系统自带图库程序"), 1);
		} catch (Exception exx) {
			this.showToast("您的ROM可能没有安装默认图库程序");
		}
	}

	/**
	 * Image codes need a writable storage path and are dropped when getSdCardDir returns null. The
	 * camera path works in two steps. Code 2 checks portrait.tmp and starts a crop into
	 * portraitcrop.tmp with code 3. Code 3 applies that file and then deletes portrait.tmp.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored. Request codes are 1
		// for a gallery pick, 2 for a camera shot, 3 for a crop and 4 for sorting.
		if (resultCode == RESULT_OK) {
			if (requestCode == 4) {
				this.showToast("已成功设置分组排序");
				this.reloadBuddies(null);
			} else {
				String sd = getSdCardDir();
				if (sd != null) {
					if (requestCode == 1) {
						// 说明进行了图片选择操作
						File file = new File(sd + File.separator + ".etfetion"
								+ File.separator + "portrait.tmp");
						// A missing file means the picker wrote no output, so nothing is applied.
						if (!file.exists()) {
							this.showToast("您选择的图片无法读取，请重新选择");
							return;
						}
						String path = file.getAbsolutePath();
						this.updatePortrait(path);
					}

					// 处理拍照
					if (requestCode == 2) {
						File file = new File(sd + File.separator + ".etfetion"
								+ File.separator + "portrait.tmp");
						if (!file.exists()) {
							this.showToast("您选择的图片无法读取，请重新选择");
							return;
						}
						File crop = new File(sd + File.separator + ".etfetion"
								+ File.separator + "portraitcrop.tmp");
						try {
							Intent innerIntent = new Intent(
									"com.android.camera.action.CROP");
							innerIntent.setDataAndType(Uri.fromFile(file),
									"image/*");
							innerIntent.putExtra("crop", "true");
							innerIntent.putExtra("aspectX", 96);
							innerIntent.putExtra("aspectY", 96);
							innerIntent.putExtra("outputX", 96);
							innerIntent.putExtra("outputY", 96);
							innerIntent.putExtra("scale", true);
							innerIntent.putExtra("noFaceDetection", true);
							innerIntent.putExtra("output", Uri.fromFile(crop));
							this.startActivityForResult(innerIntent, 3);

						} catch (Exception exx) {
							this.showToast("您的ROM可能没有安装默认相机程序");
						}
					}
					// 处理裁剪结果
					if (requestCode == 3) {
						File file = new File(sd + File.separator + ".etfetion"
								+ File.separator + "portraitcrop.tmp");
						if (!file.exists()) {
							this.showToast("您选择的图片无法读取，请重新选择");
							return;
						}
						String path = file.getAbsolutePath();
						this.updatePortrait(path);

						File old = new File(sd + File.separator + ".etfetion"
								+ File.separator + "portrait.tmp");
						if (old.exists()) {
							old.delete();
						}

					}
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	// 向服务发送动作5的广播
	private void notifyService() {
		// Called on each resume and each configuration change, with the reply action set to the
		// one the receiver listens for.
		Intent i = new Intent();
		i.setAction("com.norvezo.etfetion.any2service");
		i.putExtra("cb", "com.norvezo.etfetion.service2main");
		i.putExtra("a", 5);
		this.sendBroadcast(i);
	}

	/**
	 * Shows an open popup again on the root view so it lays out for the new orientation, then
	 * notifies the service and applies the background, divider and header alpha again.
	 * setWindowBackground receives whether the new orientation is portrait, and its result is
	 * stored as landscape. When that result is true, the divider height is set to 0, overriding
	 * the divider choice made in onResume.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.popup != null && this.popup.showing) {
			this.popup.show(this.findViewById(R.id.main_activity_rootView));
		}
		this.notifyService();
		this.landscape = FetionUtils.setWindowBackground(this,
				newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
		if (this.landscape) {
			this.listView.setDividerHeight(0);
		}
		View[] views = {
				this.findViewById(R.id.main_activity_layout_top),
				this.findViewById(R.id.main_activity_layout_left),
				this.findViewById(R.id.main_activity_layout_right) };

		FetionUtils.applyAlpha(views);
		super.onConfigurationChanged(newConfig);
	}

	// 统计列表中状态大于0的好友数
	static int countOnline(List buddies) {
		// Presence is read from the application's buddyMap by URI, not from the Buddy objects. A
		// buddy with no entry or a status of 0 or less is not counted, and an empty list gives 0.
		int count = 0;
		if (!StringUtils.isListEmpty(buddies)) {
			HashMap presences = MainApplication.getInstance().buddyMap;
			for (int i = 0; i < buddies.size(); i++) {
				Buddy b = (Buddy) buddies.get(i);
				Presence p = (Presence) presences.get(b.getUri());
				if (p != null && p.getStatus() > 0) {
					count++;
				}
			}
		}
		return count;
	}

	// 生成数字角标图片，超过9显示9+
	Bitmap createBadge(int count) {
		// Copies the badge drawable into a mutable ARGB_8888 bitmap so text can be drawn on it.
		// Text size scales with screen density and gains 2 for single digits: density 2.0 gives
		// 36, or 38 for counts up to 9. The baseline sits a third of the text size below the
		// vertical centre, e.g. 38/3 ≈ 12.7 pixels.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.badge).copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		float textSize = 18.0f * getResources().getDisplayMetrics().density;
		if (count <= 9) {
			textSize += 2.0f;
		}
		Canvas canvas = new Canvas(bitmap);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		canvas.drawText(count > 9 ? "9+" : String.valueOf(count),
				bitmap.getWidth() / 2.0f, textSize / 3.0f + bitmap.getHeight() / 2.0f, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	/**
	 * Marks statusChanged only on a real change, so setting the same status again does not trigger
	 * a rebuild on the next resume.
	 */
	void setLoginStatus(LoginStatus status) {
		if (this.loginStatus != status) {
			MainApplication.getInstance().statusChanged = true;
		}
		this.loginStatus = status;
	}

	/**
	 * Loads the user's cached portrait, passing whether the status is not ONLINE as the second
	 * argument, and falls back to the default buddy drawable; it returns null only when no user is
	 * loaded.
	 */
	private Bitmap loadStatusBitmap(LoginStatus ls) {
		if (this.user == null) {
			return null;
		}
		Bitmap result;
		Bitmap bitmap = ImageFileUtils.loadCacheBitmap(this, this.user.getUserId(),
				(ls != LoginStatus.ONLINE),
				true);
		if (bitmap == null) {
			result = BitmapFactory.decodeResource(getResources(),
					R.drawable.cat_buddy);
		} else {
			result = bitmap;
		}
		return result;
	}

	// 根据登录状态更新头像、状态图标和按钮文字
	void updateStatusView(LoginStatus status) {
		Bitmap bitmap = this.loadStatusBitmap(status);
		if (bitmap != null) {
			this.portraitView.setImageBitmap(bitmap);
		}
		int icon = R.drawable.status_offline;
		String text = "[离线]";
		if (status == LoginStatus.ONLINE) {
			this.loginButton.setText("注销");
			switch (this.onlineState) {
			case 0:
				icon = R.drawable.status_hidden;
				text = "[隐身]";
				break;
			case 100:
				icon = R.drawable.status_away;
				text = "[离开]";
				break;
			case 600:
				icon = R.drawable.status_busy;
				text = "[忙碌]";
				break;
			default:
				icon = R.drawable.status_online;
				text = "[在线]";
				break;
			}
		} else if (status == LoginStatus.LOGING) {
			this.loginButton.setText("登录中");
		} else {
			this.loginButton.setText("登录");
		}
		this.statusIcon.setImageResource(icon);
		this.statusText.setText(text);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_img_update:
			com.renyet.g.a(this);
			com.renyet.g.a(this, false);
			return;

		case R.id.main_activity_btn_rightStatus:
			// Sends action code 23 while logging in and 4 otherwise. "s" is true only when the
			// status is neither LOGING nor ONLINE, and only that case and the LOGING case change
			// the button label here.
			if (this.utils.checkNetwork(this.wifiOnly, true, false)) {
				boolean send = true;
				if (this.loginStatus == LoginStatus.LOGING) {
					send = false;
					this.loginButton.setText("登录");
				} else if (this.loginStatus == LoginStatus.ONLINE) {
					send = false;
				} else {
					this.loginButton.setText("注销");
				}
				Intent intent = new Intent();
				intent.setAction("com.norvezo.etfetion.any2service");
				intent.putExtra("cb", "com.norvezo.etfetion.service2main");
				intent.putExtra("a",
						this.loginStatus == LoginStatus.LOGING ? 23 : 4);
				intent.putExtra("s", send);
				this.sendBroadcast(intent);
			}
			return;
		case R.id.main_activity_img_portrait:
			this.showAccountDialog(null);
			return;
		case R.id.main_activity_btn_leftMenu:
			this.showMenu();
			return;
		case R.id.main_activity_layout_status:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle("选择登录状态");
			int c = 0;
			Intent intent = new Intent();
			intent.setAction("com.norvezo.etfetion.any2service");
			intent.putExtra("cb", "com.norvezo.etfetion.service2main");
			intent.putExtra("a", 19);
			intent.putExtra("p", this.onlineState);
			// 将当前在线状态转换为状态列表中的位置
			if (this.loginStatus == LoginStatus.ONLINE) {
				switch (this.onlineState) {
				case 0:
					c = 3;
					break;
				case 100:
					c = 1;
					break;
				case 400:
					c = 0;
					break;
				case 600:
					c = 2;
					break;
				default:
					c = -1;
				}
			} else {
				c = 4;
			}
			StatusAdapter adapter = new StatusAdapter(this, this, c);
			builder.setSingleChoiceItems(adapter, c,
					new StatusOptionListener(this, c, intent)

			);
			builder.setNegativeButton("取消", null);
			builder.show();
			return;
		case R.id.bottom_toolbar_btn_confirm:
			// Sending needs at least one selected URI.
			if (this.selectedBuddyUris.size() == 0) {
				this.showToast("请至少选择一位好友");
				return;
			}
			this.openMultiSend(this.selectedBuddyUris);
			return;
		case R.id.main_activity_btn_clear:
			this.clearSelection();
			return;
		case R.id.bottom_toolbar_btn_cancel:
			this.hideBottomBar();
			return;
		}
	}

	/**
	 * Clears every flag and both ID lists, then refreshes the list and the send button count;
	 * selection mode itself stays on.
	 */
	private void clearSelection() {
		Iterator<KeyValue> i = this.groups.iterator();
		while (i.hasNext()) {
			KeyValue g = i.next();
			g.flag = false;
		}

		Iterator lists = this.groupBuddies.iterator();
		while (lists.hasNext()) {
			List buddies = (List) lists.next();
			Iterator<Buddy> j = buddies.iterator();
			while (j.hasNext()) {
				Buddy b = j.next();
				b.setFlagged(false);
			}
		}
		this.adapter.notifyDataSetChanged();
		this.selectedGroupIds.clear();
		this.selectedBuddyUris.clear();
		this.updateMultiSendButton();
	}

	/**
	 * Leaves selection mode but keeps the flags and ID lists, so opening the bar again shows the
	 * previous selection.
	 */
	private void hideBottomBar() {
		this.bottomBar.setVisibility(View.GONE);
		this.adapter.setSelectionMode(false);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected final void showToast(String text) {
		// Toasts go through the handler so background work, such as the update check thread, can
		// call this method safely off the UI thread.
		this.handler.obtainMessage(2, text).sendToTarget();
	}

	/**
	 * Returns the external storage path only when storage is mounted and writable, otherwise null,
	 * which makes the portrait flows skip their work.
	 */
	public static String getSdCardDir() {
		boolean exist = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		String sdcard = null;
		if (exist) {
			if (Environment.getExternalStorageDirectory().canWrite()) {
				sdcard = Environment.getExternalStorageDirectory().getPath();
			}
		}
		return sdcard;
	}

	// 显示新版本提示，地址合法时提供更新按钮
	void showUpdateDialog(String version, String content, String url) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle("有新版本:" + version);
		dialog.setView(view);
		TextView contentView = (TextView) view.findViewById(R.id.dialog_update_txt_content);
		CheckBox ignoreBox = (CheckBox) view.findViewById(R.id.dialog_update_chk_ignore);
		contentView.setText(Html.fromHtml(content));
		boolean matches;
		if (url != null && !url.equals("")) {
			matches = Pattern.compile(
					"(http://|https://)?([\\w-]+\\.)+[\\w-]+(/[\\w-   ./?%&=]*)?",
					Pattern.CASE_INSENSITIVE).matcher(url).matches();
		} else {
			matches = false;
		}
		if (!matches) {
			((TextView) view.findViewById(R.id.dialog_update_txt_url)).setText(url);
		}
		dialog.setNegativeButton("关闭", new AutoTimeListener(this, ignoreBox));
		if (matches) {
			dialog.setPositiveButton("立即更新", new UpdateDownloadListener(this, url, ignoreBox));
		}
		dialog.show();
	}

	// 在桌面创建快捷方式
	void createShortcut() {
		// Broadcasts the launcher's install-shortcut intent that points back to this activity,
		// with duplicate set to false so the launcher is asked not to add a second copy.
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.icon);
		Intent launchIntent = new Intent(this, MainActivity.class);
		intent.putExtra("android.intent.extra.shortcut.NAME", this.getString(R.string.shortcut_name));
		intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", icon);
		intent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
		intent.putExtra("duplicate", false);
		this.sendBroadcast(intent);
	}

	/**
	 * Writes one long into the named private preferences file with a synchronous commit.
	 */
	void savePreferenceLong(String name, String key, long value) {
		SharedPreferences.Editor editor = this.getSharedPreferences(name,
				Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Shows the one-time shortcut prompt when an account exists, then starts UpdateCheckThread
	 * with the stored lastATime when checkNetwork passes. force goes in as the second argument and
	 * its negation as the third, so manual and automatic checks call checkNetwork with opposite
	 * flags.
	 */
	void checkFirstRun(boolean force) {
		SharedPreferences prefs = this.getSharedPreferences("status",
				Context.MODE_PRIVATE);
		long lastATime = prefs.getLong("lastATime", 0l);
		// The shortcut prompt appears once. The flag is cleared as soon as the dialog is shown,
		// whatever the user answers. It waits for an account: without one this screen hands off
		// to login and closes at once, taking the dialog with it.
		boolean createShortcut = prefs.getBoolean("shortcut", true);
		if (createShortcut && FetionUtils.getAccount(this) != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(R.drawable.icon);
			dialog.setTitle("欢迎使用" + this.getString(R.string.app_name));
			dialog.setMessage("是否在桌面创建"
					+ this.getString(R.string.app_name) + "的快捷方式?");
			dialog.setPositiveButton("确定", new CreateShortcutListener(this));

			dialog.setNegativeButton("取消", null);
			dialog.show();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("shortcut", false);
			editor.commit();
		}

		if (this.utils.checkNetwork(this.wifiOnly, force, !force)) {
			UpdateCheckThread thread = new UpdateCheckThread(this, lastATime,
					force);
			thread.start();
		}
	}

	/**
	 * The codes match the items built in showMenu. Code 1 opens selection mode without clearing
	 * earlier flags. Code 5 sends action code 9 and shows a cancelable progress dialog, kept in
	 * progressDialog for dismissProgressDialog. Code 9 reads versionName and falls back to "1.0"
	 * when it cannot be read.
	 */
	@Override
	public final void onEmoticonSelected(Emoticon item) {
		switch (item.code) {
		case 1:
			this.bottomBar.setVisibility(View.VISIBLE);
			this.adapter.setSelectionMode(true);
			this.adapter.notifyDataSetChanged();
			this.updateMultiSendButton();
			break;
		case 2:
			this.onSearchRequested();
			break;
		case 3:
			this.openAddBuddy("");
			break;
		case 4:
			Intent intent = new Intent();
			intent.setClass(this, PreferencesActivity.class);
			this.startActivity(intent);
			break;
		case 5:
			if (this.utils.checkNetwork(this.wifiOnly, true, false)) {
				Intent i = new Intent();
				i.setAction("com.norvezo.etfetion.any2service");
				i.putExtra("cb", "com.norvezo.etfetion.service2main");
				i.putExtra("a", 9);
				this.sendBroadcast(i);
				try {
					this.progressDialog = ProgressDialog.show(this, "",
							"正在刷新好友列表,请稍候...", true, true);
				} catch (Throwable exx) {
				}
			}
			break;
		case 6:
			try {
				// When no app handles the market intent, startActivity throws and a toast is shown
				// instead.
				this.startActivity(new Intent("android.intent.action.VIEW", Uri
						.parse("market://details?id=" + this.getPackageName())));
			} catch (Exception exx) {
				this.showToast("您的系统可能没有安装市场软件");
			}
			break;
		case 7:
			// 精品推荐
			com.renyet.g.a(this);
			com.renyet.g.a(this, false);
			break;
		case 8:
			// 使用友盟反馈
			com.umeng.fb.b_2.a(this);
			break;
		case 9:
			android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
					this);
			dialog.setIcon(R.drawable.icon);
			String version = "1.0";
			try {
				String pkName = this.getPackageName();
				version = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			} catch (Exception e) {

			}
			dialog.setTitle("关于" + this.getString(R.string.app_name) + version);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.dialog_about, null);
			dialog.setView(view);
			dialog.setPositiveButton("检查更新", new CheckForUpdateListener(this));

			dialog.setNeutralButton("分享软件", new ShareAppListener(this));
			dialog.setNegativeButton("返回", null);
			dialog.show();
			break;
		case 10:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle("退出提示");
			builder.setMessage("确认退出" + this.getString(R.string.app_name) + "?");
			builder.setPositiveButton("确认", new StopServiceListener(this));
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		}
	}

	// 分享软件
	void shareApp() {
		// Sends plain text through a chooser, so the user picks the target app.
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.SUBJECT", "分享" + this.getString(R.string.app_name));
		intent.putExtra("android.intent.extra.TEXT",
				"hi，我正在使用" + this.getString(R.string.app_name)
						+ "，发送速度快，功能强大，推荐给你看下，下载地址 http://download.example");
		this.startActivity(Intent.createChooser(intent, "分享" + this.getString(R.string.app_name)));
	}
}
