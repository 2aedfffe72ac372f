package com.norvezo.etfetion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/** Steps the looks, settings and update tests share: the main menu, list rows, settings entries. */
final class Screens {
    private Screens() {
    }

    /** Opens the main screen's menu and picks the item with this label. */
    static void menu(Activity main, String label) {
        main.findViewById(R.id.main_activity_btn_leftMenu).performClick();
        AdapterView<?> grid = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        grid.performItemClick(null, row(grid, label), 0);
    }

    /** The position of the first row of list that shows text. */
    static int row(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row of list that shows text. */
    static void tap(AdapterView<?> list, String text) {
        int i = row(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
    }

    /** Scrolls to the settings entry with this title and taps it. */
    static void setting(PreferenceActivity screen, String title) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(((android.preference.Preference) list
                    .getItemAtPosition(i)).getTitle()))) {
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
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
