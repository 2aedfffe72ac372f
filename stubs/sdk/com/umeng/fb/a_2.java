// Stand-in for the feedback SDK: how feedback replies are shown.
// It does nothing but let the app run without the SDK.
package com.umeng.fb;

public enum a_2 {
	AlertDialog
}
