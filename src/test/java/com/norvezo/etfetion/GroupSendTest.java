/*
 * Checks sending one text to several buddies at once. The first test goes from the main list's
 * multi-select, through the send screen with its recipient chips and the common-phrase picker, to
 * the result dialog. Delivery is confirmed three ways: Bob's peer client, Carol's offline list on
 * the server, and the local database rows that records counts. The second test builds the send
 * screen directly and checks that one Enter press makes exactly one send attempt.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class GroupSendTest {
    @Rule
    public final Host host = new Host().serving();

    /**
     * Opens the "fetion" database afresh on every call and closes the cursor and database before
     * returning, so await can poll it repeatedly. It counts sms rows with this body and status 0.
     */
    private int records(String body) {
        android.database.sqlite.SQLiteDatabase db = new com.norvezo.etfetion.db.BuddyDatabaseHelper(
                host.app, "fetion").getReadableDatabase();
        android.database.Cursor c = db.rawQuery("select count(*) from sms where body=? and status=0",
                new String[] {body});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    @Test
    public void groupSendReachesEachBuddyAndShowsResult() throws Exception {
        Activity main = Talk.signIn(host, "13800000001", "alice123");
        Host.Heard bob = new Host.Heard();
        host.peer("13800000002", "bob123", bob);
        // The menu item switches the list into multi-select. The taps pick Bob and Carol, and
        // confirm opens the send screen.
        Screens.menu(main, "多选群发");
        ListView list = (ListView) main.findViewById(R.id.main_activity_listView);
        host.run();
        Screens.tap(list, "Bob");
        host.run();
        Screens.tap(list, "Carol");
        main.findViewById(R.id.bottom_toolbar_btn_confirm).performClick();
        Activity send = host.run();
        assertTrue(Host.texts(send).contains("群发给以下2位好友："));
        // each recipient is drawn as one chip
        android.text.Spanned to = ((EditText) send.findViewById(R.id.recipientsInput)).getText();
        // Each recipient in the recipients field is one TextDrawableSpan, so two picks give two.
        assertEquals(2, to.getSpans(0, to.length(), TextDrawableSpan.class).length);
        // the text is a common phrase from the insert menu
        send.findViewById(R.id.emoticonsButton).performClick();
        Screens.choose("插入常用短语");
        Screens.tap((ListView) host.run().findViewById(R.id.phrase_items), "你好!");
        assertEquals(send, host.run());
        assertEquals("你好!", ((EditText) send.findViewById(R.id.messageInput)).getText().toString());
        // with "保存群发记录" checked the service also keeps a record for each recipient
        send.findViewById(R.id.saveCheckBox).performClick();
        send.findViewById(R.id.sendButton).performClick();
        // The dialog lists the recipients after the header and a CRLF, separated by ";", Carol
        // first.
        assertEquals("群发给以下好友成功:\r\nCarol;Bob",
                shadowOf(Talk.dialog(host, "群发消息")).getMessage().toString());
        assertEquals("[你好!]", bob.messages.toString());
        // Carol is signed out: the server keeps it for her
        assertEquals("你好!", host.server.account("13800000003").offline.get(0)[1]);
        // Two records, one per recipient, are written in the background, so the count is polled.
        host.await(5000, () -> records("你好!") == 2);
        assertEquals(2, records("你好!"));
    }

    @Test
    public void oneEnterIsOneSend() throws Exception {
        // sending with Enter, on mobile data while only Wi-Fi may be used: the send is refused
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("pref_enter_send", true)
                .putBoolean("pref_network_wifi_only", true).commit();
        // The extras are parallel arrays, one entry per recipient: uri, name and number.
        Activity send = Robolectric.buildActivity(MultiSendActivity.class, new Intent(host.app,
                MultiSendActivity.class).putExtra("uris", new String[] {"sip:2"})
                .putExtra("names", new String[] {"Bob"}).putExtra("adds", new String[] {"13800000002"}))
                .setup().get();
        EditText text = (EditText) send.findViewById(R.id.messageInput);
        text.setText("你好!");
        int before = ShadowToast.shownToastCount();
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Counting toasts before and after shows that the down and up pair of Enter events gives
        // exactly one send attempt, and that attempt is refused with the Wi-Fi-only toast.
        assertEquals(1, ShadowToast.shownToastCount() - before);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("仅wifi可用"));
    }
}
