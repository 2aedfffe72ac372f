package com.norvezo.etfetion;

/**
 * These are color resource IDs, not ARGB values, so resolve them with getResources().getColor.
 * Read as ARGB, red's 0x7f070000 would give alpha 0x7f with RGB 07, 00, 00.
 */
public final class R$color {
	public static final int bg = 0x7f07000c;
	public static final int black = 0x7f070005;
	public static final int blue = 0x7f070001;
	public static final int btpress = 0x7f07000b;
	public static final int darkgray = 0x7f070010;
	public static final int gray = 0x7f070007;
	public static final int green = 0x7f070002;
	public static final int highlight = 0x7f070011;
	public static final int lightblack = 0x7f070009;
	public static final int lightblue = 0x7f070008;
	public static final int listgray = 0x7f07000e;
	public static final int listlightgray = 0x7f07000f;
	public static final int mainblue = 0x7f07000d;
	public static final int orange = 0x7f070006;
	public static final int red = 0x7f070000;
	public static final int transp = 0x7f07000a;
	public static final int white = 0x7f070004;
	public static final int yellow = 0x7f070003;
}
