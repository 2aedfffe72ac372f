/*
 * Checks the phone-contact picker against a fake contacts provider registered before each test.
 * The multi-select test walks through counting picks, choosing among several numbers, the letter
 * index bar and its bubble, initials search, the result string and clear. The other two check the
 * sort order of Contact and how a result string handed in is matched back to contacts. The result
 * extra "scs" holds "name<number>," entries.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvezo.etfetion.contact.Contact;
import com.norvezo.etfetion.contact.IndexView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {
    /** The phone's contacts, as the contacts provider answers for its phones. */
    public static final class Phones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Each row has five values, and MatrixCursor rejects a row of the wrong length, so the
            // picker's projection must name exactly five columns.
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] {1, "张三", "13800000003", 2, 1});
            c.addRow(new Object[] {1, "张三", "010-1234", 1, 0});
            c.addRow(new Object[] {2, "Alice Wang", "13800000001", 2, 1});
            c.addRow(new Object[] {3, "李四", "+8613912345678", 2, 1});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String where, String[] args) { return 0; }
    }

    @Before
    public void phones() {
        // Registered under the "contacts" authority before each test, so every picker built
        // afterwards reads these rows.
        Robolectric.setupContentProvider(Phones.class, "contacts");
    }

    static void tap(ContactListActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.cl_contacts);
        Screens.tap(list, name);
        // Idling the main looper runs whatever the tap posted before the next assertion reads the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void multiSelectWithSearchIndexBarAndClear() throws Exception {
        ContactListActivity picker = Robolectric.buildActivity(ContactListActivity.class,
                new Intent()).setup().get();
        TextView count = (TextView) picker.findViewById(R.id.cl_count);
        // Ids 1, 2 and 3 give three contacts from four rows, so the count starts at 0/3.
        assertEquals("0/3", count.getText().toString());

        tap(picker, "Alice Wang");
        tap(picker, "张三");
        // 张三 has two numbers, so the tap opens a choice dialog. Item 1 is 010-1234, which the
        // result string below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("2/3", count.getText().toString());

        // the index bar jumps to a letter and shows it in a bubble for a moment
        ShadowLooper.idleMainLooper();
        View bar = picker.findViewById(R.id.cl_index_bar);
        IndexView z = (IndexView) bar.findViewWithTag("Z");
        View touch = bar.findViewById(R.id.index_touch_layout);
        long t = SystemClock.uptimeMillis();
        // A touch down at the Z marker's centre y jumps to Z and shows the letter bubble. After
        // touch up and 300 ms of looper time the bubble is gone.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, z.getCenterY(), 0));
        View bubble = picker.findViewById(R.id.cl_popup_box);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("Z", ((TextView) picker.findViewById(R.id.cl_popup_letter)).getText().toString());
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, z.getCenterY(), 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, bubble.getVisibility());

        // initials find 李四; a pick in the results counts there
        ((EditText) picker.findViewById(R.id.cl_search)).setText("ls");
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) picker.findViewById(R.id.cl_contacts)).getCount());
        tap(picker, "李四");
        ((EditText) picker.findViewById(R.id.cl_search)).setText("");
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.cl_done).performClick();
        // Entries come in the list's order and each ends with a comma. 李四, picked while the search
        // filter was on, is still counted after the filter is cleared.
        assertEquals("Alice Wang<13800000001>,李四<+8613912345678>,张三<010-1234>,",
                shadowOf(picker).getResultIntent().getStringExtra("scs"));
        picker.findViewById(R.id.cl_clear).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0/3", count.getText().toString());
    }

    @Test
    public void contactsSortByTheirKeysThenThoseWithout() {
        List<Contact> contacts = new ArrayList<Contact>();
        for (String key : new String[] {null, "B", "Ab", null}) {
            // String.valueOf(null) gives "null", so the keyless contacts show that as their
            // display name.
            contacts.add(new Contact(0, String.valueOf(key), 2, "1", null, key));
        }
        Collections.sort(contacts);
        StringBuilder order = new StringBuilder();
        for (Contact c : contacts) {
            order.append(c.getDisplayName()).append(' ');
        }
        // Keyed contacts sort by key (Ab before B) and keyless ones come last.
        assertEquals("Ab B null null ", order.toString());
    }

    @Test
    public void pickerResultStringRoundTrips() {
        // numbers handed in come back checked; a number with +86 finds the contact without it;
        // an unknown number stays as it is
        Intent in = new Intent().putExtra("scs", "x<+8613800000001>；10086,李四<+8613912345678>");
        ContactListActivity picker = Robolectric.buildActivity(ContactListActivity.class, in)
                .setup().get();
        picker.findViewById(R.id.cl_done).performClick();
        assertEquals("Alice Wang<13800000001>,李四<+8613912345678>,10086,",
                shadowOf(picker).getResultIntent().getStringExtra("scs"));
    }
}

