/*
 * Attachment holder; the byte array is kept by reference, not copied, and extra always starts
 * null.
 */
package com.norvezo.etfetion.model;

/*
 * An attachment contains the file name and data.
 */
public final class Payload {
	// 附件名字
	public String name;

	// 附件二进制内容
	public byte[] data;

	// 附件中包含的额外文本数据
	private String extra;

	public Payload(String name, byte[] data) {
		this.name = name;
		this.data = data;
		this.extra = null;
	}
}
