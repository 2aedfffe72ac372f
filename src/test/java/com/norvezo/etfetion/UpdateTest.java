/*
 * Checks the update flow from the about dialog. First the check reports the installed version as
 * the latest. Then g.setReportedUpdate makes it report 2.0, and the update dialog must show the
 * text with (br/) turned into a line break. Its positive button downloads the package and starts
 * an install view intent. The package comes from a local HttpServer reached through the
 * http.proxyPort system property. stop() clears the reported update and the site after each test,
 * because the update is static state in g and would otherwise leak into the next test.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class UpdateTest {
    @Rule
    public final Host host = new Host().serving();
    private HttpServer site;

    @After
    public void stop() {
        // Resets the static update so later tests see no update again.
        com.renyet.g.setReportedUpdate(null);
        if (site != null) {
            site.stop(0);
        }
    }

    private void checkForUpdate(Activity main) throws Exception {
        Screens.menu(main, "关于");
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("关于即时通讯1.0", String.valueOf(shadowOf(about).getTitle()));
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
    }

    @Test
    public void checkForUpdateThenDownloadAndInstall() throws Exception {
        // External storage is reported as mounted before the download is triggered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = host.signIn("13800000001", "alice123");
        checkForUpdate(main);
        host.await(10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("已是最新版本"));
        assertEquals("您安装的即时通讯已是最新版本！", ShadowToast.getTextOfLatestToast());

        // the download site, reached through the proxy setting as the phone reaches it
        byte[] apk = "not really a package".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // proxy setting.
        site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/etfetion-2.0.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        site.start();
        // Only the proxy port is replaced, so the proxy host already in effect must be loopback
        // for the download to reach this site.
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        com.renyet.g.setReportedUpdate(new com.renyet.i("2.0", "更快(br/)更稳", "http://update.example/etfetion-2.0.apk"));
        checkForUpdate(main);
        host.await(10000, () -> "有新版本:2.0".equals(String.valueOf(shadowOf(
                (AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.find(update.getWindow().getDecorView(), "更快\n更稳") != null);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download ends in a started activity, so the wait is for the first entry in
        // host.others.
        host.await(10000, () -> !host.others.isEmpty());
        Intent install = host.others.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file named by the intent's data must hold exactly the bytes the site served, so the
        // whole body was saved unchanged.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
