/*
 * Drives one signed-in session through the first-run shortcut offer and then the about, rate and
 * feedback menu entries, checking what each one sends out of the app. The shortcut dialog is
 * picked out of all shown dialogs by its title prefix, and its positive button must send an
 * install broadcast and clear the status flag. The later entries start activities, which the test
 * reads from host.others at index 0 and then 1. So the share entry must be the first such start
 * and the rate entry the second.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class ShortcutShareTest {
    @Rule
    public final Host host = new Host().serving();

    @Test
    public void shortcutShareRateFeedback() throws Exception {
        Activity main = host.signIn("13800000001", "alice123");
        // first run: the desktop shortcut is offered once, on the signed-in main screen
        AlertDialog welcome = null;
        // The loop asserts that welcome is still null before each match, so a second dialog with
        // the same title prefix fails the test: the offer must be shown exactly once.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (String.valueOf(shadowOf((AlertDialog) d).getTitle()).startsWith("欢迎使用")) {
                assertEquals(null, welcome);
                welcome = (AlertDialog) d;
            }
        }
        // The dialog's context wraps the activity that showed it, so its base context proves the
        // offer came from the signed-in main screen.
        assertEquals(main, ((ContextWrapper) welcome.getContext()).getBaseContext());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // Only the newest broadcast is checked, so any broadcasts sent earlier in sign-in do not
        // matter.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("即时通讯", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(MainActivity.class.getName(), ((Intent) shortcut.getParcelableExtra(
                Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        // The default of true means a missing key fails too: the flag must have been written as
        // false.
        assertFalse(host.app.getSharedPreferences("status", 0).getBoolean("shortcut", true));

        Screens.menu(main, "关于");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.run();
        // The started intent carries the send intent inside EXTRA_INTENT, the way a chooser wraps
        // it, so the share text is read from the inner intent.
        Intent share = host.others.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("即时通讯"));

        Screens.menu(main, "软件评价");
        host.run();
        assertEquals("market://details?id=com.norvezo.etfetion", host.others.get(1).getDataString());

        // feedback opens nothing without the feedback SDK; there is nothing to recommend
        Screens.menu(main, "建议反馈");
        // host.run() handing back the same main activity shows that the feedback entry started no
        // other screen.
        assertEquals(main, host.run());
        main.findViewById(R.id.main_activity_btn_leftMenu).performClick();
        // The count of nine is fixed, so adding or removing any left-menu entry breaks this line.
        assertEquals(9, Screens.popup().getCount());
    }
}
