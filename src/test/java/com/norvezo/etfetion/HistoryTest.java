/*
 * Checks the chat history screen against 25 stored records. It covers how the message list pages
 * and each action of a bubble's context menu: copy, copy into the input, details, resend as SMS
 * and dial. It then deletes one message, then a multi-selection, then everything. Finally it
 * reopens the chat to show that the deletions reached the stored records, not just the list.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class HistoryTest {
    @Rule
    public final Host host = new Host().serving();

    @Test
    public void historyLoadsMoreCopiesShowsDetailsResendsDialsAndDeletes() throws Exception {
        android.app.Activity main = Talk.signIn(host, "13800000001", "alice123");
        // 25 messages kept from earlier chats, the newest last
        long start = System.currentTimeMillis() - 3600000L;
        for (int i = 1; i <= 25; i++) {
            // Odd and even i alternate the two numeric arguments after the time, so the history
            // holds records with both sets of values.
            FetionUtils.insertSmsRecord(host.app, 2, "+8613800000002", String.format("msg %02d", i),
                    start + i * 1000L, i % 2 == 0 ? 0 : -1, i % 2 == 0 ? 2 : 1, true);
        }
        ChatActivity chat = Talk.openChat(host, main, "Bob");
        // Only the newest 20 of 25 are shown at first, so 25 - 20 = 5 are held back and the first
        // bubble is msg 06.
        assertEquals(20, Talk.bubbles(chat).size());
        // A bubble's text starts with the body followed by a newline and further lines, hence
        // startsWith and not equals.
        assertTrue(Talk.bubbles(chat).get(0).startsWith("msg 06\n"));
        Screens.row(chat.listView, "加载更早的消息").performClick();
        // Loading earlier messages adds the remaining 5, and msg 01 becomes the first bubble.
        assertEquals(25, Talk.bubbles(chat).size());
        assertTrue(Talk.bubbles(chat).get(0).startsWith("msg 01\n"));

        Screens.contextMenu(chat.listView, "msg 25", "复制内容");
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("msg 25", clip.getPrimaryClip().getItemAt(0).getText().toString());
        Screens.contextMenu(chat.listView, "msg 24", "复制内容至输入框");
        assertEquals("msg 24", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        Screens.contextMenu(chat.listView, "msg 25", "信息详情");
        String details = shadowOf(Talk.dialog("信息详情")).getMessage().toString();
        assertTrue(details, details.startsWith("类型:\t飞信\r\n来自:\t+8613800000002\r\n日期:\t"));
        Screens.contextMenu(chat.listView, "msg 23", "短信重发");
        host.run();
        // The SMS intent has no component, so Host puts it in others instead of starting it; the
        // newest entry is the last.
        Intent sms = host.others.get(host.others.size() - 1);
        assertEquals("smsto:+8613800000002", sms.getDataString());
        assertEquals("msg 23", sms.getStringExtra("sms_body"));
        Screens.contextMenu(chat.listView, "msg 23", "拨打电话");
        host.run();
        assertEquals("tel:13800000002", host.others.get(host.others.size() - 1).getDataString());

        // delete one
        Screens.contextMenu(chat.listView, "msg 23", "删除信息");
        Talk.answer(host, "删除确认", null);
        // Confirming the dialog removes exactly one bubble: 25 - 1 = 24.
        assertEquals(24, Talk.bubbles(chat).size());

        // delete selected: menu, multi-select, tick two, delete
        chat.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Screens.tap(Screens.popup(), "多选模式");
        Screens.tap(chat.listView, "msg 01");
        Screens.tap(chat.listView, "msg 02");
        chat.findViewById(R.id.chat_select_delete).performClick();
        assertEquals("确认删除所选的2条信息？", shadowOf(Talk.dialog("删除确认")).getMessage().toString());
        Talk.answer(host, "删除确认", null);
        // Removing msg 01 and msg 02 leaves 24 - 2 = 22 and makes msg 03 the first bubble.
        assertEquals(22, Talk.bubbles(chat).size());
        assertTrue(Talk.bubbles(chat).get(0).startsWith("msg 03\n"));

        // delete all
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.contextMenu(chat.listView, "msg 25", "删除全部信息");
        Talk.answer(host, "删除确认", null);
        assertEquals(0, Talk.bubbles(chat).size());
        chat.finish();
        // Finishing the chat lets run bring the main screen back; the freshly opened chat has no
        // bubbles, so the stored records are gone too.
        assertEquals(0, Talk.bubbles(Talk.openChat(host, host.run(), "Bob")).size());
    }
}
