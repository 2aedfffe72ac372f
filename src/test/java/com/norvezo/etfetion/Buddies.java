package com.norvezo.etfetion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvezo.chat.ChatClient;
import com.norvezo.chat.ChatListener;
import com.norvezo.chat.LoginStatus;
import com.norvezo.client.codec.Codec;
import com.norvezo.protocol.message.ControlFrame;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.KeyValue;
import com.norvezo.etfetion.model.ServerConfig;
import com.norvezo.etfetion.model.User;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Steps the buddy, group and profile tests share: context menus, a second account. */
final class Buddies {
    private Buddies() {
    }

    /** Long-presses the row of the main list that shows text and picks the menu item label. */
    static void contextMenu(Activity main, String text, String label) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.main_activity_listView);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), v -> v instanceof TextView
                    && text.equals(String.valueOf(((TextView) v).getText()))) != null) {
                list.showContextMenuForChild(list.getChildAt(i));
                AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
                for (int j = 0; j < menu.getListView().getCount(); j++) {
                    if (label.equals(String.valueOf(menu.getListView().getItemAtPosition(j)))) {
                        shadowOf(menu).clickOnItem(j);
                        return;
                    }
                }
                throw new AssertionError("no item " + label);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The names the main list shows in the group with this id. */
    static String members(MainActivity main, String groupId) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < main.groups.size(); i++) {
            if (((KeyValue) main.groups.get(i)).key.equals(groupId)) {
                for (Object buddy : (List) main.groupBuddies.get(i)) {
                    names.add(((Buddy) buddy).getBestName());
                }
            }
        }
        return names.toString();
    }

    /** The names of the groups the main list shows. */
    static List<String> groups(MainActivity main) {
        List<String> names = new ArrayList<String>();
        for (Object group : main.groups) {
            names.add(((KeyValue) group).value);
        }
        return names;
    }

    /** The newest screen the app started (or asked a result of) with this action. */
    static Intent started(Activity activity, String action) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    /** Drags row from of the sortable list onto row to, as a finger does. */
    static void drag(ListView list, int from, int to) {
        View row = list.getChildAt(from);
        int y = row.getTop() + row.getHeight() / 2;
        int toY = list.getChildAt(to).getTop() + row.getHeight() / 2 + 40;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** The first view under view (itself included) that passes test. */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Another account signed in with the protocol client; it records what it is told. */
    static final class Peer implements ChatListener {
        final List<Object> heard = new CopyOnWriteArrayList<Object>();
        final ChatClient client;

        Peer(Host host, String number, String password) {
            ServerConfig config = new ServerConfig();
            config.serverAddress = host.server.tcpAddress();
            client = new ChatClient(host.app, new User(number, password), config, "", 400);
            client.listener = this;
            if (client.loginWithVerify(null, null, null).getStatus() != LoginStatus.ONLINE) {
                throw new AssertionError("peer sign-in failed");
            }
        }

        /** Asks number to become a buddy, as the add-buddy screen's request does; the status. */
        int ask(String number, String shownName) {
            ControlFrame frame = client.requestBuilder.buildRequest(11,
                    client.requestBuilder.requestId++, 1);
            frame.addAttribute(24, "65");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int node : new int[] {0, 2, 3, 4}) {
                Codec.writeTagC0(body, node);
            }
            Codec.writeTagString(body, 0, "tel:" + number);
            Codec.writeTagString(body, 2, "1");
            Codec.writeTagString(body, 4, shownName);
            for (int node : new int[] {4, 3, 2, 0}) {
                Codec.writeTagE0(body, node);
            }
            frame.data = body.toByteArray();
            return client.sendRequest(frame).code;
        }

        public void onNotify(String fromUri, String body) { }
        public void onContactsLoaded(List buddies) { }
        public void onGroupsLoaded(List buddies) { }
        public void onUserIdChanged(long userId) { }
        public void onAccountChanged(User user) { }
        public void onStatusChanged(LoginStatus status) { }
        public void onMessage(String version) { }

        public void onContactsUpdated(boolean newly, Buddy... buddies) {
            heard.addAll(Arrays.asList(buddies));
        }

        public void onListReceived(List applications) {
            heard.addAll(applications);
        }
    }
}
