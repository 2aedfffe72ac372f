package com.norvezo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.ServerConfig;
import com.norvezo.etfetion.model.User;
import com.norvezo.stub.ImServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatClientTest {
    private final ImServer server;
    private final List<String> events = new ArrayList<String>();

    public ChatClientTest() throws Exception {
        server = new ImServer(new File("stubs/server/accounts.json"), 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private ChatClient client(String number, String password) {
        ServerConfig config = new ServerConfig();
        config.serverAddress = server.tcpAddress();
        ChatClient client = new ChatClient(RuntimeEnvironment.getApplication(),
                new User(number, password), config, "", 400);
        client.listener = (ChatListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {ChatListener.class},
                (proxy, method, args) -> {
                    synchronized (events) {
                        events.add(method.getName() + (args != null && args[0] instanceof LoginStatus
                                ? ":" + args[0] : ""));
                        events.notifyAll();
                    }
                    return null;
                });
        return client;
    }

    private void awaitEvent(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        synchronized (events) {
            while (!events.contains(name) && System.currentTimeMillis() < end) {
                events.wait(100);
            }
        }
        assertTrue(events.toString(), events.contains(name));
    }

    @Test
    public void signInReadsAccountListAndDetailsFromThePushes() throws Exception {
        server.account("13800000002").buddyGroups.put(server.account("13800000001"), "1");
        ChatClient client = client("13800000002", "bob123");
        assertEquals(LoginStatus.ONLINE, client.loginWithVerify(null, null, null).getStatus());
        awaitEvent("onContactsLoaded");
        assertTrue("credential decrypted", client.credential != null && client.credential.length() > 0);
        assertEquals("我的好友", client.groups.get("1"));
        Buddy alice = (Buddy) client.contacts.get(Long.valueOf(
                server.account("13800000001").userId));
        assertEquals(server.account("13800000001").uri(), alice.getUri());
        assertEquals("Alice", alice.getNicknameValue());
        assertEquals("1", alice.getAlias());
        assertEquals("13800000001", alice.getNumber());
        assertTrue(events.indexOf("onAccountChanged") < events.indexOf("onContactsUpdated"));
        client.logout();
    }

    @Test
    public void lostConnectionFailsTheWaitingRequestAndReportsTheDrop() throws Exception {
        ChatClient client = client("13800000002", "bob123");
        client.loginWithVerify(null, null, null);
        server.dropAll();
        awaitEvent("onStatusChanged:DISCONNECTED");
        assertEquals(0, client.saveHistory(server.account("13800000001").uri(), "hi"));
        // a session ended on purpose is not reported as a drop
        events.clear();
        client.loginWithVerify(null, null, null);
        client.logout();
        assertTrue(events.toString(), !events.contains("onStatusChanged:DISCONNECTED"));
        assertTrue(client.authFailed);
    }
}
