/*
 * Static helpers for Robolectric UI tests. They read MainActivity's parallel groups and
 * groupBuddies lists, pull started intents from an activity's shadow, and send a finger drag to a
 * ListView.
 */
package com.norvezo.etfetion;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps the buddy, group and profile tests share: the main list's groups, started screens, drags. */
final class Buddies {
    private Buddies() {
    }

    /** The names the main list shows in the group with this id. */
    static String members(MainActivity main, String groupId) {
        List<String> names = new ArrayList<String>();
        // groups and groupBuddies share indices. Every group whose key matches adds its members,
        // and the result is List.toString, such as "[Bobby]".
        for (int i = 0; i < main.groups.size(); i++) {
            if (((KeyValue) main.groups.get(i)).key.equals(groupId)) {
                names.addAll(names((List<?>) main.groupBuddies.get(i)));
            }
        }
        return names.toString();
    }

    /** The names of buddies as the list shows them. */
    static List<String> names(List<?> buddies) {
        List<String> out = new ArrayList<String>();
        for (Object b : buddies) {
            out.add(((Buddy) b).getBestName());
        }
        return out;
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
        // Each intent checked is taken off the shadow's queue, so non-matching intents ahead of
        // the match are gone for later calls.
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
        // The drop point is the middle of the target row, pushed 40 pixels down. With rows 100
        // tall and the target at top 200, toY is 200 + 50 + 40 = 290.
        int toY = list.getChildAt(to).getTop() + row.getHeight() / 2 + 40;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are sent 10 ms apart at x = 10, all sharing the same down time t.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }
}
