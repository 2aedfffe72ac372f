/*
 * Converts text to uppercase initials one character at a time. ASCII lowercase letters are
 * uppercased. Any other character outside A to Z is encoded in GBK and placed into a range of
 * GB_BOUNDARIES, whose index picks the letter from LETTERS; a character outside every range comes
 * back unchanged.
 */
package com.norvezo.etfetion.util;

public final class PinyinHelper {
	
	private static PinyinHelper instance = null;
	
	private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F',
                                            'G', 'H', 'I', 'J', 'K', 'L',
                                            'M', 'N', 'O', 'P', 'Q', 'R',
                                            'S', 'T', 'U', 'V', 'W', 'X',
                                            'Y', 'Z'};
	/**
	 * Holds 27 ascending entries: entry l is the lowest code for LETTERS[l], and the next larger
	 * entry ends that range.
	 */
	private static final int[] GB_BOUNDARIES =
	{
		45217, 45253, 45761, 46318, 46826, 47010,
		47297, 47614, 47614, 48119, 49062, 49324,
		49896, 50371, 50614, 50622, 50906, 51387,
		51446, 52218, 52218, 52218, 52698, 52980,
		53689, 54481, 55289
	};
	
	/**
	* 获取单例<br>.
	*
	* @return PinyinHelper
	*/
	public static synchronized PinyinHelper getInstance() {
		if (instance == null) {
			instance = new PinyinHelper();
		}
		return instance;
	}
	
	/**
	* 构造函数<br>.
	*/
	private PinyinHelper() {
	}
	
	/**
	* 获取一个字符的拼音首字母(大写),小写字母转为大写,无法识别的字符直接返回原字符<br>.
	*
	* @param ch the char
	*
	* @return the initial letter
	*/
	private static char getInitialLetter(char ch) {
		if (ch >= 'a' && ch <= 'z') {
			ch = (char) (ch - 'a' + 'A');
		} else if (!(ch >= 'A' && ch <= 'Z')) {
			int code = getGbCode(ch);
			
			// A code below the first entry leaves ch unchanged; this includes the 0 that getGbCode
			// gives for a single-byte encoding.
			if (code >= GB_BOUNDARIES[0]) {
				int l;
				for (l = 0; l < 26; l++) {
					boolean matched;
					if (code >= GB_BOUNDARIES[l]) {
						// skip letters sharing the same boundary
						int next;
						// Where several entries share a value, the range runs to the next larger
						// value and goes to the lowest index in that run.
						for (next = l + 1; next < 26 && GB_BOUNDARIES[next] == GB_BOUNDARIES[l]; next++) {
						}
						// The final range also takes a code equal to the last entry.
						if (next == 26) {
							matched = code <= GB_BOUNDARIES[next];
						} else {
							matched = code < GB_BOUNDARIES[next];
						}
					} else {
						matched = false;
					}
					if (matched) {
						break;
					}
				}

				if (l < 26) {
					ch = LETTERS[l];
				}
			}
		}
		return ch;
	}
	
	/**
	* 把一个字符串转换成拼音首字母(数组形式),如果是非汉字则直接返回原字符<br>.
	*
	* @param text the string
	*
	* @return the char[]
	*/
	public static char[] toInitialChars(String text) {
		char[] initials = new char[text.length()];
		for (int i = 0; i < text.length(); i++) {
			initials[i] = getInitialLetter(text.charAt(i));
		}
		return initials;
	}
	
	/**
	* 把一个字符串转换成拼音首字母(字符串形式),如果是非汉字则直接返回原字符<br>.
	*
	* @param text the string
	*
	* @return the string
	*/
	public static String toInitials(String text) {
		StringBuilder builder = new StringBuilder();
		// A null text throws inside the try, so the result is an empty string, whereas
		// toInitialChars throws instead.
		try {
			for (int i = 0; i < text.length(); i++) {
				builder.append(getInitialLetter(text.charAt(i)));
			}
		} catch (Exception e) {
		}
		return builder.toString();
	}
	
	/**
	* 获得字符的GBK编码值<br>.
	*
	* @param ch the char
	*
	* @return the gb code
	*/
	private static int getGbCode(char ch) {
		String str = new String();
		str = str + ch;
		int i = 0;
		try {
			byte[] bytes = str.getBytes("GBK");
			if (bytes.length >= 2) {
				// The bytes 0xB0 and 0xA1 give 0xB000 + 0xA1 = 45217; the masks stop the signed
				// bytes from spreading their sign into the result.
				i = ((bytes[0] << 8) & 0xFF00) + (0xFF & bytes[1]);
			}
		} catch (Exception e) {
			i = 0;
		}
		return i;
	}

}
