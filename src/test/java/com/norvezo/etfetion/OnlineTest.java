/*
 * Covers the session that FetionService keeps after sign-in. It checks presence seen in both
 * directions, the manual offline and online toggle, heartbeats, and sign-in again after the server
 * drops connections or the network returns. It also checks logout after idle time, exit and start
 * on boot, the account dialog, and a prompt for a new password when the stored one is refused.
 * Checks read the server's record of whether the account is online, and private fields of the
 * service through reflection. pass moves the looper's fake clock forward while giving the network
 * threads real time.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.norvezo.chat.ChatClient;
import com.norvezo.chat.LoginStatus;
import com.norvezo.etfetion.model.Presence;
import com.norvezo.etfetion.service.FetionService;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class OnlineTest {
    @Rule
    public final Host host = new Host().serving();

    private boolean aliceOnline() {
        // Asks the server, not the app, whether the account holds a session.
        return host.server.account("13800000001").online();
    }

    private FetionService service() {
        // Null once Host has destroyed the service, as after an exit.
        return host.service(FetionService.class);
    }

    /** Lets fake time pass in steps, so timed messages and their replies come in order. */
    private void pass(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            // Runs only the tasks due within the next fake second.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // A condition that never holds makes await run the host for 100 ms of real time, so
            // server replies arrive before the next second; pass(12) is therefore 12 fake seconds
            // and at least 1.2 real ones.
            host.await(100, () -> false);
        }
    }

    @Test
    public void presenceIsShownAndSeenByBuddy() throws Exception {
        Activity main = host.signIn("13800000001", "alice123");
        Host.Heard bob = new Host.Heard();
        host.peer("13800000002", "bob123", bob);
        // Waits until the app's buddy map has an entry for the peer's URI before reading it as a
        // Presence.
        host.await(5000, () -> MainApplication.getInstance().buddyMap.containsKey(
                host.server.account("13800000002").uri()));
        Presence seen = (Presence) MainApplication.getInstance().buddyMap.get(
                host.server.account("13800000002").uri());
        assertEquals(400, seen.getStatus());
        // the status dialog: "online" is the first row
        main.findViewById(R.id.main_activity_layout_status).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks row 0 of the status list in the dialog that the status area opened.
        shadowOf(dialog).clickOnItem(0);
        String alice = host.server.account("13800000001").uri();
        // getOrDefault yields -1 until the peer has heard any status for the account.
        host.await(5000, () -> bob.presence.getOrDefault(alice, -1) == 400);
        assertEquals(Integer.valueOf(400), bob.presence.get(alice));
    }

    @Test
    public void offlineAndOnlineButton() throws Exception {
        Activity main = host.signIn("13800000001", "alice123");
        main.findViewById(R.id.main_activity_btn_rightStatus).performClick();
        host.await(5000, () -> !aliceOnline());
        assertFalse(aliceOnline());
        // Twelve fake seconds, more than the 11 after which a dropped session is seen back online
        // below.
        pass(12);
        assertFalse("no relogin after a logout on purpose", aliceOnline());
        main.findViewById(R.id.main_activity_btn_rightStatus).performClick();
        host.await(5000, this::aliceOnline);
        assertTrue(aliceOnline());
    }

    @Test
    public void heartbeatThenReloginAfterDropAndOnConnectivity() throws Exception {
        host.signIn("13800000001", "alice123");
        // 61 fake seconds give the session time to send a heartbeat and count at least one answer
        // in heartbeatAck.
        pass(61);
        // The session object is kept, so that the wait below checks this session's status and not
        // one made later.
        ChatClient session = sessionOf();
        assertTrue(session.heartbeatAck >= 1);
        host.server.dropAll();
        // Waits for both sides: the server no longer lists the account, and the client reports
        // DISCONNECTED.
        host.await(5000, () -> !aliceOnline() && session.status == LoginStatus.DISCONNECTED);
        pass(11);
        host.await(5000, this::aliceOnline);
        assertTrue(aliceOnline());
        // a dropped session comes back when the network does
        host.server.dropAll();
        // Reads the service's current session again instead of the one saved above.
        host.await(5000, () -> sessionOf().status == LoginStatus.DISCONNECTED);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only two fake seconds pass here, fewer than the 11 used after the first drop.
        pass(2);
        host.await(5000, this::aliceOnline);
        assertTrue(aliceOnline());
    }

    private ChatClient sessionOf() {
        return (ChatClient) org.robolectric.util.ReflectionHelpers.getField(service(), "session");
    }

    @Test
    public void idleSessionLogsOut() throws Exception {
        host.signIn("13800000001", "alice123");
        // six idle minutes since the last request the user made
        org.robolectric.util.ReflectionHelpers.setField(service(), "lastActivityTime",
                System.currentTimeMillis() - 6 * 60 * 1000);
        pass(61);
        assertFalse(aliceOnline());
        // The status is LOGOUT, not DISCONNECTED, so the session ended on purpose and was not
        // dropped.
        assertEquals(LoginStatus.LOGOUT, sessionOf().status);
    }

    @Test
    public void exitStopsTheServiceAndBootStartsIt() throws Exception {
        MainActivity main = (MainActivity) host.signIn("13800000001", "alice123");
        // Calls the screen's emoticon-selection handler directly with this item, which opens the
        // confirmation dialog answered below.
        main.onEmoticonSelected(new Emoticon(10, 0, "退出"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(5000, () -> !aliceOnline());
        assertFalse(aliceOnline());
        // Null means the app asked for the service to stop and Host destroyed it.
        assertEquals(null, service());
        // The preference is written before the boot broadcast, so the receiver sees it when it
        // decides to sign in.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("pref_choose_login", "2").commit();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.await(10000, this::aliceOnline);
        assertTrue(aliceOnline());
    }

    @Test
    public void accountDialogSwitchesAndClearsAccount() throws Exception {
        Activity main = host.signIn("13800000001", "alice123");
        main.findViewById(R.id.main_activity_img_portrait).performClick();
        // The neutral button goes back to the sign-in screen yet keeps the stored account, so
        // launching again reaches the main screen without typing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(host.run() instanceof LoginActivity);
        assertNotNull(FetionUtils.getAccount(host.app));
        host.launch();
        main = host.await(5000, () -> host.front() instanceof MainActivity);
        main.findViewById(R.id.main_activity_img_portrait).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run();
        // A second dialog follows the first, and only confirming both clears the stored account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity front = host.run();
        assertTrue(String.valueOf(front), front instanceof LoginActivity);
        assertEquals(null, FetionUtils.getAccount(host.app));
    }

    @Test
    public void refusedPasswordAsksForANewOne() throws Exception {
        host.signIn("13800000001", "alice123");
        // The server now refuses the stored password, so the sign-in attempted after the drop
        // fails and the app asks for a new one.
        host.server.setPassword("13800000001", "changed1");
        host.server.dropAll();
        pass(11);
        host.await(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "请输入飞信密码".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入飞信密码", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("changed1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(10000, this::aliceOnline);
        assertTrue(aliceOnline());
    }
}
