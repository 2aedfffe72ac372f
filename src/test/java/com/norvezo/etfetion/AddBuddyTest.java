/*
 * Robolectric test of AddBuddyActivity, signed in as Bob against the Host's server. Number checks
 * and server answers are read back as toasts. Numbers can also be taken from a contacts provider
 * that ContactPickerTest supplies.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class AddBuddyTest {
    @Rule
    public final Host host = new Host().serving();

    private void add(Activity screen, String number, String toast) throws Exception {
        // A null number leaves the field as it is, so a number filled in by the picker is
        // submitted unchanged.
        if (number != null) {
            ((EditText) screen.findViewById(R.id.addbuddy_phone)).setText(number);
        }
        screen.findViewById(R.id.addbuddy_input).performClick();
        host.awaitToast(toast);
    }

    private String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private ContactListActivity pick(Activity add, String name) throws Exception {
        add.findViewById(R.id.addbuddy_addfromcontact).performClick();
        // The screen that host.run() returns after the click must be the contact picker, shown
        // with cl_top2 hidden.
        ContactListActivity picker = (ContactListActivity) host.run();
        assertEquals(View.GONE, picker.findViewById(R.id.cl_top2).getVisibility());
        ContactPickerTest.tap(picker, name);
        return picker;
    }

    @Test
    public void addByNumberOrPhoneContactTellsSentAlreadyBuddyAndNotUser() throws Exception {
        Robolectric.setupContentProvider(ContactPickerTest.Phones.class, "contacts");
        Activity main = host.signIn("13800000002", "bob123", "Alice");
        Screens.menu(main, "添加好友");
        Activity add = host.run();
        assertTrue(String.valueOf(add), add instanceof AddBuddyActivity);
        assertEquals("Bob", text(add, R.id.addbuddy_displayname));

        // Three rejections in turn, each with its own toast: an empty number, a number that is
        // already a buddy, and a number with no account on the server.
        add(add, "", "好友手机号或飞信号不能为空");
        add(add, "13800000001", "对方已是您飞信好友，无需添加");
        add(add, "13900000000", "对方没有开通飞信服务，无法添加");

        // a contact with one number returns at once, one with two asks which
        pick(add, "李四");
        // host.run() lets the picker's result reach the add screen before its fields are read; a
        // contact with one number fills both phone and nickname.
        host.run();
        assertEquals("13912345678", text(add, R.id.addbuddy_phone));
        assertEquals("李四", text(add, R.id.addbuddy_nickname));
        pick(add, "张三");
        // The contact with two numbers raises a choice dialog, and item 0 picks its first number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.run();
        assertEquals("13800000003", text(add, R.id.addbuddy_phone));
        add(add, null, "添加好友请求已发出，请等待好友同意");
        assertTrue(add.isFinishing());
        // The server records the request on the target account as sender number, sender display
        // name and the nickname that was entered.
        String[] asked = host.server.account("13800000003").applications.get(0);
        assertEquals("13800000002", asked[0]);
        assertEquals("Bob", asked[1]);
        assertEquals("张三", asked[2]);
    }
}
