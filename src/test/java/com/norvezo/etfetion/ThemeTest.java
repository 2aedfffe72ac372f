/*
 * Exercises the theme screen: loading the server's list, previewing a theme, and applying it to
 * the main and chat screens. It also covers keeping and deleting a theme, refusing malformed theme
 * lists as a whole, the header row's context menu, and ending the screen's worker thread. Only the
 * first test starts the server; the others build ThemeActivity directly with Robolectric.
 * openThemes goes through the menu and the settings entry, taking the activity host.run() returns
 * after each step.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class ThemeTest {
    @Rule
    public final Host host = new Host();

    /**
     * The casts hold only if settings opens a PreferenceActivity and its theme entry opens
     * ThemeActivity.
     */
    private ThemeActivity openThemes(Activity main) throws Exception {
        Screens.menu(main, "设置");
        Screens.setting((PreferenceActivity) host.run(), "主题");
        return (ThemeActivity) host.run();
    }

    @Test
    public void loadPreviewApplyAndDeleteATheme() throws Exception {
        host.serve();
        Activity main = Talk.signIn(host, "13800000001", "alice123");
        ThemeActivity themes = openThemes(main);
        ListView list = (ListView) themes.findViewById(R.id.theme_list);
        // The two built-in themes are listed without the server; pressing the load-more row adds
        // the server's themes, so the wait is for a server theme's name.
        Screens.press(themes, "加载更多");
        host.await(10000, () -> Host.texts(themes).contains("森林主题"));
        assertTrue(Host.texts(themes).containsAll(java.util.Arrays.asList(
                "[默认]白色经典主题", "[预设]黑色超酷主题", "海蓝主题", "森林主题")));

        // preview: the theme's portrait picture (24x40) becomes the window background
        Object plain = themes.getWindow().getDecorView().getBackground();
        Screens.tap(list, "海蓝主题");
        host.await(10000, () -> themes.getWindow().getDecorView().getBackground() != plain);
        assertEquals(40, ((BitmapDrawable) themes.getWindow().getDecorView().getBackground())
                .getBitmap().getHeight());

        // Applying brings the main screen to front with a success toast. Both the main and chat
        // screens must then use the theme's yellow text and picture, which shows the applied theme
        // reaches screens opened afterwards.
        themes.findViewById(R.id.theme_apply_button).performClick();
        main = host.await(10000, () -> host.front() instanceof MainActivity);
        assertEquals("已成功应用主题", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.YELLOW, ((TextView) main.findViewById(R.id.main_activity_txt_nickname))
                .getCurrentTextColor());
        assertEquals(40, ((BitmapDrawable) main.getWindow().getDecorView().getBackground()).getBitmap()
                .getHeight());
        ChatActivity chat = Talk.openChat(host, main, "Bob");
        assertEquals(Color.YELLOW, ((TextView) chat.findViewById(R.id.chat_title)).getCurrentTextColor());
        chat.finish();

        // the applied theme is kept and can be deleted with its pictures
        ThemeActivity again = openThemes(host.run());
        ListView kept = (ListView) again.findViewById(R.id.theme_list);
        // Deletion goes through the theme row's context menu and then the confirm dialog's
        // positive button.
        Screens.contextMenu(kept, "海蓝主题", "删除主题");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertFalse(Host.texts(again).contains("海蓝主题"));
        // After the delete, the picture file and the saved entry must both be gone: the status
        // preference holds the saved list as JSON, here an empty array.
        assertFalse(new File(again.getFilesDir(), "t_p_sea").exists());
        assertEquals("[]", again.getSharedPreferences("status", 0).getString("themes", null));
    }

    @Test
    public void aThemeListWithOneBadEntryIsRefusedWhole() throws Exception {
        // A theme with every field set. Parsing its JSON with true must mark it local and not a
        // resource thumbnail, and toJson must give back the same text.
        ChatTheme theme = new ChatTheme("a/b", false, "A", "http://t.example/t.png", "red", "white",
                "black", 18, 20, 16, true, "cstyle1", "http://t.example/p.png", "http://t.example/l.png", 70, 60);
        ChatTheme kept = (ChatTheme) ChatTheme.parseThemes("[" + theme.toJson() + "]", true).get(0);
        assertTrue(kept.local && !kept.thumbIsResId);
        assertEquals(theme.toJson().toString(), kept.toJson().toString());
        org.json.JSONObject bad = theme.toJson();
        // With chatSize removed, the list with one good and one bad entry yields null, not the
        // good entry alone.
        bad.remove("chatSize");
        assertEquals(null, ChatTheme.parseThemes("[" + theme.toJson() + "," + bad + "]", false));
        // A non-numeric chatSize is refused the same way, as is text that is not JSON at all.
        bad.put("chatSize", "big");
        assertEquals(null, ChatTheme.parseThemes("[" + bad + "]", false));
        assertEquals(null, ChatTheme.parseThemes("<html>", false));

        // an unreadable stored list: only the built-in themes; deleting leaves it, saving replaces it
        host.app.getSharedPreferences("status", 0).edit().putString("themes", "{broken").commit();
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Two is the count of the built-in themes, so no entry was taken from the unreadable text.
        assertEquals(2, themes.themes.size());
        themes.saveTheme(theme, false);
        assertEquals("{broken", host.app.getSharedPreferences("status", 0).getString("themes", null));
        themes.saveTheme(theme, true);
        // The saved list now parses and holds exactly the one theme, so the unreadable text was
        // dropped and not merged.
        assertEquals(1, ChatTheme.parseThemes(host.app.getSharedPreferences("status", 0)
                .getString("themes", null), true).size());
    }

    @Test
    public void theHeaderRowHasNoTheme() throws Exception {
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // The load-more header row is picked for apply; the screen must answer with a toast
        // instead of applying anything.
        Screens.contextMenu((ListView) themes.findViewById(R.id.theme_list), "加载更多", "应用主题");
        host.run();
        assertEquals("请先选择一个主题", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheScreenEndsItsWorker() throws Exception {
        ActivityController<ThemeActivity> screen = Robolectric.buildActivity(ThemeActivity.class).setup();
        // The thread is taken from workerHandler's looper before destroy, so its end can be
        // observed afterwards.
        Thread worker = screen.get().workerHandler.getLooper().getThread();
        screen.pause().stop().destroy();
        // join waits at most five seconds. isAlive then fails the test if destroy left the thread
        // running.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
