// Stand-in for the app-recommendation and update SDK. It does nothing but let the app run:
// there is never anything to recommend, and the update check reports no update unless a test
// has set one through setReportedUpdate (the app itself never calls that).
package com.renyet;

import android.content.Context;

public class g {
	/** Code passed to {@link c#a(int)} when an update was found. */
	private static final int UPDATE_FOUND = 0;
	/** Code passed to {@link c#a(int)} when there is no update. */
	private static final int NO_UPDATE = 1;

	private static final g instance = new g();
	/** The update the check reports; null means no update. Set only by tests. */
	private static volatile i reportedUpdate;

	private g() {
	}

	/** For tests only: makes the update check report the given update (null: no update). */
	public static void setReportedUpdate(i update) {
		reportedUpdate = update;
	}

	public static g a(Context context) {
		return instance;
	}

	/** Opens the recommendation list: there is none, so nothing happens. */
	public static void a(Context context, boolean flag) {
	}

	/** Whether there are recommendations to show: never. */
	public boolean C() {
		return false;
	}

	/** Releases the SDK: nothing to release. */
	public void d() {
	}

	/** Checks for an update and tells the callback whether one was found. */
	public void a(Context context, c callback) {
		callback.a(reportedUpdate != null ? UPDATE_FOUND : NO_UPDATE);
	}

	/** The update the last check found, or null. */
	public i b() {
		return reportedUpdate;
	}
}
