/*
 * Helpers for the UI tests that find and operate views the way a user would, by the text shown
 * rather than by id or position. Lookups go through find(), a depth-first search of the view tree
 * for a TextView containing the text. The list helpers first force a layout big enough that every
 * row exists as a child, then click through the list's own item-click path. Dialogs and popups are
 * reached as the latest one Robolectric recorded, so each helper must be called right after the
 * action that opens them.
 */
package com.norvezo.etfetion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps through the screens: menus, list rows, context menus, settings entries, views by text. */
final class Screens {
    private Screens() {
    }

    /** Opens the main screen's menu and picks the item with this label. */
    static void menu(Activity main, String label) {
        main.findViewById(R.id.main_activity_btn_leftMenu).performClick();
        // popup() must be read after the click, since it returns whichever popup window opened
        // last.
        tap(popup(), label);
    }

    /** The items of the popup menu shown last. */
    static AbsListView popup() {
        // The popup's content view is assumed to be the item list itself.
        return (AbsListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
    }

    /** Opens every group of list. */
    static void expand(ExpandableListView list) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
    }

    /** Lays list out (groups opened) tall enough to hold every row and returns its row showing text. */
    static View row(AbsListView list, String text) {
        // Collapsed groups have no child rows, so every group is opened before the layout.
        if (list instanceof ExpandableListView) {
            expand((ExpandableListView) list);
        }
        // A list creates child views only for rows that fit, so a fixed 480 by 8000 layout gives
        // room for every row; rows past 8000 pixels would still have no child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching is by substring, and the first row wins: "Bob" would also match a row
            // showing "Bobby".
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row of list that shows text. */
    static void tap(AbsListView list, String text) {
        View row = row(list, text);
        // A child's index is not always its adapter position (for example, group rows in an
        // expandable list), so the list is asked for the position.
        int i = list.getPositionForView(row);
        list.performItemClick(row, i, list.getItemIdAtPosition(i));
    }

    /** Long-presses the row of list that shows text and picks the context menu item label. */
    static void contextMenu(AbsListView list, String text, String label) {
        // The context menu is expected to be the latest dialog, where choose() picks the label.
        list.showContextMenuForChild(row(list, text));
        choose(label);
    }

    /** Picks the item with this label in the list dialog shown last. */
    static void choose(String label) {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), label);
    }

    /** Scrolls to the settings entry with this title and taps it. */
    static void setting(PreferenceActivity screen, String title) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Titles must match exactly, unlike the substring match of row(), and every list item
            // is taken to be a Preference.
            if (title.equals(String.valueOf(((android.preference.Preference) list
                    .getItemAtPosition(i)).getTitle()))) {
                // Selecting brings the entry into place; idling the main looper runs the pending
                // work before the click.
                list.setSelection(i);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no setting " + title);
    }

    /** Taps the view of the screen that shows text. */
    static void press(Activity screen, String text) {
        find(screen.getWindow().getDecorView(), text).performClick();
    }

    /** The view in view's tree that shows text, or null. */
    static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text));
    }

    /** The first view in view's tree (itself included) that passes test, or null. */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        // Pre-order search: a parent that passes is returned before its children, and for a view
        // that is not a group the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
