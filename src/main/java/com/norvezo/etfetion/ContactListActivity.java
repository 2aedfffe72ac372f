/*
 * Contact picker that loads contacts and marks some of them as selected. Contacts can be
 * preselected from an "scs" extra, and the selection is tracked in selectedCount, shown by
 * updateCounts. In "scs", entries are separated by ASCII or full-width commas and semicolons, each
 * written either as name<number> or as a bare number. Bare numbers that match no contact are kept
 * in extraNumbers and appended to the result string. Typing in the search box leads to
 * filterContacts building filteredContacts, and adapter mode 1 makes selection building and index
 * jumps use that filtered list instead of all contacts. The index bar and scrolling show a letter
 * bubble, and a delayed handler message with what=2 is posted when touching or scrolling stops.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvezo.etfetion.contact.Contact;
import com.norvezo.etfetion.contact.IndexBar;
import com.norvezo.etfetion.contact.IndexBarListener;
import com.norvezo.etfetion.contact.IndexEntry;
import com.norvezo.etfetion.contact.IndexView;
import com.norvezo.etfetion.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人列表选择器
 */
public class ContactListActivity extends BaseActivity implements AbsListView.OnScrollListener, IndexBarListener {

	EditText searchEdit;
	List contacts = new ArrayList();
	List filteredContacts = new ArrayList();
	/**
	 * Numbers from "scs" with no matching contact; duplicates are skipped when added.
	 */
	List extraNumbers = new ArrayList();
	private String lastLetter = null;
	int centerSize = 16, centerColor;
	/**
	 * Must stay equal to the number of checked contacts. toggleContact, selectByNumber and
	 * clearSelection keep it in step, while resetSelectedCount zeroes it without unchecking
	 * anything.
	 */
	int selectedCount = 0;
	private TextView countView;
	private Button selectAllButton, clearButton, doneButton;
	boolean singleSelect = false;
	ContactAdapter adapter;
	RelativeLayout bubbleLayout = null;
	private TextView bubbleText = null;
	private IndexBar indexBar = null;
	private ListView listView;

	/**
	 * Zeroes the counter only; contacts stay checked, so callers must uncheck them separately to
	 * keep the count honest.
	 */
	static void resetSelectedCount(ContactListActivity activity) {
		activity.selectedCount = 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		centerSize = Integer.parseInt(prefs.getString("pref_center_size", "16"));
		centerColor = FetionUtils.parseColorOrDefault(this, 
				prefs.getString("pref_center_color", "black"));
		listView = (ListView)findViewById(R.id.cl_contacts);
		searchEdit = (EditText)findViewById(R.id.cl_search);
		countView = (TextView)findViewById(R.id.cl_count);
		selectAllButton = (Button)findViewById(R.id.cl_select_all);
		clearButton = (Button)findViewById(R.id.cl_clear);
		doneButton = (Button)findViewById(R.id.cl_done);
		Intent intent = getIntent();
		singleSelect = intent.getBooleanExtra("singleSelect", false);
		boolean mobileOnly = intent.getBooleanExtra("mobileOnly", false);
		if(singleSelect) {
			// Single-select mode hides the cl_top2 panel.
			findViewById(R.id.cl_top2).setVisibility(View.GONE);
		}
		ArrayList indexBarEntry = new ArrayList();
		contacts = FetionUtils.loadContacts(this, mobileOnly, indexBarEntry);
		adapter = new ContactAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(this);
		String scs = intent.getStringExtra("scs");
		if(!StringUtils.isBlank(scs)) {
			// Splits on ASCII and full-width comma or semicolon; empty pieces, such as after a
			// trailing comma, are skipped below.
			String[] phraseItems = scs.split(",|;|，|；");
			// Matches name<number> at the end of an entry; group 2 is the number. For example,
			// "Ann<138>" selects by "138". An entry in this form whose number matches nothing is
			// dropped, not kept in extraNumbers.
			Pattern p = Pattern.compile("(.*)<(.+)>$");
			for(String nn : phraseItems) {
				if(nn.length() == 0) continue;
				Matcher m = p.matcher(nn);
				if(m.matches()) selectByNumber(m.group(2), true);
				else if(! selectByNumber(nn, true)) {
					if(!extraNumbers.contains(nn)) 
						extraNumbers.add(nn);
				}
			}
			adapter.notifyDataSetChanged();
		}
		updateCounts();
		selectAllButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);
		searchEdit.addTextChangedListener(new ContactSearchWatcher(this));
		FetionUtils.setScrollerThumb(this, listView);
		indexBar = (IndexBar)findViewById(R.id.cl_index_bar);
		indexBar.addListener(this);
		bubbleLayout = (RelativeLayout)findViewById(R.id.cl_popup_box);
		bubbleLayout.getBackground().setAlpha(200);
		bubbleText = (TextView)findViewById(R.id.cl_popup_letter);
		indexBar.setIndexItems(indexBarEntry);
		onConfigurationChanged(getResources().getConfiguration());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
		FetionUtils.setWindowBackground(this, portrait);
		super.onConfigurationChanged(newConfig);
	}

	// Checks the first contact owning the number; if none, retries once with "+86" added or removed.
	private boolean selectByNumber(String phone, boolean retry) {
		// Runs at most twice. For example, "13800000000" finds no contact, so the second pass
		// tries "+8613800000000", and a match stores that variant as the contact's number.
		while(true) {
			for(Contact c : (List<Contact>) contacts) {
				List entries = c.getEntries();
				for(IndexEntry ie : (List<IndexEntry>) entries) {
					if(ie.getNumber().equals(phone)) {
						// A contact named twice in the string is counted once.
						if(!c.isChecked()) selectedCount ++;
						c.setChecked(true);
						c.setNumber(phone);
						return true;
					}
				}
			}
			if(retry) {
				if(phone.startsWith("+86")) phone = phone.substring(3);
				else phone = "+86" + phone;
				retry = false;
			} else return false;
		}
	}
	
	/**
	 * With 3 of 120 contacts checked, shows "3/120" and "完成(3)"; with none checked, the button
	 * shows only "完成".
	 */
	final void updateCounts() {
		countView.setText(new StringBuilder().append(selectedCount)
				.append("/").append(contacts.size()).toString());
		doneButton.setText(new StringBuilder().append("完成")
				.append(selectedCount > 0 ? "(" + selectedCount +")" : "").toString());
	}
	
	Handler handler = new ContactListHandler(this);
	
	public final void postMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	/**
	 * Builds "name<number>," for each checked contact, then "number," for each extra number,
	 * leaving a trailing comma. This is the same form onCreate parses from "scs". In mode 1 only
	 * checked contacts in the filtered list are included.
	 */
	static String buildSelectedContacts(ContactListActivity activity) {
		List source;
		switch(activity.adapter.getMode()) {
		case 1:
			source = activity.filteredContacts;
			break;
		default:
			source = activity.contacts;
			break;
		}
		StringBuilder sb = new StringBuilder();
		for(Contact c : (List<Contact>) source) {
			if(c.isChecked()) {
				sb.append(c.getDisplayName()).append("<").append(c.getNumber()).append(">,");
			}
		}
		for(String s : (List<String>) activity.extraNumbers) {
			sb.append(s).append(",");
		}
		return sb.toString();
	}

	static void showNumberChooser(ContactListActivity activity, Contact contact) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(contact.getDisplayName());
		List entries = contact.getEntries();
		CharSequence[] labels = new CharSequence[entries.size()];
		// Stays -1, meaning no preselected choice, when no entry equals the contact's current
		// number value.
		int checked = -1;
		for(int i = 0; i < entries.size(); i ++) {
			IndexEntry entry = (IndexEntry) entries.get(i);
			// Uses the platform Contacts.Phones label for the entry type, with "Mobile" as the
			// default label.
			labels[i] = "(" + Contacts.Phones.getDisplayLabel(activity, entry.getType(), "Mobile") + ") " + entry.getNumber();
			if(entry.getNumber().equals(contact.getNumberValue())) checked = i;
		}
		builder.setSingleChoiceItems(labels, checked, new ContactSelectDialogListener(activity, entries, contact));
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Returns a single "name<number>" with no trailing separator.
	 */
	static void returnSingleContact(ContactListActivity activity, Contact contact) {
		Intent data = new Intent();
		data.putExtra("scs", new StringBuilder(String.valueOf(contact.getDisplayName()))
				.append("<").append(contact.getNumber()).append(">").toString());
		activity.setResult(RESULT_OK, data);
		activity.finish();
	}
	
	/**
	 * Resets the adapter to mode 0 and unchecks every contact. extraNumbers is left untouched.
	 */
	public final void clearSelection() {
		adapter.setMode(0);
		for(Contact c : (List<Contact>) contacts) c.setChecked(false);
		selectedCount = 0;
	}

	AdapterView.OnItemClickListener itemClickListener = new ContactItemClickListener(this);

	View.OnClickListener clickListener = new ContactListClickListener(this);
	
	public final void toggleContact(Contact selected) {
		if(selected.isChecked()) {
			selected.setChecked(false);
			selectedCount --;
		} else {
			selected.setChecked(true);
			selectedCount ++;
		}
	}

	/**
	 * Skips contacts with no number or no display name. A contact is kept if its number contains
	 * the filter, its name contains it ignoring case, or its initials match. The adapter mode is
	 * not changed here.
	 */
	public final void filterContacts(String filter) {
		filteredContacts.clear();
		ArrayList pinyinFilters = new ArrayList();
		for(Contact c : (List<Contact>) contacts) {
			if(c.getNumber() == null || c.getDisplayName() == null) continue;
			if(c.getNumber().contains(filter)) 
				addFilteredContact(c, pinyinFilters);
			else if(c.getDisplayName().toLowerCase().contains(filter.toLowerCase())) 
				addFilteredContact(c, pinyinFilters);
			else if(matchInitials(filter, c)) 
				addFilteredContact(c, pinyinFilters);
		}
	}

	/**
	 * Each filter character, upper-cased, must appear somewhere in the initials, in any order. For
	 * initials "ZS", both "zs" and "sz" match. An empty filter returns false.
	 */
	private static boolean matchInitials(String filter, Contact c) {
		boolean ret = false;
		for(int i = 0; i < filter.length(); i ++) {
			String s = filter.substring(i, i + 1).toUpperCase();
			if(!c.getInitials().contains(s)) {
				return false;
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Marks only the first contact of each sort key, in filtered order, as the start of a section,
	 * so a section header appears once per key.
	 */
	private void addFilteredContact(Contact c, List pinyinFilters) {
		if(! pinyinFilters.contains(c.getSortKey())) {
			c.setFirstInSection(true);
			pinyinFilters.add(c.getSortKey());
		} else
			c.setFirstInSection(false);
		filteredContacts.add(c);
	}

	@Override
	public final void onIndexTouched(IndexView view, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showBubble(view.getTag().toString());
			break;
		case MotionEvent.ACTION_UP:
			// Touch release posts what=2 after 200 ms; touch down shows the bubble right away.
			handler.sendEmptyMessageDelayed(2, 200);
			break;
		}
	}

	/**
	 * Searches linearly for the first contact whose sort key equals the index tag, in the list
	 * matching the current mode, and scrolls to position 0 if none is found.
	 */
	@Override
	public final void onIndexSelected(IndexView indexView) {
		bubbleText.setText(indexView.getTag().toString());
		String idxTag = indexView.getTag().toString();
		int pos = -1;
		List<Contact> searchFrom = null;
		switch(adapter.getMode()) {
		case 1: 
			searchFrom = filteredContacts;
			break;
		default:
			searchFrom = contacts;
			break;
		}
		int i = -1;
		for(Contact c : searchFrom) {
			i ++;
			if(c.getSortKey().equals(idxTag)) {
				pos = i;
				break;
			}
		}
		if(pos == -1) pos = 0;
		listView.setSelection(pos);
	}
	
	private void showBubble(String letter) {
		if(bubbleLayout != null) {
			if(bubbleLayout.getVisibility() != View.VISIBLE) {
				bubbleLayout.setVisibility(View.VISIBLE);
			}
			bubbleText.setText(letter);
		}
	}

	static void hideBubble(ContactListActivity activity) {
		if(activity.bubbleLayout != null && activity.bubbleLayout.getVisibility() != View.GONE) {
			activity.bubbleLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Uses the last visible row. Position 0 is excluded by pos > 0, so a one-row list shows no
		// bubble.
		int pos = firstVisibleItem + visibleItemCount - 1;
		if(pos > 0 && pos < totalItemCount) {
			String letter = adapter.getContact(pos).getInitials().substring(0, 1).toUpperCase();
			if(!letter.equals(lastLetter)) {
				// The first letter seen only initialises lastLetter; the bubble appears from the
				// first change of letter onward.
				if(lastLetter != null) showBubble(letter);
				lastLetter = letter;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE) 
			handler.sendEmptyMessageDelayed(2, 200);
	}
}
