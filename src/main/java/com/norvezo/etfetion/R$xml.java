package com.norvezo.etfetion;

/**
 * XML resource IDs with type byte 0x05. preferences and its four preferences_ variants are
 * separate entries 0x00 to 0x04, and searchable is 0x05.
 */
public final class R$xml {
	public static final int preferences = 0x7f050000;
	public static final int preferences_fetion = 0x7f050001;
	public static final int preferences_sl = 0x7f050002;
	public static final int preferences_sr = 0x7f050003;
	public static final int preferences_ui = 0x7f050004;
	public static final int searchable = 0x7f050005;
}
