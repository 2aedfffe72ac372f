/*
 * Drives the preference screens and checks their effect on the main screen, answering the outside
 * picture apps (gallery, camera, crop) in place of real ones. answer() takes the intent sent out
 * last, writes a PNG of the asked size to its output URI and returns OK, so calls must follow the
 * order in which the intents were sent. Counters replaces FetionUtils' traffic counter reading
 * with a settable array, so the traffic summary can be checked against a baseline. The last test
 * shows that a background row added in code takes its label from its key.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvezo.etfetion.pref.PreferencesActivity;
import com.norvezo.etfetion.pref.PreferencesUIActivity;
import com.norvezo.etfetion.pref.SetBackgroundPreference;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class SettingsTest {
    @Rule
    public final Host host = new Host();

    /** Plays the picture app the screen asked: writes a picture where told and answers OK. */
    private void answer(Activity screen, int width, int height) throws Exception {
        // Removing the intent means a second call answers the one sent before it, or one sent
        // since.
        Intent asked = host.others.remove(host.others.size() - 1);
        // A chooser wraps the real request, so the output URI is read from the inner intent when
        // there is one.
        Intent inner = asked.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri output = (inner != null ? inner : asked).getParcelableExtra("output");
        FileOutputStream out = new FileOutputStream(output.getPath());
        // Only the picture's size is checked later; for example, the 48 by 80 portrait gives the
        // decor height of 80.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent());
        host.run();
    }

    @Test
    public void settingsScreensChangeTheLooks() throws Exception {
        host.serve();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = host.signIn("13800000001", "alice123");
        Screens.menu(main, "设置");
        PreferenceActivity settings = (PreferenceActivity) host.run();
        // Each sub-screen is opened, checked by its title text and closed, so the top-level
        // settings screen is in front again.
        for (String sub : new String[] {"登录设置", "收发设置", "发送提醒"}) {
            Screens.setting(settings, sub);
            PreferenceActivity screen = (PreferenceActivity) host.run();
            assertTrue(Host.texts(screen).contains(sub));
            screen.finish();
            host.run();
        }
        Screens.setting(settings, "界面设置");
        PreferenceActivity ui = (PreferenceActivity) host.run();

        Screens.setting(ui, "标题栏文字颜色");
        Screens.choose("红色");
        SeekBar seek = (SeekBar) Screens.row(ui.getListView(), "标题栏透明度").findViewById(R.id.prog_bar);
        // This shows up below as alpha 102, which is 40 percent of 255.
        seek.setProgress(40);
        // The app's listener is called directly for the end of a drag, as a user's release would
        // call it.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);

        // portrait background from the gallery, landscape from the camera and its crop step
        Screens.setting(ui, "竖屏背景图");
        Screens.choose("由图库选择");
        // Lets the picker's intent be sent before answer() takes it.
        host.run();
        answer(ui, 48, 80);
        assertEquals("您已成功设置背景图", ShadowToast.getTextOfLatestToast());
        Screens.setting(ui, "横屏背景图");
        Screens.choose("由相机拍摄");
        host.run();
        answer(ui, 80, 48);
        // The camera path sends two requests, the capture and then its crop step, and each is
        // answered with a landscape picture.
        answer(ui, 80, 48);
        // The landscape picture is kept in private files as bglandscape.
        assertTrue(new File(ui.getFilesDir(), "bglandscape").exists());

        ui.finish();
        settings.finish();
        host.run();
        // Closing both settings screens brings main back. The decor's height of 80 matches the 48
        // by 80 gallery picture, not the 80 by 48 landscape one.
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.main_activity_txt_nickname))
                .getCurrentTextColor());
        assertEquals(102, main.findViewById(R.id.main_activity_layout_top).getBackground().getAlpha());
        assertEquals(80, ((BitmapDrawable) main.getWindow().getDecorView().getBackground()).getBitmap().getHeight());

        // restore the default portrait background
        Screens.menu(main, "设置");
        Screens.setting((PreferenceActivity) host.run(), "界面设置");
        ui = (PreferenceActivity) host.run();
        Screens.setting(ui, "竖屏背景图");
        Screens.choose("还原默认值");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertEquals("背景已还原为默认值", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ui.getFilesDir(), "bgportrait").exists());
    }

    /** The phone's traffic counters for this app (the kernel files they come from are not here). */
    @Implements(FetionUtils.class)
    public static class Counters {
        /**
         * Shared by every use of the shadow; each test step sets it before the value is read.
         */
        static long[] now;

        @Implementation
        protected static long[] getTrafficStats() {
            // A copy is returned, so the caller cannot change the array the test set.
            return now.clone();
        }
    }

    private static String traffic(PreferenceActivity settings, int button) {
        Screens.setting(settings, "流量统计");
        // With button 0 only the entry is tapped. Otherwise that button of the dialog it opens is
        // pressed, and the looper is idled before the summary is read.
        if (button != 0) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The summary puts each figure on its own CRLF-separated line; joining them with "; "
        // gives one comparable string.
        return settings.findPreference("pref_traffic").getSummary().toString().replace("\r\n", "; ");
    }

    @Test
    @Config(shadows = Counters.class, instrumentedPackages = "com.norvezo.etfetion.FetionUtils")
    public void trafficCountsFromTheBaseline() throws Exception {
        // Index 0 is received and index 1 is sent: 5120 bytes is 5.00 KB and 2048 is 2.00 KB, 7.00
        // KB in all.
        Counters.now = new long[] {5120, 2048};
        PreferenceActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertEquals("全部数据: 7.00 KB; 接收数据: 5.00 KB; 发送数据: 2.00 KB", traffic(settings, 0));
        // The positive button takes the current counters as the new baseline.
        traffic(settings, DialogInterface.BUTTON_POSITIVE);
        Counters.now = new long[] {6144, 4096};
        // Against the 5120/2048 baseline: 6144 - 5120 = 1024 is 1.00 KB received, 4096 - 2048 =
        // 2048 is 2.00 KB sent, 3.00 KB in all.
        assertEquals("全部数据: 3.00 KB; 接收数据: 1.00 KB; 发送数据: 2.00 KB", traffic(settings, 0));
        assertEquals("全部数据: 10.00 KB; 接收数据: 6.00 KB; 发送数据: 4.00 KB",
                traffic(settings, DialogInterface.BUTTON_NEUTRAL));
        // Negative counters mean no data; the entry then shows a notice and is disabled.
        Counters.now = new long[] {-1, -1};
        assertEquals("您的设备不支持流量统计或暂无数据", traffic(settings, 0));
        assertFalse(settings.findPreference("pref_traffic").isEnabled());
    }

    @Test
    public void aBackgroundRowMadeInCodeTakesItsKey() throws Exception {
        PreferenceActivity ui = Robolectric.buildActivity(PreferencesUIActivity.class).setup().get();
        SetBackgroundPreference row = new SetBackgroundPreference(ui);
        // The key alone tells the row which background it sets, and the label must follow it to
        // the landscape text.
        row.setKey("pref_bglandscape");
        ui.getPreferenceScreen().addPreference(row);
        TextView label = (TextView) row.getView(null, ui.getListView()).findViewById(R.id.loseimage);
        assertEquals("设置横屏背景图", label.getText().toString());
    }
}
