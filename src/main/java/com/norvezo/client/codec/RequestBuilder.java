/*
 * Builds request URLs and the common ControlFrame shape. Each request carries attribute 19 with a
 * count, attribute 26 identifying the user, and attribute 20 with a call id. userId must be set
 * before buildRequest runs, because it is dereferenced without a null check.
 */
package com.norvezo.client.codec;

import com.norvezo.chat.protocol.BuddyXmlParser;
import com.norvezo.protocol.message.ControlFrame;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 该类的主要作用就是生成请求地址和请求用的控制帧。
 * 
 */
public final class RequestBuilder {
	
	/**
	 * the user's id on the site
	 */
	public String userId;

	public int count;

	public Crypto crypto = new Crypto();
	
	public String serverUri;

	public long requestId;

	
	/**
	 * 将主机地址与Uri、c、Size参数拼成一个请求地址，参数检查不通过时返回null。
	 */
	public static String buildUrl(String host, String uri,
			String credential, String size) {
		// Returns null when BuddyXmlParser.anyBlank reports any of the four arguments as blank.
		if (BuddyXmlParser.anyBlank(host, uri, credential, size))
			return null;
		StringBuffer url = new StringBuffer();
		url.append(host).append("?Uri=");
		try {
			// Only uri and credential are URL-encoded, while host and size are appended as given.
			// For example, host "h", uri "a b", credential "c" and size "5" give
			// "h?Uri=a+b&c=c&Size=5".
			url.append(URLEncoder.encode(uri, "UTF-8"));
			url.append("&c=").append(URLEncoder.encode(credential, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		url.append("&Size=" + size);
		return url.toString();
	}

	/**
	 * 使用默认参数构建请求
	 * 
	 * @return 当前请求的控制帧对象
	 */
	public final ControlFrame buildDefaultRequest() {
		// Uses type 9, call id 1 and count 1, then adds attribute 25 with value "0".
		ControlFrame controlFrame = buildRequest(9, 1L, 1);
		controlFrame.addAttribute(25, "0");
		return controlFrame;
	}

	/**
	 * @param type 控制帧的类型
	 * @param callId 写入属性20的序列号
	 * @return 返回一个控制帧
	 */
	public final ControlFrame buildRequest(int type, long callId, int count) {
		ControlFrame controlFrame = new ControlFrame(type);
		// This uses the count parameter, which shadows the field of the same name.
		controlFrame.addAttribute(19, Integer.toString(count));
		
		// Applies the same id-shape rule as ConfigSender: "@" gives the email form, 11 characters
		// give the mobile form, and anything else is written unchanged.
		if(this.userId.indexOf("@")!=-1)
		{
			controlFrame.addAttribute(26, "<" + this.userId + ">;id-type=email");
		}
		else if(this.userId.length()==11)
		{
			controlFrame.addAttribute(26, "<" + this.userId + ">;id-type=mobile");
		}
		else
		{
			controlFrame.addAttribute(26, this.userId);
		}
		
		controlFrame.addAttribute(20, Long.toString(callId));
		return controlFrame;
	}

	
}
