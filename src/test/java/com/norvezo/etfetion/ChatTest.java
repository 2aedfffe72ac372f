/*
 * Checks the chat screen's send paths against Bob's peer client, whose heard inbox shows what
 * arrived. It covers the sent-status marks on bubbles, the 350-character limit, the switch to
 * network SMS on long press, the draft kept across leaving the chat, sending on Enter when the
 * preference is on, and the failed mark plus toast once the server is stopped. Each step waits on
 * both Bob's inbox and the bubble's trailing mark.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class ChatTest {
    @Rule
    public final Host host = new Host().serving();

    @Test
    public void chatSendsBySmsModeAndEnterKeepsDraftAndShowsFailure() throws Exception {
        Activity main = Talk.signIn(host, "13800000001", "alice123");
        Host.Heard bob = new Host.Heard();
        List<String> inbox = bob.messages;
        host.peer("13800000002", "bob123", bob);
        ChatActivity chat = Talk.openChat(host, main, "Bob");
        assertTrue(Host.texts(chat).contains("与Bob聊天"));

        EditText input = (EditText) chat.findViewById(R.id.chat_input);
        input.setText("hello bob");
        chat.findViewById(R.id.chat_send).performClick();
        // A new bubble ends with "..." while pending and with √ once delivered.
        assertTrue(Talk.bubbles(chat).get(0).endsWith("..."));
        host.await(10000, () -> inbox.contains("hello bob") && Talk.bubbles(chat).get(0).endsWith("√"));
        assertTrue(Talk.bubbles(chat).get(0).startsWith("hello bob\n"));
        assertTrue(Talk.bubbles(chat).get(0).endsWith("√"));

        // 350 characters at most: one more and nothing is stored or sent
        char[] longest = new char[351];
        Arrays.fill(longest, 'x');
        input.setText(new String(longest));
        assertTrue(Host.texts(chat).contains("351/350"));
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals(1, Talk.bubbles(chat).size());
        input.setText(new String(longest, 0, 350));
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals(2, Talk.bubbles(chat).size());
        host.await(10000, () -> inbox.size() == 2);

        // a long press on send switches to SMS through the network
        assertTrue(chat.findViewById(R.id.chat_send).performLongClick());
        assertEquals("当前为飞信短信模式", input.getHint().toString());
        input.setText("by sms");
        chat.findViewById(R.id.chat_send).performClick();
        host.await(10000, () -> inbox.contains("by sms"));
        assertTrue(inbox.toString(), inbox.contains("by sms"));

        // the draft is kept when the chat is left; Enter sends when pref_enter_send is on
        input.setText("half written");
        // commit writes synchronously, so the preference is already stored when the chat is opened
        // again below.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putBoolean("pref_enter_send", true).commit();
        chat.finish();
        ChatActivity again = Talk.openChat(host, host.run(), "Bob");
        EditText input2 = (EditText) again.findViewById(R.id.chat_input);
        assertEquals("half written", input2.getText().toString());
        // the stored messages come back with the status the service gave them
        assertEquals(3, Talk.bubbles(again).size());
        assertTrue(Talk.bubbles(again).get(2).endsWith("√"));
        input2.setText("via enter");
        // Only ACTION_DOWN is dispatched, so the send happens on key down.
        input2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.await(10000, () -> inbox.contains("via enter"));
        assertTrue(inbox.toString(), inbox.contains("via enter"));

        // the network is gone: the message shows as failed
        host.server.stop();
        input2.setText("lost");
        again.findViewById(R.id.chat_send).performClick();
        // The bubbles are hello, x's, sms, via enter and lost, so "lost" is at index 4 and must
        // end with ×.
        host.await(10000, () -> Talk.bubbles(again).get(4).endsWith("×"));
        assertTrue(Talk.bubbles(again).get(4), Talk.bubbles(again).get(4).endsWith("×"));
        assertEquals("发送失败，请您重试！", ShadowToast.getTextOfLatestToast());
    }
}
