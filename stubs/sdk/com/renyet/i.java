// Stand-in for the app-recommendation and update SDK: the update a check reports.
// It does nothing but let the app run without the SDK.
package com.renyet;

/** An update as reported by the update check: version, text and download url. */
public class i {
	/** Version. */
	public String a;
	/** Text describing the update. */
	public String e;
	/** Download url. */
	public String c;

	public i(String version, String text, String url) {
		this.a = version;
		this.e = text;
		this.c = url;
	}
}
