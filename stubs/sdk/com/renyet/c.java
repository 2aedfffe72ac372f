// Stand-in for the app-recommendation and update SDK: the callback the update check answers.
// It does nothing but let the app run without the SDK.
package com.renyet;

/**
 * Receives the result of {@link g#a(android.content.Context, c)}: code 0 means an update was
 * found (then {@link g#b()} gives it); any other code means no update.
 */
public interface c {
	void a(int code);
}
