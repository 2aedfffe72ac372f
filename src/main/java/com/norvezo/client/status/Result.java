/*
 * Holds a response's body text, its numeric status code and an error message, where a null message
 * becomes "ERROR".
 */
package com.norvezo.client.status;

/**
 * 封装一次请求的响应结果。
 * 
 */
public final class Result {
	/**
	 * 返回的响应报文内容
	 */
	public String text;
	/**
	 * 存储了描述错误的相关信息
	 */
	private String message;
	public int code = 0;

	/**
	 * 设置错误的信息，为null时使用"ERROR"
	 * @param value 具体的错误提示信息
	 */
	public final void setMessage(String value) {
		this.message = (value == null ? "ERROR" : value);
	}

	/**
	 * 2xx表示请求成功
	 */
	public final boolean isSuccess() {
		// For example, 204 gives true, 302 gives false, and the default code 0 gives false.
		return code >= 200 && code < 300;
	}
}
