/*
 * Builds an XML config request describing the client, the user and several version stamps, then
 * posts it to config.configUrl as text/xml. The response text is handed to BuddyXmlParser, which
 * fills the same ServerConfig object.
 */
package com.norvezo.client.codec;

import com.norvezo.chat.protocol.BuddyXmlParser;
import com.norvezo.etfetion.model.ServerConfig;
import com.norvezo.etfetion.model.User;
import com.norvezo.client.status.HttpClient;
import com.norvezo.client.status.Result;

public final class ConfigSender {
	public static void sendConfig(ServerConfig config, User user) {
		StringBuilder builder = new StringBuilder("<config>");
		builder.append("<client type=\"Android");
		builder.append("\" version=\"3.1.4");
		builder.append("\" platform=\"AN1.6-GEN-GENERIC\"/><user ");
		String fetionId = user.getFetionId();
		if (fetionId == null)
			fetionId = "";
		// The user attribute is chosen from the shape of the id: an id containing "@" is an email,
		// exactly 11 characters is a mobile number, and anything else, including an empty id, is a
		// sid.
		if (fetionId.indexOf("@") != -1)
			builder.append("email=\"");
		else if (fetionId.length() == 11)
			builder.append("mobile-no=\"");
		else
			builder.append("sid=\"");
		builder.append(fetionId).append("\"/><servers version=\"");
		builder.append(config.serversVersion);
		builder.append("\"/>");
		builder.append("<service-no version=\"2010-08-23 15:40:00.000\"/>");
		builder.append("<parameters version=\"2011-10-11 18:26:49.040\"/>");
		builder.append("<credential domains=\"m161.com.cn\"/></config>");
		String configString = builder.toString();
		Result result = HttpClient.post(config.configUrl, configString,
				"text/xml");
		BuddyXmlParser.parseServerConfig(result.text, config);
	}
}
