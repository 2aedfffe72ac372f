package com.norvezo.etfetion;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void launcherWithoutAccountShowsSignIn() throws Exception {
        Activity screen = host.launch();
        assertTrue(screen instanceof LoginActivity);
        assertTrue(Host.texts(screen).contains("请输入帐号和密码"));
    }
}
