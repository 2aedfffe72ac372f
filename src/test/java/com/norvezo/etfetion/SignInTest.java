/*
 * Signs accounts in against the local server through the login screen and checks the outcomes.
 * These are the main screen's groups and buddies, the refusal of empty fields, distinct toasts for
 * a wrong password and an unknown number, and the captcha round trip. Each test gets a fresh Host
 * that is already serving. Every captcha step replaces the dialog, so the captcha helper waits for
 * a dialog object other than the one passed in, and each step feeds the previous dialog back in.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvezo.chat.ChatClient;
import com.norvezo.etfetion.service.FetionService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class SignInTest {
    @Rule
    public final Host host = new Host().serving();

    @Test
    public void signInShowsGroupsAndBuddies() throws Exception {
        Activity main = host.signIn("13800000001", "alice123");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // The group headers are only tapped once the default group's label is on screen, so the
        // expand acts on a filled list.
        host.await(5000, () -> Host.texts(host.front()).contains("我的好友"));
        // a tap on each group header opens it
        Screens.expand(main.findViewById(R.id.main_activity_listView));
        // The front activity is taken again after the expand, so the texts are read from the
        // screen as it is now.
        main = host.run();
        assertTrue(Host.texts(main).toString(), Host.texts(main).containsAll(java.util.Arrays.asList(
                "Alice", "Hello from Alice", "我的好友", "同事", "Bob", "Carol")));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        Activity screen = host.launch();
        Host.typeSignIn(screen, "13800000001", "");
        assertTrue(host.run() instanceof LoginActivity);
        assertEquals("您的输入不完整！", ShadowToast.getTextOfLatestToast());
        // The ternary turns the online flag into a comparable value: null means the refused
        // sign-in never reached the server as a signed-in session.
        assertEquals(null, host.server.account("13800000001").online() ? "online" : null);
    }

    @Test
    public void wrongPasswordAndUnknownNumberAreToldApart() throws Exception {
        Activity screen = host.launch();
        Host.typeSignIn(screen, "13800000001", "wrong");
        // The same login screen is reused for the second try. Only the number field is changed
        // before pressing the button again, so the second toast must be the unknown-number one and
        // not a repeat of the first.
        host.awaitToast("您输入的号码或密码错误！");
        ((EditText) screen.findViewById(R.id.login_account_input)).setText("13899999999");
        screen.findViewById(R.id.login_button).performClick();
        host.awaitToast("无效的号码");
        assertTrue(host.front() instanceof LoginActivity);
    }

    @Test
    public void captchaIsAskedAndAnswered() throws Exception {
        Activity login = host.launch();
        Host.typeSignIn(login, "13800000003", "carol123");
        AlertDialog dialog = captcha(null);
        // A non-null drawable shows that the picture sent with the captcha was decoded and put
        // into the dialog.
        ImageView picture = dialog.findViewById(R.id.check_code_image);
        assertTrue(picture.getDrawable() != null);
        // cancel closes the session and nothing signs in on its own
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run();
        // The service's private session field is read by reflection. After cancel, both its closed
        // and authFailed flags must be set.
        ChatClient session = ReflectionHelpers.getField(host.service(FetionService.class), "session");
        assertTrue(session.closed && session.authFailed);
        // asked again, "another picture" brings a fresh one
        login.findViewById(R.id.login_button).performClick();
        dialog = captcha(dialog);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        dialog = captcha(dialog);
        // The title checked here is the first-ask one; after a wrong answer the title changes, as
        // checked below.
        assertEquals("为保障您的帐号安全，请输入验证码", shadowOf(dialog).getTitle().toString());
        // a wrong answer brings the dialog back with a new picture
        ((EditText) dialog.findViewById(R.id.check_code_input)).setText("0");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog again = captcha(dialog);
        assertEquals("您输入的验证码有误，请重新输入", shadowOf(again).getTitle().toString());
        ((EditText) again.findViewById(R.id.check_code_input)).setText(host.server.lastCaptchaText());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A longer wait than the others covers the full sign-in after the captcha is accepted.
        Activity main = host.await(15000, () -> host.front() instanceof MainActivity);
        assertTrue(main instanceof MainActivity);
    }

    /** The captcha dialog that follows previous. */
    private AlertDialog captcha(AlertDialog previous) throws Exception {
        // Polls for the latest alert dialog that is a different object from previous and holds the
        // captcha image. A null previous accepts the first captcha dialog.
        host.await(10000, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && d.findViewById(R.id.check_code_image) != null;
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The condition is checked again outside the wait, so the test fails here if the wait
        // ended without it.
        assertTrue(d != previous && d.findViewById(R.id.check_code_image) != null);
        return d;
    }
}
