package com.norvezo.etfetion;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvezo.chat.ChatClient;
import com.norvezo.chat.ChatListener;
import com.norvezo.chat.LoginStatus;
import com.norvezo.etfetion.model.ServerConfig;
import com.norvezo.etfetion.model.User;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Steps the message tests share: sign-in through the screens, a second account, opening a chat. */
final class Talk {
    private Talk() {
    }

    /** Signs in through the login screen with messages kept in the app's own store. */
    static Activity signIn(Host host, String number, String password) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("pref_save_msg_way", "2").commit();
        host.signIn(number, password);
        return host.await(10000, () -> Host.texts(host.front()).contains("Bob"));
    }

    /** Another account signed in with the protocol client; what it receives lands in inbox. */
    static ChatClient peer(Host host, String number, String password, final List<String> inbox) {
        ServerConfig config = new ServerConfig();
        config.serverAddress = FetionUtils.loadConfig(host.app).serverAddress;
        ChatClient client = new ChatClient(host.app, new User(number, password), config, "", 400);
        client.listener = (ChatListener) Proxy.newProxyInstance(Talk.class.getClassLoader(),
                new Class<?>[] {ChatListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onNotify")) {
                        inbox.add((String) args[1]);
                    }
                    return null;
                });
        if (client.loginWithVerify(null, null, null).getStatus() != LoginStatus.ONLINE) {
            throw new AssertionError("peer sign-in failed");
        }
        return client;
    }

    static List<String> inbox() {
        return new CopyOnWriteArrayList<String>();
    }

    /** Taps the buddy named name in the main list. */
    static ChatActivity openChat(Host host, Activity main, String name) throws Exception {
        tap(host, (ListView) main.findViewById(R.id.main_activity_listView), name);
        return (ChatActivity) host.await(5000, () -> host.front() instanceof ChatActivity);
    }

    /** Taps the row of list that shows text; in the main list the groups are opened first. */
    static void tap(Host host, ListView list, String text) throws Exception {
        host.run();
        if (list instanceof ExpandableListView) {
            ExpandableListView groups = (ExpandableListView) list;
            for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
                groups.expandGroup(g);
            }
        }
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Lays the list out tall enough to hold every row and returns its row showing text. */
    static View row(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Long-presses the row of list that shows text and picks the context menu item label. */
    static void contextMenu(ListView list, String text, String label) {
        list.showContextMenuForChild(row(list, text));
        Screens.tap(((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getListView(), label);
    }

    /** The newest dialog shown with this title, or null. */
    static android.app.AlertDialog dialog(String title) {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof android.app.AlertDialog && title.equals(String.valueOf(
                    org.robolectric.Shadows.shadowOf((android.app.AlertDialog) shown.get(i)).getTitle()))) {
                return (android.app.AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The chat's message bodies as shown, oldest first. */
    static List<String> bubbles(ChatActivity chat) {
        List<String> out = new java.util.ArrayList<String>();
        for (int i = 0; i < chat.adapter.getCount(); i++) {
            View row = chat.adapter.getView(i, null, chat.listView);
            out.add(((TextView) row.findViewById(R.id.msg_body)).getText().toString());
        }
        return out;
    }
}
