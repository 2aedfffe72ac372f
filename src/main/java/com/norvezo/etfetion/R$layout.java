package com.norvezo.etfetion;

/**
 * Layout IDs with type byte 0x03: 71 entries, 0x00 to 0x46, numbered in name order. Pass them to
 * setContentView or LayoutInflater.inflate. An ID of another type, such as R$id.main (0x7f0a0009),
 * is not a layout and cannot be inflated.
 */
public final class R$layout {
	public static final int about = 0x7f030000;
	public static final int accountpass = 0x7f030001;
	public static final int addbuddy = 0x7f030002;
	public static final int bless_list = 0x7f030003;
	public static final int blesscat = 0x7f030004;
	public static final int blesslist = 0x7f030005;
	public static final int buddyinfo = 0x7f030006;
	public static final int buddylist = 0x7f030007;
	public static final int buddyrequest = 0x7f030008;
	public static final int button = 0x7f030009;
	public static final int cat_list = 0x7f03000a;
	public static final int chat = 0x7f03000b;
	public static final int chatlist = 0x7f03000c;
	public static final int commomphrase = 0x7f03000d;
	public static final int contact_list = 0x7f03000e;
	public static final int contactlist = 0x7f03000f;
	public static final int cordlist = 0x7f030010;
	public static final int cordsort = 0x7f030011;
	public static final int cordsortlist = 0x7f030012;
	public static final int et_menu = 0x7f030013;
	public static final int et_menu_item = 0x7f030014;
	public static final int fetion_status = 0x7f030015;
	/**
	 * The index_bar layout (0x7f030016) and the index_bar drawable (0x7f02005d) are separate
	 * resources. index_view follows at 0x17.
	 */
	public static final int index_bar = 0x7f030016;
	public static final int index_view = 0x7f030017;
	public static final int login = 0x7f030018;
	public static final int longtextdialog = 0x7f030019;
	public static final int main = 0x7f03001a;
	public static final int message = 0x7f03001b;
	public static final int multisend = 0x7f03001c;
	public static final int newmessage = 0x7f03001d;
	public static final int piccode = 0x7f03001e;
	public static final int pref_list_item_both = 0x7f03001f;
	public static final int preference_category = 0x7f030020;
	public static final int recipient_view = 0x7f030021;
	/**
	 * The rent_ layouts fill 0x22 to 0x2e and the umeng_ layouts fill 0x3a to 0x44, each block
	 * contiguous because of name order.
	 */
	public static final int rent_apkdetail_layout = 0x7f030022;
	public static final int rent_dlg_confirm = 0x7f030023;
	public static final int rent_footer_loading_bar = 0x7f030024;
	public static final int rent_lock_dialog_layout = 0x7f030025;
	public static final int rent_more = 0x7f030026;
	public static final int rent_push_layout = 0x7f030027;
	public static final int rent_push_recommend_item = 0x7f030028;
	public static final int rent_scr_dialog_layout = 0x7f030029;
	public static final int rent_wall_offer_content_layout = 0x7f03002a;
	public static final int rent_wall_offer_item = 0x7f03002b;
	public static final int rent_wall_offer_layout = 0x7f03002c;
	public static final int rent_wall_offerssign_item = 0x7f03002d;
	public static final int rent_wall_recommend_item = 0x7f03002e;
	public static final int seekbarview = 0x7f03002f;
	public static final int setbackground = 0x7f030030;
	public static final int smiley = 0x7f030031;
	public static final int smileyitem = 0x7f030032;
	public static final int statuslist = 0x7f030033;
	public static final int statuslist_nocheck = 0x7f030034;
	public static final int theme = 0x7f030035;
	public static final int themelist = 0x7f030036;
	public static final int title = 0x7f030037;
	public static final int transparency = 0x7f030038;
	public static final int tv = 0x7f030039;
	public static final int umeng_analytics_download_notification = 0x7f03003a;
	public static final int umeng_common_download_notification = 0x7f03003b;
	public static final int umeng_fb_atom = 0x7f03003c;
	public static final int umeng_fb_conversation = 0x7f03003d;
	public static final int umeng_fb_conversation_item = 0x7f03003e;
	public static final int umeng_fb_conversations = 0x7f03003f;
	public static final int umeng_fb_conversations_item = 0x7f030040;
	public static final int umeng_fb_download_notification = 0x7f030041;
	public static final int umeng_fb_list_item = 0x7f030042;
	public static final int umeng_fb_new_reply_alert_dialog = 0x7f030043;
	public static final int umeng_fb_send_feedback = 0x7f030044;
	public static final int update_detected = 0x7f030045;
	public static final int whatsnew = 0x7f030046;
}
