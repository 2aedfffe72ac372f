/*
 * Exercises the popup that collects incoming messages. Bob, a second client on the test server,
 * sends four messages, and the test pages through them, replies, marks one read, inserts an
 * emoticon and deletes one. After each step it checks the position/total indicator. Replying,
 * marking read and deleting each take the current message out of the popup's queue, so the total
 * shrinks. The closing chat shows which messages stay in the history.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvezo.chat.ChatClient;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class PopupTest {
    @Rule
    public final Host host = new Host().serving();

    @Test
    public void popupPagesRepliesMarksReadDeletesAndOpensChat() throws Exception {
        Talk.signIn(host, "13800000001", "alice123");
        // Collects what Bob's client receives; the inbox is read later to confirm that the popup's
        // reply reached him.
        Host.Heard heard = new Host.Heard();
        List<String> inbox = heard.messages;
        ChatClient bob = host.peer("13800000002", "bob123", heard);
        String alice = host.server.account("13800000001").uri();
        bob.sendMessage(alice, "one");
        // Only the first message is sent before waiting, so the popup is already open when the
        // rest arrive and must add them to its queue.
        NewMessageActivity pop = (NewMessageActivity) host.await(10000,
                () -> host.front() instanceof NewMessageActivity);
        for (String text : new String[] {"two", "three", "four"}) {
            bob.sendMessage(alice, text);
        }
        TextView indicator = (TextView) pop.findViewById(R.id.nm_stat);
        // Waits until all four are queued.
        host.await(10000, () -> "1/4".equals(indicator.getText().toString()));
        assertTrue(Host.texts(pop).contains("one"));

        pop.findViewById(R.id.ImageButtonNext).performClick();
        assertEquals("2/4", indicator.getText().toString());
        assertTrue(Host.texts(pop).contains("two"));
        pop.findViewById(R.id.ImageButtonPrev).performClick();
        assertEquals("1/4", indicator.getText().toString());

        // reply to "one"
        EditText input = (EditText) pop.findViewById(R.id.EditTextInput);
        input.setText("got one");
        // Sending the reply removes the replied message: 4 becomes 3, and "two" is now shown at
        // position 1.
        pop.findViewById(R.id.right_button).performClick();
        host.await(10000, () -> inbox.contains("got one"));
        // Repeats the check with the inbox as the failure message, so a missing reply shows what
        // Bob did get.
        assertTrue(inbox.toString(), inbox.contains("got one"));
        assertEquals("1/3", indicator.getText().toString());
        assertTrue(Host.texts(pop).contains("two"));

        // mark "two" read
        pop.findViewById(R.id.ImageButtonDelete).performClick();
        // Marking read also takes the message out of the queue, 3 becomes 2, though the message
        // stays in the chat history.
        assertEquals("1/2", indicator.getText().toString());

        // the insert menu: a network emoticon
        pop.findViewById(R.id.ButtonInsert).performClick();
        AlertDialog menu = Talk.dialog("请选择");
        assertEquals(6, menu.getListView().getCount());
        // Item 0 of the six-entry insert menu opens the emoticon grid; grid cell 1 inserts :D into
        // the reply box and returns to the popup.
        shadowOf(menu).clickOnItem(0);
        Activity smiley = host.run();
        ((GridView) smiley.findViewById(R.id.GridViewSmiley)).performItemClick(null, 1, 0);
        assertEquals(pop, host.run());
        assertEquals(":D", input.getText().toString());
        input.setText("");

        // delete "three"
        pop.findViewById(R.id.ImageButtonDetail).performClick();
        // Deleting asks for confirmation first. Confirming removes "three" and leaves "four" as
        // 1/1.
        Talk.answer(host, "删除确认", null);
        assertEquals("1/1", indicator.getText().toString());
        assertTrue(Host.texts(pop).contains("four"));

        // open the chat: the deleted message is gone, the reply is there
        pop.findViewById(R.id.ButtonChat).performClick();
        ChatActivity chat = (ChatActivity) host.run();
        List<String> shown = Talk.bubbles(chat);
        // The history holds one, two, four and the reply. The marked-read message stays, the
        // deleted one does not, and the reply comes last.
        assertEquals(4, shown.size());
        assertTrue(shown.get(2).startsWith("four\n"));
        assertTrue(shown.get(3).startsWith("got one\n"));
    }
}
