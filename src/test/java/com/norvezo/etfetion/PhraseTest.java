/*
 * Drives the common-phrase picker opened from a chat's options. It checks the starting list, adds,
 * edits and deletes entries through their dialogs, then picks one into the chat input. rows()
 * flattens the list into one line, so each step is checked by a single string comparison.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class PhraseTest {
    @Rule
    public final Host host = new Host().serving();

    /**
     * Builds each row through the adapter instead of reading laid-out children, so rows beyond the
     * visible area are counted too. The trailing space is trimmed.
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            out.append(((android.widget.TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.phrase_text)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Opens the picker through the chat's option item and returns the screen that host.run()
     * yields.
     */
    private CommonPhraseActivity open(ChatActivity chat) throws Exception {
        Talk.option(chat, "插入常用短语");
        return (CommonPhraseActivity) host.run();
    }

    @Test
    public void phrasesStartWithASetAndCanBeAddedEditedDeletedAndPicked() throws Exception {
        ChatActivity chat = Talk.openChat(host, Talk.signIn(host, "13800000001", "alice123"), "Bob");
        CommonPhraseActivity phrases = open(chat);
        ListView list = (ListView) phrases.findViewById(R.id.phrase_items);
        // Each row text carries its own 1-based position prefix.
        assertEquals("1.哦 2.呵呵 3.你好! 4.再见! 5.晚安! 6.我现在正在忙!等下再找你!", rows(list));

        phrases.findViewById(R.id.phrase_title_add).performClick();
        Talk.answer(host, "添加常用短语", "明天见");
        Screens.contextMenu(list, "1.哦", "编辑");
        Talk.answer(host, "编辑常用短语", "好的");
        Screens.contextMenu(list, "2.呵呵", "删除");
        Talk.answer(host, "删除常用短语", null);
        // The added phrase lands last, the edit replaces row 1 in place, and the delete closes the
        // gap so later numbers shift down. Six rows, plus one, minus one, is still six.
        assertEquals("1.好的 2.你好! 3.再见! 4.晚安! 5.我现在正在忙!等下再找你! 6.明天见", rows(list));

        Screens.tap(list, "明天见");
        // Picking a phrase closes the picker and returns to the chat with the phrase in the input
        // box.
        assertEquals(chat, host.run());
        assertEquals("明天见", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());

        // the first-run set is not added again
        phrases = open(chat);
        assertEquals(6, ((ListView) phrases.findViewById(R.id.phrase_items)).getCount());
    }
}
