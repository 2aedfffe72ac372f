/*
 * Checks that credential prompts raised by a send appear over whichever screen sent the message,
 * and that the message goes out once they are answered. A chat send after a dropped connection,
 * with captcha required, brings up a captcha dialog. Later, while Bob's messages sit in the popup
 * screen, a password change on the server plus a drop brings up a password dialog, which is shown
 * again as a new dialog after a wrong entry. Bob's peer client, through heard, confirms what
 * arrived and in what order.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.norvezo.chat.ChatClient;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class ChatDialogsTest {
    @Rule
    public final Host host = new Host().serving();

    @Test
    public void captchaInChatAndPasswordInPopupAnswerThere() throws Exception {
        Activity main = Talk.signIn(host, "13800000001", "alice123");
        ChatActivity chat = Talk.openChat(host, main, "Bob");

        // the connection drops and the server wants a captcha: the chat asks for it
        host.server.account("13800000001").captcha = true;
        host.server.dropAll();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("after captcha");
        chat.findViewById(R.id.chat_send).performClick();
        AlertDialog captcha = Talk.dialog(host, "为保障您的帐号安全，请输入验证码");
        ((EditText) captcha.findViewById(R.id.txt_captcha)).setText(host.server.lastCaptchaText());
        captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await(10000, () -> Talk.bubbles(chat).get(0).endsWith("√"));
        assertTrue(Talk.bubbles(chat).get(0).endsWith("√"));

        // Bob answers while Alice is on the main list: the popup opens
        Host.Heard heard = new Host.Heard();
        List<String> inbox = heard.messages;
        ChatClient bob = host.peer("13800000002", "bob123", heard);
        // Bob signs in only now, so the message sent earlier reaches his client as soon as it is
        // up.
        host.await(5000, () -> inbox.size() == 1);
        assertEquals("[after captcha]", inbox.toString());
        // Finishing the chat puts the main list in front, so Bob's two messages open the popup
        // instead of landing in the chat. "1/2" shows that both have arrived.
        chat.finish();
        host.run();
        bob.sendMessage(host.server.account("13800000001").uri(), "ping");
        bob.sendMessage(host.server.account("13800000001").uri(), "pong");
        NewMessageActivity pop = (NewMessageActivity) host.await(10000,
                () -> host.front() instanceof NewMessageActivity && Host.texts(host.front()).contains("1/2"));

        // the password was changed elsewhere: the popup asks for it, again after a wrong one
        host.server.setPassword("13800000001", "newpass1");
        host.server.dropAll();
        ((EditText) pop.findViewById(R.id.EditTextInput)).setText("after password");
        pop.findViewById(R.id.right_button).performClick();
        AlertDialog password = Talk.dialog(host, "请输入飞信密码");
        ((EditText) shadowOf(password).getView()).setText("wrong1");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the current dialog with this prompt is a different instance. The wrong
        // password gets a fresh dialog rather than reopening the old one.
        host.await(10000, () -> Talk.dialog("请输入飞信密码") != password);
        AlertDialog again = Talk.dialog("请输入飞信密码");
        assertTrue(again != password && again.isShowing());
        ((EditText) shadowOf(again).getView()).setText("newpass1");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Bob's server-side offline list receives the resent text, and the popup must stay in
        // front after the dialog closes.
        List<String[]> kept = host.server.account("13800000002").offline;
        host.await(10000, () -> kept.size() == 1);
        assertEquals("after password", kept.get(0)[1]);
        assertTrue(pop == host.front());
        // Bob signs in again to collect it, and his inbox then holds both texts in the order they
        // were sent.
        bob.logout();
        bob = host.peer("13800000002", "bob123", heard);
        host.await(5000, () -> inbox.size() == 2);
        assertEquals("[after captcha, after password]", inbox.toString());
    }
}
