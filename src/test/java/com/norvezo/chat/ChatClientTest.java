/*
 * Robolectric tests of ChatClient against the ImServer that the Host rule serves, with
 * ShadowCrypto in place. Each test signs in a peer that records its callbacks in the shared Heard
 * events list. It then waits for a named event and checks the client's state.
 */
package com.norvezo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvezo.etfetion.Host;
import com.norvezo.etfetion.ShadowCrypto;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.stub.ImServer;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class ChatClientTest {
    @Rule
    public final Host host = new Host().serving();
    private final Host.Heard heard = new Host.Heard();
    private final List<String> events = heard.events;

    private void awaitEvent(String name) throws Exception {
        // The assert repeats the check after the wait, so a timeout fails with the recorded events
        // as its message.
        host.await(5000, () -> events.contains(name));
        assertTrue(events.toString(), events.contains(name));
    }

    @Test
    public void signInReadsAccountListAndDetailsFromThePushes() throws Exception {
        ImServer server = host.server;
        // Alice is placed in Bob's group "1" on the server before Bob signs in, so she should
        // arrive in his contacts with that group id.
        server.account("13800000002").buddyGroups.put(server.account("13800000001"), "1");
        ChatClient client = host.peer("13800000002", "bob123", heard);
        awaitEvent("onContactsLoaded");
        assertTrue("credential decrypted", client.credential != null && client.credential.length() > 0);
        assertEquals("我的好友", client.groups.get("1"));
        Buddy alice = (Buddy) client.contacts.get(Long.valueOf(
                server.account("13800000001").userId));
        assertEquals(server.account("13800000001").uri(), alice.getUri());
        assertEquals("Alice", alice.getTrueName());
        assertEquals("1", alice.getCordId());
        assertEquals("13800000001", alice.getNumber());
        // The account change must be reported before the contacts update.
        assertTrue(events.indexOf("onAccountChanged") < events.indexOf("onContactsUpdated"));
    }

    @Test
    public void lostConnectionFailsTheWaitingRequestAndReportsTheDrop() throws Exception {
        ChatClient client = host.peer("13800000002", "bob123", heard);
        host.server.dropAll();
        awaitEvent("onStatusChanged:DISCONNECTED");
        // Once the connection is down, sendMessage returns 0.
        assertEquals(0, client.sendMessage(host.server.account("13800000001").uri(), "hi"));
        // a session ended on purpose is not reported as a drop
        events.clear();
        // The events are cleared first, so only what this sign-in and logout report is checked
        // below.
        client.loginWithVerify(null, null, null);
        client.logout();
        assertTrue(events.toString(), !events.contains("onStatusChanged:DISCONNECTED"));
        assertTrue(client.authFailed);
    }
}
