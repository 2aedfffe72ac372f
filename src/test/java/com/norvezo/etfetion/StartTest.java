/*
 * Runs without the ShadowCrypto shadow, so the certificate check behaves as in the app. With no
 * account, the launcher shows the login screen. Once a server is started, a sign-in is refused
 * with a toast: the login screen stays in front and the server never records the account as
 * online.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertFalse;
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

    @Test
    public void copyNotSignedByTheMakerIsRefused() throws Exception {
        host.serve();
        Host.typeSignIn(host.launch(), "13800000001", "alice123");
        host.awaitToast("请尝试到ET官网下载最新版或联系客服");
        assertTrue(host.front() instanceof LoginActivity);
        assertFalse(host.server.account("13800000001").online());
    }
}
