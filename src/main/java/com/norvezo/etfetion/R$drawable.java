package com.norvezo.etfetion;

/**
 * Drawable IDs with type byte 0x02, entries 0x00 to 0xd0 (209 in all), numbered in name order.
 * Adding a name that sorts earlier shifts every later value.
 */
public final class R$drawable {
	/**
	 * bg here is 0x7f020000, while R$color.bg is 0x7f07000c. The type byte tells them apart, so
	 * each one must go to the matching getter.
	 */
	public static final int bg = 0x7f020000;
	public static final int bless = 0x7f020001;
	public static final int btn = 0x7f020002;
	public static final int btn_rec_h = 0x7f020003;
	public static final int btn_rec_v = 0x7f020004;
	public static final int child_bg = 0x7f020005;
	public static final int collapse = 0x7f020006;
	public static final int commphrase = 0x7f020007;
	public static final int contact_btn = 0x7f020008;
	public static final int contact_default = 0x7f020009;
	public static final int contacts = 0x7f02000a;
	public static final int cust_bt = 0x7f02000b;
	public static final int dialog_bg = 0x7f02000c;
	public static final int editor = 0x7f02000d;
	/**
	 * The sixteen emo_im_ entries are consecutive, 0x0e through 0x1d.
	 */
	public static final int emo_im_angel = 0x7f02000e;
	public static final int emo_im_cool = 0x7f02000f;
	public static final int emo_im_crying = 0x7f020010;
	public static final int emo_im_foot_in_mouth = 0x7f020011;
	public static final int emo_im_happy = 0x7f020012;
	public static final int emo_im_kissing = 0x7f020013;
	public static final int emo_im_laughing = 0x7f020014;
	public static final int emo_im_lips_are_sealed = 0x7f020015;
	public static final int emo_im_money_mouth = 0x7f020016;
	public static final int emo_im_sad = 0x7f020017;
	public static final int emo_im_surprised = 0x7f020018;
	public static final int emo_im_tongue_sticking_out = 0x7f020019;
	public static final int emo_im_undecided = 0x7f02001a;
	public static final int emo_im_winking = 0x7f02001b;
	public static final int emo_im_wtf = 0x7f02001c;
	public static final int emo_im_yelling = 0x7f02001d;
	public static final int empty = 0x7f02001e;
	public static final int expand = 0x7f02001f;
	public static final int fetion = 0x7f020020;
	/**
	 * fetion_smiley_01 to _52 are consecutive, so smiley n is fetion_smiley_01 + (n - 1). For n =
	 * 10 that gives 0x7f020021 + 9 = 0x7f02002a, which is fetion_smiley_10. This only holds while
	 * no other drawable name sorts between them.
	 */
	public static final int fetion_smiley_01 = 0x7f020021;
	public static final int fetion_smiley_02 = 0x7f020022;
	public static final int fetion_smiley_03 = 0x7f020023;
	public static final int fetion_smiley_04 = 0x7f020024;
	public static final int fetion_smiley_05 = 0x7f020025;
	public static final int fetion_smiley_06 = 0x7f020026;
	public static final int fetion_smiley_07 = 0x7f020027;
	public static final int fetion_smiley_08 = 0x7f020028;
	public static final int fetion_smiley_09 = 0x7f020029;
	public static final int fetion_smiley_10 = 0x7f02002a;
	public static final int fetion_smiley_11 = 0x7f02002b;
	public static final int fetion_smiley_12 = 0x7f02002c;
	public static final int fetion_smiley_13 = 0x7f02002d;
	public static final int fetion_smiley_14 = 0x7f02002e;
	public static final int fetion_smiley_15 = 0x7f02002f;
	public static final int fetion_smiley_16 = 0x7f020030;
	public static final int fetion_smiley_17 = 0x7f020031;
	public static final int fetion_smiley_18 = 0x7f020032;
	public static final int fetion_smiley_19 = 0x7f020033;
	public static final int fetion_smiley_20 = 0x7f020034;
	public static final int fetion_smiley_21 = 0x7f020035;
	public static final int fetion_smiley_22 = 0x7f020036;
	public static final int fetion_smiley_23 = 0x7f020037;
	public static final int fetion_smiley_24 = 0x7f020038;
	public static final int fetion_smiley_25 = 0x7f020039;
	public static final int fetion_smiley_26 = 0x7f02003a;
	public static final int fetion_smiley_27 = 0x7f02003b;
	public static final int fetion_smiley_28 = 0x7f02003c;
	public static final int fetion_smiley_29 = 0x7f02003d;
	public static final int fetion_smiley_30 = 0x7f02003e;
	public static final int fetion_smiley_31 = 0x7f02003f;
	public static final int fetion_smiley_32 = 0x7f020040;
	public static final int fetion_smiley_33 = 0x7f020041;
	public static final int fetion_smiley_34 = 0x7f020042;
	public static final int fetion_smiley_35 = 0x7f020043;
	public static final int fetion_smiley_36 = 0x7f020044;
	public static final int fetion_smiley_37 = 0x7f020045;
	public static final int fetion_smiley_38 = 0x7f020046;
	public static final int fetion_smiley_39 = 0x7f020047;
	public static final int fetion_smiley_40 = 0x7f020048;
	public static final int fetion_smiley_41 = 0x7f020049;
	public static final int fetion_smiley_42 = 0x7f02004a;
	public static final int fetion_smiley_43 = 0x7f02004b;
	public static final int fetion_smiley_44 = 0x7f02004c;
	public static final int fetion_smiley_45 = 0x7f02004d;
	public static final int fetion_smiley_46 = 0x7f02004e;
	public static final int fetion_smiley_47 = 0x7f02004f;
	public static final int fetion_smiley_48 = 0x7f020050;
	public static final int fetion_smiley_49 = 0x7f020051;
	public static final int fetion_smiley_50 = 0x7f020052;
	public static final int fetion_smiley_51 = 0x7f020053;
	public static final int fetion_smiley_52 = 0x7f020054;
	public static final int frame_bg = 0x7f020055;
	public static final int grabber = 0x7f020056;
	public static final int group_bg = 0x7f020057;
	public static final int hot = 0x7f020058;
	public static final int ic_btn_next = 0x7f020059;
	public static final int ic_btn_prev = 0x7f02005a;
	public static final int ic_list_dividing_line = 0x7f02005b;
	public static final int icon = 0x7f02005c;
	public static final int index_bar = 0x7f02005d;
	public static final int line = 0x7f02005e;
	public static final int longtext = 0x7f02005f;
	public static final int menu_bg = 0x7f020060;
	public static final int message_list_divider = 0x7f020061;
	public static final int next = 0x7f020062;
	public static final int pmask = 0x7f020063;
	public static final int popup = 0x7f020064;
	public static final int prev = 0x7f020065;
	public static final int protocol_fetion = 0x7f020066;
	public static final int protocol_sms = 0x7f020067;
	/**
	 * rec_h_ and rec_v_ normal/pressed take 0x68 to 0x6b, well apart from btn_rec_h and btn_rec_v
	 * at 0x03 and 0x04.
	 */
	public static final int rec_h_normal = 0x7f020068;
	public static final int rec_h_pressed = 0x7f020069;
	public static final int rec_v_normal = 0x7f02006a;
	public static final int rec_v_pressed = 0x7f02006b;
	public static final int receive = 0x7f02006c;
	public static final int receive2 = 0x7f02006d;
	public static final int recommend = 0x7f02006e;
	public static final int remove = 0x7f02006f;
	/**
	 * The rent_ drawables fill 0x70 to 0xaa as one block, because their names sort together.
	 */
	public static final int rent_bg = 0x7f020070;
	public static final int rent_blue_bt_selector = 0x7f020071;
	public static final int rent_bt = 0x7f020072;
	public static final int rent_btn_gray = 0x7f020073;
	public static final int rent_btn_gray_n = 0x7f020074;
	public static final int rent_btn_gray_p = 0x7f020075;
	public static final int rent_btn_org = 0x7f020076;
	public static final int rent_btn_org_n = 0x7f020077;
	public static final int rent_btn_org_p = 0x7f020078;
	public static final int rent_btn_selector = 0x7f020079;
	public static final int rent_button2_n = 0x7f02007a;
	public static final int rent_button2_p = 0x7f02007b;
	public static final int rent_button_n = 0x7f02007c;
	public static final int rent_button_p = 0x7f02007d;
	public static final int rent_detail_gray = 0x7f02007e;
	public static final int rent_detail_tips = 0x7f02007f;
	public static final int rent_dismiss = 0x7f020080;
	public static final int rent_divider = 0x7f020081;
	public static final int rent_dlg_bg = 0x7f020082;
	public static final int rent_dlg_btn = 0x7f020083;
	public static final int rent_dlg_btn_n = 0x7f020084;
	public static final int rent_dlg_btn_p = 0x7f020085;
	public static final int rent_free = 0x7f020086;
	public static final int rent_gold = 0x7f020087;
	public static final int rent_gray_title = 0x7f020088;
	public static final int rent_head_bg = 0x7f020089;
	public static final int rent_hide = 0x7f02008a;
	public static final int rent_image0 = 0x7f02008b;
	public static final int rent_image1 = 0x7f02008c;
	public static final int rent_image2 = 0x7f02008d;
	public static final int rent_image3 = 0x7f02008e;
	public static final int rent_loading = 0x7f02008f;
	public static final int rent_lock_btn_cancel = 0x7f020090;
	public static final int rent_lock_btn_cancel_n = 0x7f020091;
	public static final int rent_lock_btn_cancel_p = 0x7f020092;
	public static final int rent_lock_btn_ok = 0x7f020093;
	public static final int rent_lock_btn_ok_n = 0x7f020094;
	public static final int rent_lock_btn_ok_p = 0x7f020095;
	public static final int rent_lock_dlg_bg = 0x7f020096;
	public static final int rent_mini = 0x7f020097;
	public static final int rent_mini_n = 0x7f020098;
	public static final int rent_mini_p = 0x7f020099;
	public static final int rent_more = 0x7f02009a;
	public static final int rent_more_n = 0x7f02009b;
	public static final int rent_more_p = 0x7f02009c;
	public static final int rent_offers_gray = 0x7f02009d;
	public static final int rent_offers_gray_bg = 0x7f02009e;
	public static final int rent_offers_head_bg = 0x7f02009f;
	public static final int rent_offers_item = 0x7f0200a0;
	public static final int rent_offers_item_n = 0x7f0200a1;
	public static final int rent_offers_item_p = 0x7f0200a2;
	public static final int rent_offers_org = 0x7f0200a3;
	public static final int rent_offers_org_bg = 0x7f0200a4;
	public static final int rent_offers_p = 0x7f0200a5;
	public static final int rent_progress_bg = 0x7f0200a6;
	public static final int rent_progressbitmap = 0x7f0200a7;
	public static final int rent_progressdrawable = 0x7f0200a8;
	public static final int rent_safe = 0x7f0200a9;
	public static final int rent_scroll_bg = 0x7f0200aa;
	public static final int search = 0x7f0200ab;
	public static final int search_tip = 0x7f0200ac;
	public static final int send = 0x7f0200ad;
	public static final int send2 = 0x7f0200ae;
	public static final int sep = 0x7f0200af;
	public static final int slide_btn = 0x7f0200b0;
	/**
	 * smiley here is 0x7f0200b1. R$id.smiley, R$layout.smiley and R$string.smiley share the name
	 * but hold different values.
	 */
	public static final int smiley = 0x7f0200b1;
	public static final int sms = 0x7f0200b2;
	/**
	 * sms_delivered, sms_failed and sms_pending run 0xb3 to 0xb5 in name order, not in any
	 * delivery sequence.
	 */
	public static final int sms_delivered = 0x7f0200b3;
	public static final int sms_failed = 0x7f0200b4;
	public static final int sms_pending = 0x7f0200b5;
	/**
	 * The five status_ drawables run 0xb6 to 0xba in name order (busy, hidden, leave, offline,
	 * online). A presence value therefore cannot pick one by offset without its own mapping.
	 */
	public static final int status_busy = 0x7f0200b6;
	public static final int status_hidden = 0x7f0200b7;
	public static final int status_leave = 0x7f0200b8;
	public static final int status_offline = 0x7f0200b9;
	public static final int status_online = 0x7f0200ba;
	/**
	 * themethumb01 and themethumb02 are consecutive, 0xbb and 0xbc.
	 */
	public static final int themethumb01 = 0x7f0200bb;
	public static final int themethumb02 = 0x7f0200bc;
	public static final int title = 0x7f0200bd;
	public static final int toast_bg = 0x7f0200be;
	/**
	 * The umeng_fb_ drawables fill 0xbf to 0xcf as one block.
	 */
	public static final int umeng_fb_blank_selector = 0x7f0200bf;
	public static final int umeng_fb_dev_bubble = 0x7f0200c0;
	public static final int umeng_fb_gradient_green = 0x7f0200c1;
	public static final int umeng_fb_gradient_orange = 0x7f0200c2;
	public static final int umeng_fb_list_item = 0x7f0200c3;
	public static final int umeng_fb_list_item_pressed = 0x7f0200c4;
	public static final int umeng_fb_list_item_selector = 0x7f0200c5;
	public static final int umeng_fb_point_new = 0x7f0200c6;
	public static final int umeng_fb_point_normal = 0x7f0200c7;
	public static final int umeng_fb_see_list_normal = 0x7f0200c8;
	public static final int umeng_fb_see_list_pressed = 0x7f0200c9;
	public static final int umeng_fb_see_list_selector = 0x7f0200ca;
	public static final int umeng_fb_statusbar_icon = 0x7f0200cb;
	public static final int umeng_fb_user_bubble = 0x7f0200cc;
	public static final int umeng_fb_write_normal = 0x7f0200cd;
	public static final int umeng_fb_write_pressed = 0x7f0200ce;
	public static final int umeng_fb_write_selector = 0x7f0200cf;
	/**
	 * unread is the last drawable entry, 0xd0.
	 */
	public static final int unread = 0x7f0200d0;
}
