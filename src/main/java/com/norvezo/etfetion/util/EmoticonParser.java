/*
 * Finds emoticon codes in text and draws images in their place. The one shared instance loads the
 * code list and a parallel array of drawable ids from resources, then compiles all codes into a
 * single case-insensitive regex. addEmoticons runs that regex over a Spannable, maps each match
 * back to its index and covers the match with an EmoticonSpan.
 */
package com.norvezo.etfetion.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;

import com.norvezo.etfetion.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmoticonParser {
	
	private static EmoticonParser instance = null;
	private Context context;
	private TypedArray emoticonIcons;
	private String[] emoticonNames;
	private Pattern pattern;
	
	/**
	 * Case-insensitive lookup, like the pattern's match. Returns -1 when the name is not listed.
	 */
	public final int indexOfEmoticon(String emoticon) {
		for (int i = 0; i < emoticonNames.length; i++) {
			if (emoticonNames[i].equalsIgnoreCase(emoticon)) {
				return i;
			}
		}
		return -1;
	}
	
	// Constructor
	private EmoticonParser(Context context) {
		this.context = context;
		StringBuffer buffer = new StringBuffer();
		emoticonNames = context.getResources().getStringArray(R.array.smiley_code);
		emoticonIcons = context.getResources().obtainTypedArray(R.array.smiley_id);

		// Build a case-insensitive alternation of all emoticon names
		for (int i = 0; i < this.emoticonNames.length; i++) {
			String str = this.emoticonNames[i];
			// A literal pipe is escaped first, before '|' is appended between codes as the
			// alternation separator.
			String newStr = str.replace("|", "\\|");
			for (int j = 0; j < newStr.length(); j++) {
				int ch = newStr.charAt(j);
				// Each ASCII letter becomes a class holding both of its cases, so "Ab" is written
				// as "[Aa][bB]"; any other character passes through unchanged.
				if (('a' <= ch) && (ch <= 'z')) {
					buffer.append('[').append((char) ch);
					ch -= ('a' - 'A');
					buffer.append((char) ch).append(']');
				} else if (('A' <= ch) && (ch <= 'Z')) {
					buffer.append('[').append((char) ch);
					ch += ('a' - 'A');
					buffer.append((char) ch).append(']');
				} else {
					buffer.append((char) ch);
				}
			}

			buffer.append('|');
		}

		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length() - 1);
		}

		String regexStr = buffer.toString();
		// These escapes run on the joined text after the pipe step, so they only touch characters
		// that come from the codes; the brackets added above are left alone.
		regexStr = regexStr.replace(")", "\\)");
		regexStr = regexStr.replace("(", "\\(");
		regexStr = regexStr.replace("^", "\\^");
		regexStr = regexStr.replace("$", "\\$");
		regexStr = regexStr.replace("*", "\\*");
		regexStr = regexStr.replace("?", "\\?");
		regexStr = regexStr.replace("{", "\\{");
		regexStr = regexStr.replace("}", "\\}");
		this.pattern = Pattern.compile(regexStr.replace("+", "\\+"));
	}
	
	public final static synchronized EmoticonParser getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is kept; any later context passed here is ignored.
			instance = new EmoticonParser(context);
		}
		return instance;
	}
	
	/**
	 * 将表情文本转化为表情图片<br>.
	 * 
	 * @param spannable
	 *            Spannable
	 * 
	 * @return true, if successful
	 */
	public final boolean addEmoticons(Spannable spannable) {
		Matcher matcher = this.pattern.matcher(spannable);
		boolean found = false;
		while (matcher.find()) {
			found = true;
			int i = matcher.start();
			int j = matcher.end();
			int resourceId = 0;
			Drawable drawable = null;
			// The matched text is looked up again, ignoring case, to pick the drawable at the same
			// index.
			int k = indexOfEmoticon(spannable.subSequence(i, j).toString());
			if (k >= 0) {
				resourceId = this.emoticonIcons.getResourceId(k, 0);
			}
			// A span is set even when no drawable resolves; such a span has width 0 and draws
			// nothing.
			if (resourceId != 0) {
				drawable = this.context.getResources().getDrawable(resourceId);
			}
			spannable.setSpan(new EmoticonSpan(this, drawable), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return found;
	}

}
