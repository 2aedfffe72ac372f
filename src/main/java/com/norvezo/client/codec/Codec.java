/*
 * Encodes control and data frames into a length-prefixed binary layout and supplies hex and UTF-8
 * conversions. Both frame encoders first write two placeholder bytes and a fixed header. Each
 * attribute is then written as an id byte followed by either a two-byte number (id 24) or a
 * zero-terminated UTF-8 string, optional raw data follows, and the placeholder is finally patched
 * with the big-endian total length. The tag writers pack a tag number into the low bits of one
 * byte whose high bits mark its kind.
 */
package com.norvezo.client.codec;

import com.norvezo.chat.protocol.Constants;
import com.norvezo.protocol.message.Attribute;
import com.norvezo.protocol.message.ControlFrame;
import com.norvezo.protocol.message.DataFrame;
import com.norvezo.protocol.message.Frame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 负责报文帧的编码，以及十六进制和UTF-8的转换。
 *
 */
public final class Codec {
	/**
	 * 存放了16进制的一个常用的表
	 */
	private static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 将二进制的byte数组转换成16进制的string格式表示，null时返回"00"
	 */
	public static String toHex(byte[] bytes) {
		if (bytes == null) {
			return "00";
			
		}
		
		int i = bytes.length;
		StringBuilder buffer = new StringBuilder();
		for (int j = 0; j < i; ++j) {
			// Each byte becomes two uppercase digits, high nibble first, so 0x3A becomes "3A".
			// Masking before the shift keeps sign extension from producing a negative index.
			buffer.append(HEX_DIGITS[((bytes[j] & 0xF0) >>> 4)]).append(
					HEX_DIGITS[(bytes[j] & 0xF)]);
		}

		return buffer.toString();
	}

	public static void writeTagE0(ByteArrayOutputStream stream, int tag) {
		// Keeps the low five bits of tag and sets the top three bits, so tag 3 gives 0xE3.
		stream.write((byte) (tag & 0x1F | 0xE0));
	}

	public static void writeTagString(ByteArrayOutputStream stream,
			int tag, String value) {
		// Keeps the low six bits and sets the top bit, so tag 5 gives 0x85. A null value writes
		// only this byte, with no terminator.
		byte tagByte = (byte) (tag & 0x3F | 0x80);
		try {
			stream.write(tagByte);
			if (value != null) {
				byte[] bytes = toUtf8(value.trim());
				stream.write(bytes);
				stream.write(0);
			}
		} catch (IOException e) {
		}
	}

	public static void writeString(ByteArrayOutputStream stream,
			String text) {
		// The text goes between two zero bytes; a null text becomes empty, which writes just the
		// two zeros.
		stream.write(0);
		byte[] bytes;
		if (text == null) {
			text = "";
		}
		bytes = toUtf8(text);
		try {
			stream.write(bytes);
		} catch (IOException e) {
		}
		stream.write(0);
	}

	private static byte[] toShortBytes(int value) {
		byte[] buffer = new byte[2];
		// Keeps the low 16 bits in big-endian order: 0x1234 gives {0x12, 0x34}, and any higher
		// bits are dropped.
		buffer[0] = ((byte) (value>> 8));
		buffer[1] = ((byte) value);
		return buffer;
	}

	public static byte[] encodeFrame(Frame frame)
			throws IOException {
		byte[] encodedRequest;
		
		if (frame instanceof ControlFrame) {
			ControlFrame controlFrame = (ControlFrame) frame;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// Placeholder for the total length, overwritten once the whole frame has been built.
			outputStream.write(new byte[] { 0, 0 });
			outputStream.write(0);
			outputStream.write(21);
			ArrayList attributes = controlFrame.attributes;
			// ByteArrayOutputStream.write(int) keeps only the low eight bits of the attribute
			// count.
			outputStream.write(attributes.size());
			outputStream.write(controlFrame.type);
			// These types follow the type byte with the zero-terminated UTF-8 form of
			// Constants.DOMAIN; every other type writes the single byte 1 instead.
			switch (controlFrame.type) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 13:
			case 14:
				byte[] utf8Bytes = toUtf8(Constants.DOMAIN);
				outputStream.write(utf8Bytes);
				outputStream.write(0);
				break;
			default:
				outputStream.write(1);
			}
			Iterator iterator = attributes.iterator();
			while (iterator.hasNext()) {
				Attribute attribute = (Attribute) iterator.next();
				int id = attribute.id;
				outputStream.write(id);
				// Id 24 holds a number written as two big-endian bytes with no terminator.
				// Integer.parseInt throws NumberFormatException for a non-numeric value, and that
				// exception is not an IOException.
				if (id == 24) {
					outputStream.write(toShortBytes(Integer
							.parseInt(attribute.value)));
					continue;
				}
				byte[] valueBytes = toUtf8(attribute.value);
				outputStream.write(valueBytes);
				outputStream.write(0);
				// After an id-19 string, the frame's type byte is written as well.
				if (id == 19) {
					outputStream.write(controlFrame.type);
				}
			}
			byte[] data = controlFrame.data;
			if ((data != null) && (data.length > 0)) {
				outputStream.write(data);
			}
			// The length counts the two length bytes themselves, and only its low 16 bits are
			// stored.
			byte[] buffer = outputStream.toByteArray();
			// The first two bytes hold the total frame length
			byte[] lengthBytes = toShortBytes(buffer.length);
			buffer[1] = lengthBytes[1];
			buffer[0] = lengthBytes[0];
			encodedRequest = buffer;
		} else {
			encodedRequest = encodeDataFrame((DataFrame) frame);
		}

		return encodedRequest;
	}

	@SuppressWarnings("rawtypes")
	private static byte[] encodeDataFrame(DataFrame dataFrame) throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(new byte[] { 0, 0 });
		stream.write(0);
		// Data frames put 149 where control frames put 21. They also write the status as two
		// big-endian bytes in place of the type byte and the domain or 1 byte.
		stream.write(149);
		ArrayList attributes = dataFrame.attributes;
		stream.write(attributes.size());
		stream.write((byte) (dataFrame.status >> 8));
		stream.write((byte) dataFrame.status);
		Iterator iterator = attributes.iterator();
		while (iterator.hasNext()) {
			Attribute attribute = (Attribute) iterator.next();
			int i = attribute.id;
			stream.write(i);
			if (i == 24) {
				stream.write(toShortBytes(Integer.parseInt(attribute.value)));
				continue;
			}
			byte[] valueBytes = toUtf8(attribute.value);
			stream.write(valueBytes);
			stream.write(0);
			if (i == 19) {
				stream.write(dataFrame.type);
			}
		}
		byte[] extraData = dataFrame.data;
		if ((extraData != null) && (extraData.length > 0)) {
			stream.write(extraData);
		}
		byte[] frameBytes = stream.toByteArray();
		// Performs the same length patch as for control frames.
		frameBytes[1] = ((byte) frameBytes.length);
		frameBytes[0] = ((byte) (frameBytes.length >> 8));
		return frameBytes;
	}

	/**
	 * 十六进制字符串转换成字节数组
	 */
	public static byte[] fromHex(String hexString) {
		int len = hexString.length();
		// An odd-length input drops its last character, and each pair is trimmed and parsed in
		// base 16. For example, "0A1" yields {0x0A}, and a non-hex pair throws
		// NumberFormatException.
		byte[] bytes = new byte[len >>> 1];
		int offset;
		int i = 0;
		for (offset = len - 2; i <= offset; i += 2) {
			bytes[(i >>> 1)] = ((byte) Integer.parseInt(hexString.substring(i,
					i + 2).trim(), 16));
		}
		return bytes;
	}

	/**
	 * 把UTF-8字节数组转换成字符串，null或空数组时返回null
	 */
	public static String fromUtf8(byte[] bytes) {
		// An empty array returns null as well, so callers cannot tell empty input from missing
		// input.
		if ((bytes == null) || (bytes.length == 0)) {
			return null;
		}
		String str = null;
		try {
			str = new String(bytes,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		return str;
	}

	public static void writeTagC0(ByteArrayOutputStream stream, int tag) {
		// Uses the same packing as writeTagE0 but sets the top bits to 110, so tag 3 gives 0xC3.
		byte tagByte = ((byte) (tag & 0x1F | 0xC0));
		stream.write(tagByte);
	}

	/**
	 * 将字符串转换成UTF-8的字节数组。
	 * 
	 * @param str
	 *            可读化的字符串
	 * @return 返回二进制的字节数组，str为null时返回null
	 */
	public static byte[] toUtf8(String str) {
		byte[] bytes = null;
		try {
			if (str != null) {
				bytes = str.getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
		}
		return bytes;
	}
}
