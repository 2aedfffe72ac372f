/*
 * Checks receiving when the receive way is set to notify. With the preference stored before
 * sign-in, a message from Bob raises a notification and an unread badge while the main list stays
 * in front. The notification leads to the chat, and a message that arrives while that chat is open
 * appears in it directly. unread() reads the count straight from the main screen's grouped buddy
 * lists.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.norvezo.chat.ChatClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class ReceiveTest {
    @Rule
    public final Host host = new Host().serving();

    /** The unread count the main list shows for the buddy named name. */
    static int unread(MainActivity main, String name) {
        // groupBuddies is walked as a list of lists of Buddy. The first buddy whose best name
        // matches wins, and -1 means no such buddy.
        for (Object group : main.groupBuddies) {
            for (Object o : (java.util.List) group) {
                com.norvezo.etfetion.model.Buddy b = (com.norvezo.etfetion.model.Buddy) o;
                if (name.equals(b.getBestName())) {
                    return b.getUnreadCount();
                }
            }
        }
        return -1;
    }

    @Test
    public void messageRaisesNotificationAndBadgeThenShowsLiveInChat() throws Exception {
        // commit() writes synchronously, so the value is stored before sign-in.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("pref_receive_sms_way", "notify").commit();
        Talk.signIn(host, "13800000001", "alice123");
        ChatClient bob = host.peer("13800000002", "bob123", new Host.Heard());
        String alice = host.server.account("13800000001").uri();
        NotificationManager nm = (NotificationManager) host.app
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Bob's send must return 200 before the app side is checked.
        assertEquals(200, bob.sendMessage(alice, "are you there"));
        // The notification is looked up under id 0.
        host.await(10000, () -> shadowOf(nm).getNotification(0) != null);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("收到Bob的飞信消息", n.tickerText.toString());
        MainActivity list = (MainActivity) host.front();
        assertEquals(1, unread(list, "Bob"));

        // the notification opens the chat, which shows the message and clears the count
        n.contentIntent.send();
        ChatActivity chat = (ChatActivity) host.run();
        assertTrue(Talk.bubbles(chat).get(0).startsWith("are you there\n"));
        // Opening the chat zeroes the stored unread count, looked up by Bob's URI.
        assertEquals(0, FetionUtils.findBuddyByUri(host.app,
                host.server.account("13800000002").uri()).getUnreadCount());

        // in the open chat a message shows at once
        assertEquals(200, bob.sendMessage(alice, "live now"));
        // Nothing is reopened: the second message must reach the chat already open, as its second
        // bubble.
        host.await(10000, () -> Talk.bubbles(chat).size() == 2);
        assertTrue(Talk.bubbles(chat).get(1).startsWith("live now\n"));
    }
}
