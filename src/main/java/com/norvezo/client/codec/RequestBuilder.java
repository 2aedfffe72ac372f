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
	public static String buildUrl(String hostName, String encryptedText,
			String responseUrl, String digestView) {
		if (BuddyXmlParser.anyBlank(hostName, encryptedText, responseUrl, digestView))
			return null;
		StringBuffer URL = new StringBuffer();
		URL.append(hostName).append("?Uri=");
		try {
			URL.append(URLEncoder.encode(encryptedText, "UTF-8"));
			URL.append("&c=").append(URLEncoder.encode(responseUrl, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		URL.append("&Size=" + digestView);
		return URL.toString();
	}

	/**
	 * 使用默认参数构建请求
	 * 
	 * @return 当前请求的控制帧对象
	 */
	public final ControlFrame buildDefaultRequest() {
		ControlFrame controlFrame = buildRequest(9, 1L, 1);
		controlFrame.addAttribute(25, "0");
		return controlFrame;
	}

	/**
	 * @param flag 控制帧的类型
	 * @param sSID 写入属性20的序列号
	 * @return 返回一个控制帧
	 */
	public final ControlFrame buildRequest(int flag, long sSID, int count) {
		ControlFrame controlFrame = new ControlFrame(flag);
		controlFrame.addAttribute(19, Integer.toString(count));
		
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
		
		controlFrame.addAttribute(20, Long.toString(sSID));
		return controlFrame;
	}

	
}
