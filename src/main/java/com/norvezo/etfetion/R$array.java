package com.norvezo.etfetion;

/**
 * Array IDs with type byte 0x06. Fields are listed by name, but entry numbers follow another
 * order: UMageList is listed first yet holds 0x16, the highest entry.
 */
public final class R$array {
	public static final int UMageList = 0x7f060016;
	public static final int UMgenderList = 0x7f060017;
	/**
	 * Each _value array sits one entry after its partner. For example, auto_logout_period is 0x00
	 * and auto_logout_period_value is 0x01.
	 */
	public static final int auto_logout_period = 0x7f060000;
	public static final int auto_logout_period_value = 0x7f060001;
	public static final int chat_style = 0x7f060007;
	public static final int chat_style_value = 0x7f060008;
	public static final int choose_login = 0x7f06000b;
	public static final int choose_login_value = 0x7f06000c;
	public static final int color_style = 0x7f060004;
	public static final int color_style_value = 0x7f060005;
	/**
	 * font_size has no _value array after it. Entry 0x07 belongs to chat_style.
	 */
	public static final int font_size = 0x7f060006;
	public static final int login_type = 0x7f06000d;
	public static final int login_type_value = 0x7f06000e;
	public static final int notification_profile = 0x7f060011;
	public static final int notification_profile_value = 0x7f060012;
	public static final int save_msg = 0x7f060009;
	public static final int save_msg_value = 0x7f06000a;
	public static final int screen_time = 0x7f06000f;
	public static final int screen_time_value = 0x7f060010;
	/**
	 * The smiley_text, smiley_code and smiley_resid arrays take three adjacent entries, 0x13 to
	 * 0x15.
	 */
	public static final int smiley_code_array = 0x7f060014;
	public static final int smiley_resid_array = 0x7f060015;
	public static final int smiley_text_array = 0x7f060013;
	public static final int sms_received_way = 0x7f060002;
	public static final int sms_received_way_value = 0x7f060003;
}
