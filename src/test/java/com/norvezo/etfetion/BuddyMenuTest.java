/*
 * Robolectric tests of the main buddy list's context menu, signed in as Alice. Each step opens a
 * menu item on a named row and answers the dialog or intent it raises. It then checks both what
 * MainActivity lists and what the Host's ImServer or the file system now holds.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.norvezo.etfetion.util.ImageFileUtils;
import com.norvezo.stub.ImServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class BuddyMenuTest {
    @Rule
    public final Host host = new Host().serving();

    @Test
    public void editRefreshRemoveFromRecentAndDelete() throws Exception {
        MainActivity main = host.signIn("13800000001", "alice123", "Carol");
        ImServer.Account alice = host.server.account("13800000001");
        ImServer.Account bob = host.server.account("13800000002");
        ImServer.Account carol = host.server.account("13800000003");
        ExpandableListView list = main.findViewById(R.id.main_activity_listView);

        // a new name and group for Bob
        Screens.contextMenu(list, "Bob", "查看修改好友信息");
        // The edit dialog takes a new local name and the "同事" entry from the group spinner; the
        // server must then store the name and group "2" as Alice's view of Bob.
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.dialog_buddy_edit_txt_input_name)).setText("Bobby");
        Spinner groups = (Spinner) edit.findViewById(R.id.dialog_buddy_edit_spn_group);
        groups.setSelection(((ArrayAdapter<String>) groups.getAdapter()).getPosition("同事"));
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the list shows the new name, then checks that the server took both changes.
        host.await(10000, () -> Host.texts(main).contains("Bobby"));
        assertEquals("Bobby", alice.localNames.get(bob));
        assertEquals("2", alice.buddyGroups.get(bob));
        assertEquals("[Bobby]", Buddies.members(main, "2"));

        // refresh fetches Bob's details again: his new portrait comes down
        bob.portrait = new byte[] {1, 2, 3};
        // Bob's portrait is set on the server before the neutral button is pressed, so the
        // refreshed details include it.
        Screens.contextMenu(list, "Bobby", "查看修改好友信息");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Waits until Bob's portrait file exists in the cache under his user id.
        host.await(10000, () -> ImageFileUtils.cacheFileExists(main, bob.userId, false));
        assertTrue(ImageFileUtils.cacheFileExists(main, bob.userId, false));
        assertEquals("[Bobby]", Buddies.members(main, "2")); // the edit outlives the refresh

        // a buddy talked with is in the recent group until removed from it
        FetionUtils.markBuddyActive(main, carol.uri(), false);
        // The list is rebuilt by hand after Carol is marked active; the menu item then removes the
        // recent group without a further refresh.
        main.refreshList();
        assertTrue(Buddies.groups(main).contains("最近联系人"));
        Screens.contextMenu(list, "Carol", "从最近联系人移除");
        assertFalse(Buddies.groups(main).contains("最近联系人"));

        Screens.contextMenu(list, "Carol", "删除好友");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until Carol's group shows no one, then checks that the server dropped her from
        // Alice's buddies.
        host.await(10000, () -> Buddies.members(main, "").equals("[]"));
        assertEquals("[]", Buddies.members(main, ""));
        assertFalse(alice.buddies.contains(carol));
    }

    @Test
    public void localPortraitFromGalleryAndCameraThenResetAndSmsAndDial() throws Exception {
        MainActivity main = host.signIn("13800000001", "alice123", "Carol");
        long bob = host.server.account("13800000002").userId;
        // Mounted storage gives MainActivity.getSdCardDir() a directory, and the temporary
        // portrait files live in .etfetion under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(MainActivity.getSdCardDir(), ".etfetion");
        byte[] picture = {9, 8, 7};
        ExpandableListView list = main.findViewById(R.id.main_activity_listView);

        Screens.contextMenu(list, "Bob", "修改本地头像");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = Buddies.started(main, Intent.ACTION_CHOOSER);
        // The chosen picture is written to portrait.tmp before RESULT_OK is delivered, and it must
        // end up as c_ followed by Bob's id in the files directory.
        Files.write(new File(dir, "portrait.tmp").toPath(), picture);
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        host.run();
        assertEquals("已成功更新好友头像", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(picture, Files.readAllBytes(new File(main.getFilesDir(), "c_" + bob).toPath()));

        // the camera's shot goes through the crop step
        Screens.contextMenu(list, "Bob", "修改本地头像");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 starts the camera, and its result starts a crop; whatever portraitcrop.tmp holds
        // when the crop result arrives becomes the local portrait.
        Intent camera = Buddies.started(main, "android.media.action.IMAGE_CAPTURE");
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = Buddies.started(main, "com.android.camera.action.CROP");
        byte[] shot = {5, 5};
        Files.write(new File(dir, "portraitcrop.tmp").toPath(), shot);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertArrayEquals(shot, Files.readAllBytes(new File(main.getFilesDir(), "c_" + bob).toPath()));
        // After the crop step, the portrait.tmp left by the gallery step no longer exists.
        assertFalse(new File(dir, "portrait.tmp").exists());

        Screens.contextMenu(list, "Bob", "修改本地头像");
        // Item 2 restores the default, which shows a toast and deletes the c_ file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        host.run();
        assertEquals("已将好友头像恢复为默认值", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(main.getFilesDir(), "c_" + bob).exists());

        Screens.contextMenu(list, "Bob", "发普通短信");
        // The SMS intent prefixes the number with +86, while the dial intent uses the bare number.
        assertEquals("smsto:+8613800000002", Buddies.started(main, Intent.ACTION_SENDTO).getDataString());
        Screens.contextMenu(list, "Bob", "拨打电话");
        assertEquals("tel:13800000002", Buddies.started(main, Intent.ACTION_DIAL).getDataString());
    }
}
