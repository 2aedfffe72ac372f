package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.norvezo.chat.ChatClient;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupSendTest {
    private final Host host = new Host();
    private ChatClient bob;

    @After
    public void stop() {
        if (bob != null) {
            bob.logout();
        }
        host.stop();
    }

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
        host.serve();
        Activity main = Talk.signIn(host, "13800000001", "alice123");
        List<String> inbox = Talk.inbox();
        bob = Talk.peer(host, "13800000002", "bob123", inbox);
        Screens.menu(main, "多选群发");
        ListView list = (ListView) main.findViewById(R.id.main_activity_listView);
        Talk.tap(host, list, "Bob");
        Talk.tap(host, list, "Carol");
        main.findViewById(R.id.bottom_toolbar_btn_confirm).performClick();
        Activity send = host.run();
        assertTrue(Host.texts(send).contains("群发给以下2位好友："));
        // each recipient is drawn as one chip
        android.text.Spanned to = ((EditText) send.findViewById(R.id.recipientsInput)).getText();
        assertEquals(2, to.getSpans(0, to.length(), TextDrawableSpan.class).length);
        // the text is a common phrase from the insert menu
        send.findViewById(R.id.emoticonsButton).performClick();
        Screens.tap(((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getListView(), "插入常用短语");
        Screens.tap((ListView) host.run().findViewById(R.id.phrase_items), "你好!");
        assertEquals(send, host.run());
        assertEquals("你好!", ((EditText) send.findViewById(R.id.messageInput)).getText().toString());
        // with "保存群发记录" checked the service also keeps a record for each recipient
        send.findViewById(R.id.saveCheckBox).performClick();
        send.findViewById(R.id.sendButton).performClick();
        host.await(10000, () -> Talk.dialog("群发消息") != null);
        assertEquals("群发给以下好友成功:\r\nCarol;Bob",
                shadowOf(Talk.dialog("群发消息")).getMessage().toString());
        assertEquals("[你好!]", inbox.toString());
        // Carol is signed out: the server keeps it for her
        assertEquals("你好!", host.server.account("13800000003").offline.get(0)[1]);
        host.await(5000, () -> records("你好!") == 2);
        assertEquals(2, records("你好!"));
    }
}
