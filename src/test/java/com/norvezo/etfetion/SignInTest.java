package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Host host = new Host();

    @Before
    public void start() throws Exception {
        host.serve();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void signInShowsGroupsAndBuddies() throws Exception {
        Activity main = host.signIn("13800000001", "alice123");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        host.await(5000, () -> Host.texts(host.front()).contains("我的好友"));
        // a tap on each group header opens it
        android.widget.ExpandableListView list = main.findViewById(R.id.main_activity_listView);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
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
        assertEquals(null, host.server.account("13800000001").online() ? "online" : null);
    }

    @Test
    public void wrongPasswordAndUnknownNumberAreToldApart() throws Exception {
        Activity screen = host.launch();
        Host.typeSignIn(screen, "13800000001", "wrong");
        host.await(10000, () -> "您输入的号码或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您输入的号码或密码错误！", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.login_account_input)).setText("13899999999");
        screen.findViewById(R.id.login_button).performClick();
        host.await(10000, () -> "无效的号码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("无效的号码", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof LoginActivity);
    }

    @Test
    public void captchaIsAskedAndAnswered() throws Exception {
        Host.typeSignIn(host.launch(), "13800000003", "carol123");
        host.await(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check_code_image) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ImageView picture = dialog.findViewById(R.id.check_code_image);
        assertTrue(picture.getDrawable() != null);
        // a wrong answer brings the dialog back with a new picture
        ((EditText) dialog.findViewById(R.id.check_code_input)).setText("0");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您输入的验证码有误，请重新输入", shadowOf(again).getTitle().toString());
        ((EditText) again.findViewById(R.id.check_code_input)).setText(host.server.lastCaptchaText());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity main = host.await(15000, () -> host.front() instanceof MainActivity);
        assertTrue(main instanceof MainActivity);
    }
}
