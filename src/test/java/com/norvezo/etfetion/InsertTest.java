/*
 * Checks that the chat screen's insert options put content into the message. It covers a network
 * emoticon, a person picked from a contacts provider registered from ContactPickerTest.Phones, and
 * long-text mode, which adds a system emoticon and a common phrase to the text carried over and
 * sends it. A peer client signed in as the chat partner confirms the exact text that arrives. The
 * list bubble is then checked for drawn emoticons. Each picker screen must close and return the
 * chat in front before the next step runs.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class InsertTest {
    @Rule
    public final Host host = new Host().serving();

    private static int emoticons(CharSequence text) {
        // Each drawn emoticon is one ReplacementSpan over its characters, so counting them over
        // the whole text counts emoticons; text must be a Spanned.
        return ((Spanned) text).getSpans(0, text.length(), ReplacementSpan.class).length;
    }

    @Test
    public void emoticonContactAndLongTextGoIntoTheChat() throws Exception {
        // Registers the test provider under the authority "contacts", so the contact list screen
        // reads its rows.
        Robolectric.setupContentProvider(ContactPickerTest.Phones.class, "contacts");
        ChatActivity chat = Talk.openChat(host, Talk.signIn(host, "13800000001", "alice123"), "Bob");
        Host.Heard bob = new Host.Heard();
        // The chat partner's account, signed in separately, so that what the app sends can be
        // observed on the receiving side.
        host.peer("13800000002", "bob123", bob);
        EditText input = (EditText) chat.findViewById(R.id.chat_input);

        // a network emoticon, drawn in the input
        Talk.option(chat, "插入飞信表情");
        ((GridView) host.run().findViewById(R.id.GridViewSmiley)).performItemClick(null, 0, 0);
        // Picking an emoticon finishes the grid screen, so run brings the chat back to the front.
        assertEquals(chat, host.run());
        assertEquals("添加表情“微笑“", ShadowToast.getTextOfLatestToast());
        assertEquals(":)", input.getText().toString());
        assertEquals(1, emoticons(input.getText()));

        // a person from the phone's address book
        Talk.option(chat, "插入通讯录");
        ContactListActivity contacts = (ContactListActivity) host.run();
        Screens.tap((ListView) contacts.findViewById(R.id.cl_contacts), "李四");
        contacts.findViewById(R.id.cl_done).performClick();
        assertEquals(chat, host.run());
        // A contact goes in after the existing text as its name, the number in angle brackets,
        // then a comma.
        assertEquals(":)李四<+8613912345678>,", input.getText().toString());

        // long text: what the input holds, a system emoticon and a phrase, then sent at once
        Talk.option(chat, "切换为长文本模式");
        LongTextActivity longText = (LongTextActivity) host.run();
        EditText body = (EditText) longText.findViewById(R.id.content_text_input);
        // Long-text mode starts from what the chat input already holds.
        assertEquals(":)李四<+8613912345678>,", body.getText().toString());
        longText.findViewById(R.id.ext_emotion).performClick();
        GridView all = (GridView) host.run().findViewById(R.id.GridViewSmiley);
        // Position 52 in the full grid inserts ":-)", as the text checked below shows.
        all.performItemClick(null, 52, 0);
        assertEquals(longText, host.run());
        longText.findViewById(R.id.ext_common_phrase).performClick();
        Screens.tap((ListView) host.run().findViewById(R.id.phrase_items), "你好!");
        assertEquals(longText, host.run());
        assertEquals(":)李四<+8613912345678>,:-)你好!", body.getText().toString());
        longText.findViewById(R.id.confirm_long_text_button).performClick();
        assertEquals(chat, host.run());
        host.await(10000, () -> bob.messages.size() == 1);
        // The body arrives exactly as typed, with emoticons kept as their text codes.
        assertEquals("[:)李四<+8613912345678>,:-)你好!]", bob.messages.toString());

        // the list draws the emoticons of the message too
        TextView bubble = (TextView) chat.adapter.getView(0, null, chat.listView).findViewById(R.id.msg_body);
        assertTrue(bubble.getText().toString().startsWith(":)李四<+8613912345678>,:-)你好!\n:c_f ["));
        // The body holds two emoticons, so the third span comes from the bubble's second line.
        assertEquals(3, emoticons(bubble.getText()));
    }
}
