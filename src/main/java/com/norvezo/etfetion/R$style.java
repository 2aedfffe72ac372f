package com.norvezo.etfetion;

/**
 * Style IDs with type byte 0x09. Dialog, ETDialog and ETThemeDialog are three distinct values.
 */
public final class R$style {
	public static final int Dialog = 0x7f090006;
	public static final int ETDialog = 0x7f090002;
	public static final int ETPreferences = 0x7f090005;
	public static final int ETTheme = 0x7f090000;
	public static final int ETThemeDialog = 0x7f090001;
	public static final int PreferencesWindowTitle = 0x7f090004;
	public static final int PreferencesWindowTitleBg = 0x7f090003;
}
