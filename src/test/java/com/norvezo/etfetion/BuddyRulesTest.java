/*
 * Checks two rules that need no server: pinyin initials with the buddy search built on them, and
 * that cancelling the group sort screen leaves the stored group order as it was. The first test
 * fills MainApplication's shared buddies list and clears it at the end, so later tests in the same
 * process don't see these entries.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.KeyValue;
import com.norvezo.etfetion.util.PinyinHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class BuddyRulesTest {

    @Test
    public void pinyinInitialsAndTheirMatching() {
        // the first and last characters of the table, a letter shared by no character (I), others
        assertEquals("AZZSLS", PinyinHelper.toInitials("啊座张三李四"));
        // Latin letters come back upper-cased and digits are kept. Null gives an empty string, and
        // a character the table has no letter for (亍) is returned unchanged.
        assertEquals("BOB1", PinyinHelper.toInitials("Bob1"));
        assertEquals("", PinyinHelper.toInitials(null));
        assertEquals("J", PinyinHelper.toInitials("击"));
        assertEquals("亍", PinyinHelper.toInitials("亍"));

        List<Buddy> buddies = MainApplication.getInstance().buddies;
        buddies.clear();
        for (String name : new String[] {"张三", "李四", "Bob"}) {
            Buddy b = new Buddy();
            b.setLocalName(name);
            buddies.add(b);
        }
        // "s" matches both 张三 (ZS) and 李四 (LS), not only names whose initials start with S, while
        // Bob (BOB) is left out. " bo " is trimmed and its case folded, so it matches BOB.
        assertEquals(Arrays.asList("张三", "李四"), Buddies.names(FetionUtils.matchBuddiesByPinyin("s")));
        assertEquals(Arrays.asList("Bob"), Buddies.names(FetionUtils.matchBuddiesByPinyin(" bo ")));
        for (int i = 0; i < 20; i++) {
            Buddy b = new Buddy();
            b.setLocalName("张" + i);
            buddies.add(b);
        }
        // Adding 20 more names starting with 张 makes 21 names with a Z initial. Only 11 come back,
        // so the search caps its result at 11.
        assertEquals(11, FetionUtils.matchBuddiesByPinyin("z").size());
        buddies.clear();
    }

    @Test
    public void groupOrderIsKeptOnCancel() {
        FetionUtils utils = new FetionUtils(RuntimeEnvironment.getApplication());
        utils.addCord("1", "A");
        utils.addCord("2", "B");
        utils.addCord("3", "C");
        Intent intent = new Intent()
                .putStringArrayListExtra("ids", new ArrayList<String>(Arrays.asList("1", "2", "3")))
                .putStringArrayListExtra("names", new ArrayList<String>(Arrays.asList("A", "B", "C")));
        CordSortActivity sort = Robolectric.buildActivity(CordSortActivity.class, intent).setup().get();
        // Dragging row 0 to position 2 moves A to the end of entries, which proves the drag took
        // effect before cancel is pressed.
        Buddies.drag((ListView) sort.findViewById(R.id.cord_sort_items), 0, 2);
        assertEquals("A", ((KeyValue) sort.entries.get(2)).value);
        sort.findViewById(R.id.cord_sort_cancel).performClick();
        List<String> keys = new ArrayList<String>();
        for (Object kv : FetionUtils.loadCords(RuntimeEnvironment.getApplication(), false)) {
            keys.add(((KeyValue) kv).key);
        }
        // After cancel the stored keys are still 1, 2, 3 in their first order. loadCords(...,
        // false) also returns an entry with an empty key ahead of them.
        assertEquals("[, 1, 2, 3]", keys.toString());
    }
}
