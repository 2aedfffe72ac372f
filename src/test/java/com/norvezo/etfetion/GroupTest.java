/*
 * Drives the group menu of the main buddy list from start to end against the ImServer. A signed-in
 * user creates a group, asks for a buddy into it, renames it, moves it in the sort order and
 * deletes it, then clears the recent contacts. Each step acts through the screen and polls with
 * host.await until the list shows the change. It then reads the server's own record of the
 * account's groups, so screen and server must agree. The steps rely on their order: the group made
 * first is the one later renamed, sorted and deleted.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.norvezo.stub.ImServer;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class GroupTest {
    @Rule
    public final Host host = new Host().serving();

    @Test
    public void createAddIntoRenameSortDeleteAndClearRecent() throws Exception {
        // The server-side record of the account that signs in below; its groups map, keyed by
        // group id, is checked after each step.
        ImServer.Account bob = host.server.account("13800000002");
        MainActivity main = host.signIn("13800000002", "bob123", "Alice");
        ExpandableListView list = main.findViewById(R.id.main_activity_listView);

        Screens.contextMenu(list, "我的好友", "新建分组");
        dialogText().setText("家人");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server gives the new group the id "2", and the later steps look the group up by that
        // id.
        host.await(10000, () -> Buddies.groups(main).contains("家人"));
        assertEquals("家人", bob.groups.get("2"));

        // a buddy asked for from the group's menu goes into that group
        Screens.contextMenu(list, "家人", "添加好友");
        // run starts the add-buddy screen that the menu asked for and returns it as the screen in
        // front.
        Activity add = host.run();
        assertEquals("家人", ((Spinner) add.findViewById(R.id.addbuddy_group)).getSelectedItem());
        ((EditText) add.findViewById(R.id.addbuddy_phone)).setText("13800000003");
        add.findViewById(R.id.addbuddy_input).performClick();
        // Sending the request finishes the add screen, and Host brings the main screen back to the
        // front.
        host.await(10000, () -> host.front() == main);
        // Element 3 of the first application the other account received holds the id of the group
        // chosen in the spinner.
        assertEquals("2", host.server.account("13800000003").applications.get(0)[3]);

        Screens.contextMenu(list, "家人", "重命名分组");
        dialogText().setText("亲人");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(10000, () -> Buddies.groups(main).contains("亲人"));
        assertEquals("亲人", bob.groups.get("2"));

        // a new group comes first; drag it to the end of the order
        assertTrue(Buddies.groups(main).indexOf("亲人") < Buddies.groups(main).indexOf("我的好友"));
        Screens.contextMenu(list, "亲人", "分组排序");
        CordSortActivity sort = (CordSortActivity) host.run();
        ListView rows = (ListView) sort.findViewById(R.id.cord_sort_items);
        // Moves row 0 to position 1; since the new group was listed first, it now comes after
        // "我的好友".
        Buddies.drag(rows, 0, 1);
        sort.findViewById(R.id.cord_sort_ok).performClick();
        // This run finishes the sort screen and lets its toast appear before the toast text is
        // read.
        host.run();
        assertEquals("已成功设置分组排序", ShadowToast.getTextOfLatestToast());
        assertTrue(Buddies.groups(main).indexOf("亲人") > Buddies.groups(main).indexOf("我的好友"));

        Screens.contextMenu(list, "亲人", "删除分组");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await(10000, () -> !Buddies.groups(main).contains("亲人"));
        assertFalse(bob.groups.containsKey("2"));

        FetionUtils.markBuddyActive(main, host.server.account("13800000001").uri(), false);
        main.refreshList();
        // After the recent contacts are cleared, the assertion below expects only the two fixed
        // groups to be left.
        Screens.contextMenu(list, "最近联系人", "清空最近联系人");
        assertEquals(Arrays.asList("未分组好友", "我的好友"), Buddies.groups(main));
    }

    /**
     * Finds the first EditText in the view tree of the newest alert dialog, so a dialog with a
     * text field must be showing.
     */
    private static EditText dialogText() {
        return (EditText) Screens.find(ShadowAlertDialog.getLatestAlertDialog().getWindow()
                .getDecorView(), v -> v instanceof EditText);
    }
}
