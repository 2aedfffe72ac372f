/*
 * Checks search on the main screen in the two ways the search box reaches the app. While the user
 * types, suggestions are read from the app's content provider. When a query is submitted or a
 * suggestion picked, an intent is handed to the main activity. suggest() flattens each cursor row
 * into name|second line|intent data, and deliver() passes the intent to onNewIntent of the live
 * main screen and then calls host.run().
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class SearchTest {
    @Rule
    public final Host host = new Host().serving();

    /** What the search box lists while query is typed: name, second line, intent data. */
    private List<String> suggest(Activity main, String query) {
        // The typed text is the last path segment, after the framework's search_suggest_query
        // path.
        Cursor c = main.getContentResolver().query(Uri.parse(
                "content://com.norvezo.etfetion.SearchSuggestionsProvider/"
                        + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + query), null, null, null, null);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            rows.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + "|"
                    + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)) + "|"
                    + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        }
        c.close();
        return rows;
    }

    /** Hands intent to the main screen in front, as the search box does. */
    private Activity deliver(Intent intent) throws Exception {
        // Every main screen that is not finishing gets the intent.
        for (ActivityController<?> c : host.activities) {
            if (c.get() instanceof MainActivity && !c.get().isFinishing()) {
                c.newIntent(intent);
            }
        }
        return host.run();
    }

    @Test
    public void suggestionsWhileTypingResultsInTheListAndASuggestionOpensTheChat() throws Exception {
        MainActivity main = host.signIn("13800000001", "alice123", "Carol");
        Screens.menu(main, "搜索");

        long bob = host.server.account("13800000002").userId;
        long carol = host.server.account("13800000003").userId;
        // The intent data is the buddy's numeric userId.
        assertEquals("[Bob|13800000002|" + bob + "]", suggest(main, "b").toString());
        // Matching also covers the phone number: 00003 is part of Carol's number only.
        assertEquals("[Carol|13800000003|" + carol + "]", suggest(main, "00003").toString());
        // All three test accounts start with 138, yet only two rows come back, so the signed-in
        // user's own entry is not among them.
        assertEquals(2, suggest(main, "138").size());

        // "c" matches Carol, whose name holds only an upper-case C, so the match ignores case.
        deliver(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "c"));
        assertTrue(Buddies.groups(main).contains("搜索联系人:c"));
        // The results fill an extra group keyed -2 in the buddy list.
        assertEquals("[Carol]", Buddies.members(main, "-2"));

        // ACTION_VIEW with a userId as its data opens a chat with that buddy.
        Activity chat = deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(bob))));
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        assertTrue(Host.texts(chat).contains("与Bob聊天"));
    }
}
