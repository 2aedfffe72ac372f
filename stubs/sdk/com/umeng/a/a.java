// Stand-in for the analytics SDK. It does nothing but let the app run: no data is collected
// or sent, and there are no online parameters.
package com.umeng.a;

import android.content.Context;

public class a {
	/** Page paused: nothing recorded. */
	public static void a(Context context) {
	}

	/** Page resumed: nothing recorded. */
	public static void b(Context context) {
	}

	/** SDK start: nothing to start. */
	public static void c(Context context) {
	}

	/** Refreshes online parameters: there are none. */
	public static void d(Context context) {
	}

	/** An online parameter: none exist, so always null. */
	public static String a(Context context, String key) {
		return null;
	}
}
