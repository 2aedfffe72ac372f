/*
 * On a background thread, fetches the category list from SmsApi and, only when that list is
 * non-empty, replaces every row of the local smscat table with it. It then replaces the activity's
 * in-memory categories, signals the activity's handler and reapplies the recent ordering. An empty
 * result leaves the stored table untouched but still clears the in-memory list, and it ends with a
 * toast.
 */
package com.norvezo.etfetion;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.norvezo.etfetion.db.SmsDatabaseHelper;
import com.norvezo.etfetion.sms.SmsApi;
import com.norvezo.etfetion.sms.SmsCategory;
import com.norvezo.etfetion.util.StringUtils;

import java.util.List;

final class CategorySyncThread extends Thread {
	final BlessCatActivity activity;

	CategorySyncThread(BlessCatActivity activity) {
		super();
		this.activity = activity;
	}

	public final void run() {
		List<SmsCategory> result = SmsApi.fetchCategories();
		if (!StringUtils.isListEmpty(result)) {
			SQLiteDatabase database = new SmsDatabaseHelper(activity)
					.getWritableDatabase();
			// Deleting every row first means the table ends up holding exactly the fetched
			// categories, with no stale ids left behind.
			database.delete("smscat", null, null);
			for (SmsCategory item : result) {
				ContentValues values = new ContentValues();
				values.put("cid", item.getId());
				values.put("ccount", item.getCount());
				values.put("cname", item.getName());
				database.insert("smscat", null, values);
			}
			// Errors while closing are swallowed, so a close failure cannot stop the in-memory
			// update below.
			try {
				database.close();
			} catch (Exception e) {
			}
		}
		activity.categories.clear();
		activity.categories.addAll(result);
		// Messages 4 and then 6 go to the activity's handler in this order, before the ordering is
		// reapplied.
		activity.handler.sendEmptyMessage(4);
		activity.handler.sendEmptyMessage(6);
		activity.applyRecentOrder();
		if (result.size() == 0) {
			activity.showToast("暂时无法获取列表，请稍候再试！");
		}
	}
}
