package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    private Activity signIn(String number, String password) throws Exception {
        Activity login = host.launch();
        ((EditText) login.findViewById(R.id.login_account_input)).setText(number);
        ((EditText) login.findViewById(R.id.login_password_input)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return host.await(15000, () -> host.front() instanceof MainActivity);
    }

    @Test
    public void signInShowsGroupsAndBuddies() throws Exception {
        Activity main = signIn("13800000001", "alice123");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        main = host.await(5000, () -> Host.texts(host.front()).contains("Bob"));
        System.out.println(Host.texts(main));
        assertTrue(Host.texts(main).contains("Bob"));
    }
}
