package com.norvezo.etfetion;

/**
 * String IDs with type byte 0x08. Resolve them with getString or setText(int). Turned into text
 * directly, an ID prints as a number: app_name, 0x7f080000, becomes "2131230720".
 */
public final class R$string {
	/**
	 * The UM entries span 0x06 to 0x20, but not in field order. UMEmptyFbNotAllowed (0x06) has a
	 * lower entry than UMContentTooLong (0x07) although it sorts later.
	 */
	public static final int UMContentTooLong = 0x7f080007;
	public static final int UMDeleteFeedback = 0x7f08001b;
	public static final int UMDeleteMsg = 0x7f08001d;
	public static final int UMDeleteThread = 0x7f080019;
	public static final int UMEmptyFbNotAllowed = 0x7f080006;
	public static final int UMFbList_ListItem_State_Fail = 0x7f08000a;
	public static final int UMFbList_ListItem_State_ReSend = 0x7f080008;
	public static final int UMFbList_ListItem_State_Sending = 0x7f080009;
	public static final int UMFb_Atom_State_Fail = 0x7f08000b;
	public static final int UMFb_Atom_State_Resend = 0x7f08000d;
	public static final int UMFb_Atom_State_Sending = 0x7f08000c;
	public static final int UMFeedbackContent = 0x7f080012;
	public static final int UMFeedbackConversationTitle = 0x7f080010;
	public static final int UMFeedbackGoBack = 0x7f080014;
	public static final int UMFeedbackGotIt = 0x7f080015;
	public static final int UMFeedbackListTitle = 0x7f08000f;
	public static final int UMFeedbackSeeDetail = 0x7f080016;
	public static final int UMFeedbackSummit = 0x7f080013;
	public static final int UMFeedbackTitle = 0x7f080011;
	public static final int UMFeedbackUmengTitle = 0x7f08000e;
	public static final int UMNewReplyAlertTitle = 0x7f080018;
	public static final int UMNewReplyFlick = 0x7f08001e;
	public static final int UMNewReplyHint = 0x7f080020;
	public static final int UMNewReplyTitle = 0x7f08001f;
	public static final int UMResendFeedback = 0x7f08001c;
	public static final int UMViewFeedback = 0x7f08001a;
	public static final int UMViewThread = 0x7f080017;
	public static final int app_name = 0x7f080000;
	public static final int name = 0x7f080001;
	public static final int search_buddy = 0x7f080003;
	public static final int search_hint = 0x7f080004;
	public static final int settings = 0x7f080002;
	public static final int smiley = 0x7f080005;
}
