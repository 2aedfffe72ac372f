package com.norvezo.etfetion;

/**
 * Animation IDs with type byte 0x04. Pass them to AnimationUtils.loadAnimation.
 */
public final class R$anim {
	public static final int cycle = 0x7f040000;
	public static final int fade = 0x7f040001;
	public static final int layout_random_fade = 0x7f040002;
	public static final int layout_right_in = 0x7f040003;
	public static final int left_in = 0x7f040004;
	public static final int left_out = 0x7f040005;
	public static final int right_in = 0x7f040006;
	public static final int right_out = 0x7f040007;
	public static final int shake = 0x7f040008;
}
