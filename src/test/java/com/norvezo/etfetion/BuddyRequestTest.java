/*
 * Drives a buddy request from start to finish against the server held by the Host rule. A second
 * client, carol, sends a raw buddy-request frame, and the signed-in app raises notification 11,
 * which opens the request screen. The first answer goes out with the allow box cleared, and both
 * server accounts must then have no pending application and no buddy link. The second answer picks
 * a group and a local name, and the main list, a full resync, both server accounts and carol's
 * client must all agree. Set carol before calling ask or asked.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvezo.chat.ChatClient;
import com.norvezo.client.codec.Codec;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.protocol.message.ControlFrame;
import com.norvezo.stub.ImServer;

import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class BuddyRequestTest {
    /**
     * Every step shares this serving host, and heard collects what carol's client receives once it
     * is handed to host.peer.
     */
    @Rule
    public final Host host = new Host().serving();
    private final Host.Heard heard = new Host.Heard();
    /**
     * Stays null until the test signs carol in through host.peer, and ask dereferences it.
     */
    private ChatClient carol;

    /** Carol asks number to become a buddy, as the add-buddy screen's request does; the status. */
    private int ask(String number, String shownName) {
        // The postfix requestId++ gives this frame the builder's current id and then advances it,
        // so the next frame built here gets a fresh one.
        ControlFrame frame = carol.requestBuilder.buildRequest(11, carol.requestBuilder.requestId++, 1);
        frame.addAttribute(24, "65");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is written as nested tags: openers for nodes 0, 2, 3, 4 (outermost first), then
        // three string fields, then closers in reverse (4, 3, 2, 0). The two loops must stay
        // mirror images so that each closer matches its opener.
        for (int node : new int[] {0, 2, 3, 4}) {
            Codec.writeTagC0(body, node);
        }
        Codec.writeTagString(body, 0, "tel:" + number);
        Codec.writeTagString(body, 2, "1");
        Codec.writeTagString(body, 4, shownName);
        for (int node : new int[] {4, 3, 2, 0}) {
            Codec.writeTagE0(body, node);
        }
        frame.data = body.toByteArray();
        // Returns the status code of the server's reply, and asked expects 200.
        return carol.sendRequest(frame).code;
    }

    /** Carol asks; the notification opens the request screen. */
    private Activity asked(NotificationManager nm) throws Exception {
        // Clearing all notifications first means the await below cannot be met by notification 11
        // left over from the previous round, since asked runs twice.
        nm.cancelAll();
        assertEquals(200, ask("13800000002", "Carol C"));
        host.await(10000, () -> shadowOf(nm).getNotification(11) != null);
        // Sending the content intent starts the request screen, and host.run then yields the
        // activity that resulted.
        shadowOf(nm).getNotification(11).contentIntent.send();
        Activity request = host.run();
        assertTrue(String.valueOf(request), request instanceof BuddyRequestActivity);
        // The screen text must carry the shown name passed to ask ("Carol C") together with the
        // number 900003.
        assertTrue(Host.texts(request).toString().contains("Carol C请求添加好友\n飞信号：900003"));
        return request;
    }

    @Test
    public void requestIsRefusedThenAllowedAndBothListsUpdate() throws Exception {
        ImServer.Account c = host.server.account("13800000003");
        ImServer.Account b = host.server.account("13800000002");
        // With captcha off, carol's peer sign-in goes through without a prompt. Bob's group "2" is
        // added now so the second answer can pick it.
        c.captcha = false;
        b.groups.put("2", "家人");
        host.signIn("13800000002", "bob123", "Alice");
        carol = host.peer("13800000003", "carol123", heard);
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);

        Activity request = asked(nm);
        ((CheckBox) request.findViewById(R.id.buddy_request_allow)).setChecked(false);
        assertFalse(Host.texts(request).contains("我的好友"));
        request.findViewById(R.id.addbuddy_input).performClick();
        // The refusal counts as handled only once both accounts have no pending application and
        // the latest toast is 成功发送请求.
        host.await(10000, () -> c.applications.isEmpty() && b.applications.isEmpty()
                && "成功发送请求".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(b.applications.isEmpty());
        assertFalse(b.buddies.contains(c));

        // allowed with a local name in a group of Bob's choosing: his list shows both at once
        request = asked(nm);
        assertTrue(Host.texts(request).contains("家人"));
        Spinner groups = request.findViewById(R.id.addbuddy_group);
        // There is no break, so the last matching label wins. Only one 家人 entry is expected.
        for (int i = 0; i < groups.getCount(); i++) {
            if ("家人".equals(groups.getItemAtPosition(i))) {
                groups.setSelection(i);
            }
        }
        ((EditText) request.findViewById(R.id.addbuddy_nickname)).setText("老哈");
        request.findViewById(R.id.addbuddy_input).performClick();
        // Waits until the main screen is in front and group "2" lists the local name, then casts
        // await's result to MainActivity.
        MainActivity main = (MainActivity) host.await(10000, () -> host.front() instanceof MainActivity
                && Buddies.members((MainActivity) host.front(), "2").contains("老哈"));
        assertEquals("[老哈]", Buddies.members(main, "2"));
        // a full resync keeps the name: Alice's new nickname shows once it has been handled
        host.server.account("13800000001").nickname = "Alicia";
        Screens.menu(main, "刷新列表");
        host.await(10000, () -> Buddies.members(main, "1").contains("Alicia"));
        assertEquals("[老哈]", Buddies.members(main, "2"));
        assertTrue(ShadowToast.showedToast("Carol已成为您的新好友"));
        assertTrue(b.buddies.contains(c) && c.buddies.contains(b));
        // The server files carol under group "2" in Bob's list, the group picked on the screen.
        assertEquals("2", b.buddyGroups.get(c));
        host.await(10000, () -> heard.buddies.contains(buddy(b.userId)));
        assertTrue(heard.buddies.contains(buddy(b.userId)));
    }

    /**
     * Builds a Buddy with only the id set, so the test can look it up in heard.buddies.
     */
    private static Buddy buddy(long id) {
        Buddy buddy = new Buddy();
        buddy.setId(id);
        return buddy;
    }
}
