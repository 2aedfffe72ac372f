// Stand-in for the feedback SDK. It does nothing but let the app run: no feedback is sent or
// received.
package com.umeng.fb;

import android.content.Context;

public class b_2 {
	/** Checks for feedback replies, shown the given way: there are none. */
	public static void a(Context context, a_2 style) {
	}

	/** Opens the feedback screen: there is none, so nothing happens. */
	public static void a(Context context) {
	}
}
