package com.norvezo.etfetion;

/**
 * View IDs with type byte 0x0a, used with findViewById. Fields are in name order with capitals
 * first, but entry numbers follow another order. Neighbouring names need not hold neighbouring
 * values: ab_add is 0x0e while ab_back is 0x0c.
 */
public final class R$id {
	/**
	 * ImageViewPreview, LinearLayoutText, SeekBarTransparency and the three TextView fields take
	 * entries 0xed to 0xf2 together.
	 */
	public static final int ImageViewPreview = 0x7f0a00f2;
	public static final int LinearLayoutText = 0x7f0a00ed;
	public static final int SeekBarTransparency = 0x7f0a00f0;
	public static final int TextViewBackground = 0x7f0a00f1;
	public static final int TextViewValue = 0x7f0a00ef;
	public static final int TextViewtitle = 0x7f0a00ee;
	public static final int ab_add = 0x7f0a000e;
	public static final int ab_back = 0x7f0a000c;
	public static final int ab_check = 0x7f0a0030;
	public static final int ab_contacts = 0x7f0a0010;
	public static final int ab_cord = 0x7f0a0013;
	public static final int ab_disname = 0x7f0a0015;
	public static final int ab_footer = 0x7f0a000d;
	public static final int ab_head = 0x7f0a000a;
	public static final int ab_id = 0x7f0a0011;
	public static final int ab_myname = 0x7f0a0018;
	public static final int ab_title = 0x7f0a000b;
	public static final int add = 0x7f0a004e;
	public static final int addcontact = 0x7f0a009d;
	/**
	 * The android_ad_ IDs (0xcf to 0xdc) and android_adgame_ IDs (0xac to 0xc2) share suffixes but
	 * not values. android_ad_btnClose is 0x7f0a00cf, while android_adgame_btnClose is 0x7f0a00ac.
	 */
	public static final int android_ad_btnClose = 0x7f0a00cf;
	public static final int android_ad_btnDownload = 0x7f0a00dc;
	public static final int android_ad_btnDownload1 = 0x7f0a00d5;
	public static final int android_ad_btnMore = 0x7f0a00d0;
	public static final int android_ad_downloadLayout = 0x7f0a00d1;
	public static final int android_ad_imgIcon = 0x7f0a00d2;
	public static final int android_ad_leftImage = 0x7f0a00d9;
	public static final int android_ad_moveRecommend = 0x7f0a00db;
	public static final int android_ad_rightImage = 0x7f0a00da;
	public static final int android_ad_scrollContentLayout = 0x7f0a00d7;
	public static final int android_ad_txtDetail = 0x7f0a00d8;
	public static final int android_ad_txtMemo = 0x7f0a00d6;
	public static final int android_ad_txtName = 0x7f0a00d3;
	public static final int android_ad_txtSize = 0x7f0a00d4;
	public static final int android_adgame_apkName = 0x7f0a00ad;
	public static final int android_adgame_btnClose = 0x7f0a00ac;
	public static final int android_adgame_btnDownload = 0x7f0a00c2;
	public static final int android_adgame_btnDownload1 = 0x7f0a00b5;
	public static final int android_adgame_btnNext = 0x7f0a00ae;
	public static final int android_adgame_downloadLayout = 0x7f0a00af;
	public static final int android_adgame_imgIcon = 0x7f0a00b0;
	public static final int android_adgame_layoutTips = 0x7f0a00bc;
	public static final int android_adgame_leftImage = 0x7f0a00bf;
	public static final int android_adgame_rightImage = 0x7f0a00c0;
	public static final int android_adgame_scrollContentLayout = 0x7f0a00bd;
	public static final int android_adgame_txtDetail = 0x7f0a00be;
	public static final int android_adgame_txtDowming = 0x7f0a00b4;
	public static final int android_adgame_txtMemo = 0x7f0a00bb;
	public static final int android_adgame_txtName = 0x7f0a00b1;
	public static final int android_adgame_txtPoint = 0x7f0a00b6;
	public static final int android_adgame_txtSize = 0x7f0a00b3;
	public static final int android_adgame_txtVer = 0x7f0a00b2;
	public static final int android_adgame_txtdownPercent = 0x7f0a00ba;
	public static final int android_adgame_txtdownSize = 0x7f0a00b9;
	/**
	 * The ap_ entries 0x00 to 0x08 are the lowest view IDs. ap_changenick is 0x7f0a0000, and main
	 * follows at 0x09.
	 */
	public static final int ap_changeimpresa = 0x7f0a0002;
	public static final int ap_changenick = 0x7f0a0000;
	public static final int ap_impresa = 0x7f0a0003;
	public static final int ap_nick = 0x7f0a0001;
	public static final int ap_pass = 0x7f0a0005;
	public static final int ap_portrait = 0x7f0a0006;
	public static final int ap_portrait_choose = 0x7f0a0008;
	public static final int ap_portrait_preview = 0x7f0a0007;
	public static final int ap_submitpwd = 0x7f0a0004;
	public static final int back = 0x7f0a001d;
	public static final int bi_cord = 0x7f0a0028;
	public static final int bi_fetion = 0x7f0a0026;
	public static final int bi_mobile = 0x7f0a0025;
	public static final int bi_nick = 0x7f0a0027;
	public static final int bl_check = 0x7f0a002f;
	public static final int bl_count = 0x7f0a002a;
	public static final int bl_ctype = 0x7f0a002d;
	public static final int bl_image = 0x7f0a0029;
	public static final int bl_impresa = 0x7f0a002e;
	public static final int bl_name = 0x7f0a002c;
	public static final int bl_status = 0x7f0a002b;
	public static final int bless = 0x7f0a0086;
	public static final int blesslist = 0x7f0a0024;
	public static final int bottom = 0x7f0a0031;
	public static final int btnBack = 0x7f0a00e4;
	public static final int btnCancel = 0x7f0a00cd;
	public static final int btnLeft = 0x7f0a00c6;
	public static final int btnMini = 0x7f0a00ce;
	public static final int btnOk = 0x7f0a00cc;
	public static final int btnOperation = 0x7f0a00ec;
	public static final int btnRight = 0x7f0a00c7;
	public static final int btn_mini = 0x7f0a00cb;
	/**
	 * btn_title_f, btn_title_s and btn_title_t are consecutive, 0xe5 to 0xe7.
	 */
	public static final int btn_title_f = 0x7f0a00e5;
	public static final int btn_title_s = 0x7f0a00e6;
	public static final int btn_title_t = 0x7f0a00e7;
	public static final int buddyList = 0x7f0a0092;
	public static final int c_back = 0x7f0a0041;
	public static final int c_footer = 0x7f0a0034;
	public static final int c_head = 0x7f0a003e;
	public static final int c_impresa = 0x7f0a0043;
	public static final int c_nickname = 0x7f0a0042;
	public static final int c_portrait = 0x7f0a003f;
	public static final int c_status = 0x7f0a0040;
	public static final int cancelbutton = 0x7f0a0087;
	public static final int catlist = 0x7f0a0023;
	public static final int chatlist = 0x7f0a0044;
	public static final int cl_check = 0x7f0a004a;
	public static final int cl_content = 0x7f0a004d;
	public static final int cl_count = 0x7f0a0061;
	public static final int cl_date = 0x7f0a0048;
	public static final int cl_dline = 0x7f0a0047;
	public static final int cl_header = 0x7f0a0046;
	public static final int cl_image = 0x7f0a004b;
	public static final int cl_image_rec = 0x7f0a004c;
	public static final int cl_indicator = 0x7f0a0062;
	public static final int cl_name = 0x7f0a0060;
	public static final int cl_none = 0x7f0a0049;
	public static final int clear_select = 0x7f0a003c;
	public static final int commphrase = 0x7f0a0085;
	public static final int contactAddressText = 0x7f0a0053;
	public static final int contactCheckbox = 0x7f0a0054;
	public static final int contactCountText = 0x7f0a0057;
	public static final int contactList = 0x7f0a0059;
	public static final int contactNameText = 0x7f0a0052;
	public static final int contact_cancel_all = 0x7f0a005e;
	public static final int contact_cancel_back = 0x7f0a005f;
	public static final int contact_list_bottom = 0x7f0a0058;
	public static final int contact_list_title = 0x7f0a0055;
	public static final int contact_search = 0x7f0a0056;
	public static final int contact_select_finish = 0x7f0a005d;
	public static final int contact_tag = 0x7f0a0051;
	public static final int contacts = 0x7f0a0084;
	/**
	 * contacts1 and contacts2 are consecutive (0x9b, 0x9c). contacts is 0x84, away from both.
	 */
	public static final int contacts1 = 0x7f0a009b;
	public static final int contacts2 = 0x7f0a009c;
	public static final int content = 0x7f0a001a;
	public static final int control = 0x7f0a00a6;
	public static final int cordList = 0x7f0a0069;
	public static final int cs_apply = 0x7f0a0068;
	public static final int cs_back = 0x7f0a0067;
	public static final int cs_desc = 0x7f0a0065;
	public static final int cs_footer = 0x7f0a0066;
	public static final int cs_head = 0x7f0a0063;
	public static final int cs_title = 0x7f0a0064;
	public static final int custom_menu_item_caption = 0x7f0a006d;
	public static final int custom_menu_item_icon = 0x7f0a006c;
	public static final int custom_menu_table = 0x7f0a006b;
	public static final int delete_select = 0x7f0a003b;
	public static final int dismiss = 0x7f0a00dd;
	public static final int dlg_parent = 0x7f0a00c3;
	public static final int downingRL = 0x7f0a00b7;
	public static final int downloadLayout = 0x7f0a00e0;
	public static final int error = 0x7f0a007d;
	public static final int ethome = 0x7f0a0080;
	public static final int footer = 0x7f0a00c8;
	public static final int forgetPassword = 0x7f0a007e;
	public static final int head = 0x7f0a001b;
	public static final int head2 = 0x7f0a004f;
	public static final int headLayout = 0x7f0a00e2;
	public static final int header = 0x7f0a0088;
	public static final int hot = 0x7f0a0033;
	public static final int icon = 0x7f0a001c;
	public static final int img = 0x7f0a00f4;
	public static final int impresa = 0x7f0a0091;
	public static final int insertbtn = 0x7f0a0036;
	public static final int itemsmiley = 0x7f0a00f3;
	public static final int ivGold = 0x7f0a00e3;
	public static final int l_back = 0x7f0a0078;
	public static final int l_head = 0x7f0a0076;
	public static final int l_title = 0x7f0a0077;
	/**
	 * l_txt1 is 0x79 and l_txt2 is 0x81, eight entries apart.
	 */
	public static final int l_txt1 = 0x7f0a0079;
	public static final int l_txt2 = 0x7f0a0081;
	public static final int layout_cover = 0x7f0a005b;
	public static final int layout_index = 0x7f0a0073;
	public static final int layout_index_touch = 0x7f0a0074;
	public static final int layout_indexbar = 0x7f0a005a;
	public static final int lefter = 0x7f0a0035;
	public static final int listview_item_loading_result = 0x7f0a00c9;
	public static final int ll_bottom = 0x7f0a00c1;
	public static final int login_id = 0x7f0a007a;
	public static final int login_login = 0x7f0a007b;
	public static final int login_pass = 0x7f0a007c;
	public static final int main = 0x7f0a0009;
	public static final int menu = 0x7f0a0089;
	public static final int ms_save = 0x7f0a009e;
	public static final int multi = 0x7f0a0093;
	public static final int multi_cancel = 0x7f0a0096;
	public static final int multi_clear = 0x7f0a0095;
	public static final int multi_control = 0x7f0a003a;
	public static final int multi_send = 0x7f0a0094;
	public static final int name = 0x7f0a006a;
	public static final int nickname = 0x7f0a008f;
	public static final int nm_body = 0x7f0a0099;
	public static final int nm_close = 0x7f0a00a0;
	public static final int nm_date = 0x7f0a0098;
	public static final int nm_delete = 0x7f0a00a8;
	public static final int nm_flipper = 0x7f0a009f;
	public static final int nm_more = 0x7f0a009a;
	/**
	 * nm_prev 0xa2, nm_stat 0xa3 and nm_next 0xa4 sit in that order.
	 */
	public static final int nm_next = 0x7f0a00a4;
	public static final int nm_prev = 0x7f0a00a2;
	public static final int nm_read = 0x7f0a00a9;
	public static final int nm_review = 0x7f0a00a7;
	public static final int nm_s = 0x7f0a00a1;
	public static final int nm_stat = 0x7f0a00a3;
	public static final int nm_title = 0x7f0a0097;
	public static final int phraselist = 0x7f0a0050;
	public static final int piccode_image = 0x7f0a00aa;
	public static final int piccode_pic = 0x7f0a00ab;
	public static final int portrait = 0x7f0a008d;
	/**
	 * progressBar (0xb8) and progressBar2 (0xeb) have unrelated values despite the shared name.
	 */
	public static final int progressBar = 0x7f0a00b8;
	public static final int progressBar2 = 0x7f0a00eb;
	public static final int pstatus = 0x7f0a006f;
	public static final int pstatusText = 0x7f0a0090;
	public static final int recommend = 0x7f0a0045;
	public static final int refresh = 0x7f0a001f;
	public static final int register = 0x7f0a007f;
	public static final int rightLayout = 0x7f0a00ea;
	public static final int righter = 0x7f0a0037;
	public static final int rl_center = 0x7f0a00c4;
	public static final int s_body = 0x7f0a0071;
	public static final int s_extra = 0x7f0a0072;
	public static final int s_image = 0x7f0a006e;
	public static final int s_title = 0x7f0a0070;
	public static final int screenImage = 0x7f0a00ca;
	/**
	 * seek is entry 0x100 (256), the first view ID past one byte. The entry field is 16 bits, so
	 * entries can go up to 0xffff.
	 */
	public static final int seek = 0x7f0a0100;
	public static final int select_back = 0x7f0a003d;
	public static final int sendBodyEdit = 0x7f0a00a5;
	public static final int sendbutton = 0x7f0a0038;
	/**
	 * The digits in sep names do not track values: sep is 0x1e, sep11 is 0x20, sep1 is 0x8a and
	 * sep2 is 0x8c.
	 */
	public static final int sep = 0x7f0a001e;
	public static final int sep1 = 0x7f0a008a;
	public static final int sep11 = 0x7f0a0020;
	public static final int sep2 = 0x7f0a008c;
	public static final int signLayout = 0x7f0a00e8;
	public static final int smiley = 0x7f0a0083;
	public static final int stat = 0x7f0a0039;
	public static final int status = 0x7f0a008b;
	public static final int statusr = 0x7f0a008e;
	public static final int subtitle = 0x7f0a0022;
	public static final int tback = 0x7f0a00ff;
	public static final int textView1 = 0x7f0a00de;
	public static final int textView2 = 0x7f0a00df;
	public static final int th_apply = 0x7f0a00fa;
	public static final int th_back = 0x7f0a00f9;
	public static final int th_desc = 0x7f0a00f7;
	public static final int th_footer = 0x7f0a00f8;
	public static final int th_head = 0x7f0a00f5;
	public static final int th_image = 0x7f0a00fc;
	public static final int th_name = 0x7f0a00fd;
	public static final int th_title = 0x7f0a00f6;
	public static final int themelist = 0x7f0a00fb;
	/**
	 * title here is 0x7f0a0021, distinct from R$layout.title (0x7f030037) and R$drawable.title
	 * (0x7f0200bd).
	 */
	public static final int title = 0x7f0a0021;
	public static final int titleb = 0x7f0a0032;
	public static final int top = 0x7f0a0082;
	public static final int ttitle = 0x7f0a00fe;
	public static final int tv_coverdata = 0x7f0a005c;
	public static final int tv_tag = 0x7f0a0075;
	/**
	 * txt1 to txt6 are not consecutive (0x0f, 0x12, 0x14, 0x16, 0x17, 0x19). txt1 + 1 is
	 * 0x7f0a0010, which is ab_contacts, so walking them needs an explicit list of the fields.
	 */
	public static final int txt1 = 0x7f0a000f;
	public static final int txt2 = 0x7f0a0012;
	public static final int txt3 = 0x7f0a0014;
	public static final int txt4 = 0x7f0a0016;
	public static final int txt5 = 0x7f0a0017;
	public static final int txt6 = 0x7f0a0019;
	public static final int txtOperation = 0x7f0a00e1;
	public static final int txtSignOrOpen = 0x7f0a00e9;
	public static final int txtTitle = 0x7f0a00c5;
	/**
	 * ud_desc, ud_link, ud_noauto and whatsnew (0x131 to 0x134) are the highest view IDs.
	 */
	public static final int ud_desc = 0x7f0a0131;
	public static final int ud_link = 0x7f0a0132;
	public static final int ud_noauto = 0x7f0a0133;
	/**
	 * umeng_analytics_ (0x102 to 0x108) and umeng_common_ (0x109 to 0x10f) use the same suffixes
	 * at different values. For example, umeng_analytics_title is 0x106 while umeng_common_title is
	 * 0x10d.
	 */
	public static final int umeng_analytics_app = 0x7f0a0102;
	public static final int umeng_analytics_appIcon = 0x7f0a0103;
	public static final int umeng_analytics_description = 0x7f0a0107;
	public static final int umeng_analytics_notification = 0x7f0a0105;
	public static final int umeng_analytics_progress_bar = 0x7f0a0108;
	public static final int umeng_analytics_progress_text = 0x7f0a0104;
	public static final int umeng_analytics_title = 0x7f0a0106;
	public static final int umeng_common_app = 0x7f0a0109;
	public static final int umeng_common_appIcon = 0x7f0a010a;
	public static final int umeng_common_description = 0x7f0a010e;
	public static final int umeng_common_notification = 0x7f0a010c;
	public static final int umeng_common_progress_bar = 0x7f0a010f;
	public static final int umeng_common_progress_text = 0x7f0a010b;
	public static final int umeng_common_title = 0x7f0a010d;
	public static final int umeng_fb_age_spinner = 0x7f0a012e;
	public static final int umeng_fb_app = 0x7f0a011f;
	public static final int umeng_fb_appIcon = 0x7f0a0120;
	public static final int umeng_fb_atomLinearLayout = 0x7f0a0110;
	public static final int umeng_fb_atom_left_margin = 0x7f0a0111;
	public static final int umeng_fb_atom_right_margin = 0x7f0a0115;
	public static final int umeng_fb_atomtxt = 0x7f0a0113;
	public static final int umeng_fb_bottom_sub = 0x7f0a0117;
	public static final int umeng_fb_btnSendFb = 0x7f0a0119;
	public static final int umeng_fb_bubble = 0x7f0a0112;
	public static final int umeng_fb_content = 0x7f0a012d;
	public static final int umeng_fb_conversation_title = 0x7f0a0116;
	public static final int umeng_fb_description = 0x7f0a0124;
	public static final int umeng_fb_dev_reply = 0x7f0a011d;
	public static final int umeng_fb_editTxtFb = 0x7f0a0118;
	public static final int umeng_fb_exitBtn = 0x7f0a0128;
	public static final int umeng_fb_feedbackpreview = 0x7f0a011c;
	public static final int umeng_fb_gender_spinner = 0x7f0a012f;
	public static final int umeng_fb_goback_btn = 0x7f0a012b;
	public static final int umeng_fb_imgBtn_submitFb = 0x7f0a011a;
	public static final int umeng_fb_new_dev_reply_box = 0x7f0a0127;
	public static final int umeng_fb_new_reply_alert_title = 0x7f0a0126;
	public static final int umeng_fb_new_reply_notifier = 0x7f0a011b;
	public static final int umeng_fb_notification = 0x7f0a0122;
	public static final int umeng_fb_progress_bar = 0x7f0a0125;
	public static final int umeng_fb_progress_text = 0x7f0a0121;
	public static final int umeng_fb_rootId = 0x7f0a012a;
	public static final int umeng_fb_see_detail_btn = 0x7f0a0129;
	public static final int umeng_fb_see_list_btn = 0x7f0a012c;
	public static final int umeng_fb_stateOrTime = 0x7f0a0114;
	public static final int umeng_fb_state_or_date = 0x7f0a011e;
	public static final int umeng_fb_submit = 0x7f0a0130;
	public static final int umeng_fb_title = 0x7f0a0123;
	public static final int value = 0x7f0a0101;
	public static final int whatsnew = 0x7f0a0134;
}
