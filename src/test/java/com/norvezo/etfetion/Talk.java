/*
 * Static helpers the message tests share, all acting through a Host. They sign in with messages
 * kept by the app, find and answer dialogs by title, pick chat options, open a chat from the main
 * list and read its bubbles. Dialogs are matched by exact title and searched newest first, so a
 * title shown several times resolves to its latest showing. answer and openChat call host.run() so
 * that the app's reaction has happened before the caller looks.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Steps the message tests share: sign-in keeping messages, opening a chat, dialogs, bubbles. */
final class Talk {
    private Talk() {
    }

    /** Signs in through the login screen with messages kept in the app's own store. */
    static Activity signIn(Host host, String number, String password) throws Exception {
        // commit, not apply, writes synchronously, so the preference is stored before sign-in
        // starts.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("pref_save_msg_way", "2").commit();
        return host.signIn(number, password, "Bob");
    }

    /** Waits for a dialog with this title and returns the newest one. */
    static AlertDialog dialog(Host host, String title) throws Exception {
        host.await(10000, () -> dialog(title) != null);
        AlertDialog shown = dialog(title);
        // Fails with the title as its message if the wait ended without such a dialog.
        assertNotNull(title, shown);
        return shown;
    }

    /** Types text (unless null) into the dialog with this title, presses OK and lets the app act. */
    static void answer(Host host, String title, String text) throws Exception {
        AlertDialog dialog = dialog(title);
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
    }

    /** Opens the chat's options and picks the item with this label. */
    static void option(ChatActivity chat, String label) {
        chat.findViewById(R.id.chat_options).performClick();
        Screens.choose(label);
    }

    /** Taps the buddy named name in the main list. */
    static ChatActivity openChat(Host host, Activity main, String name) throws Exception {
        // Runs pending work first, so the list is filled before the tap looks for the name.
        host.run();
        Screens.tap(main.findViewById(R.id.main_activity_listView), name);
        // The cast holds because the wait only ends on a ChatActivity in front.
        return (ChatActivity) host.await(5000, () -> host.front() instanceof ChatActivity);
    }

    /** The newest dialog shown with this title, or null. */
    static AlertDialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the end so the newest matching dialog wins. String.valueOf turns a missing
        // title into a non-null string, so equals never sees null.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog
                    && title.equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getTitle()))) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The chat's message bodies as shown, oldest first. */
    static List<String> bubbles(ChatActivity chat) {
        List<String> out = new java.util.ArrayList<String>();
        for (int i = 0; i < chat.adapter.getCount(); i++) {
            // Each row is built through the adapter with no recycled view, so the result covers
            // every message whatever the ListView has laid out.
            View row = chat.adapter.getView(i, null, chat.listView);
            out.add(((TextView) row.findViewById(R.id.msg_body)).getText().toString());
        }
        return out;
    }
}
