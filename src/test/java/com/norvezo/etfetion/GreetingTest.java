/*
 * Checks the greeting-text catalog from the chat's menu through to the chosen text landing in the
 * input. The category screen and the paged text list load from the host's catalog service on
 * background work, so each check waits with host.await. SmsDao keeps what was fetched, page by
 * page, and refresh empties it. SmsApi is also called directly to check page size and numbering,
 * and with the host stopped, the empty results and the category screen's toast.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvezo.etfetion.sms.SmsApi;
import com.norvezo.etfetion.sms.SmsBody;
import com.norvezo.etfetion.sms.SmsCategory;
import com.norvezo.etfetion.sms.SmsDao;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class GreetingTest {
    @Rule
    public final Host host = new Host().serving();

    @Test
    public void pickAGreetingIntoTheChat() throws Exception {
        ChatActivity chat = Talk.openChat(host, Talk.signIn(host, "13800000001", "alice123"), "Bob");
        Talk.option(chat, "插入祝福短信");
        Activity cats = host.run();
        // The category screen fills in after its fetch, so the text checks wait for "共3个分类" first.
        host.await(10000, () -> Host.texts(cats).contains("共3个分类"));
        assertTrue(Host.texts(cats).containsAll(Arrays.asList("1.新年祝福短信", "共计20条信息", "3.中秋祝福短信")));
        assertEquals(3, SmsDao.loadCategories(host.app).size());

        Screens.tap((ListView) cats.findViewById(R.id.bless_cat_catlist), "新年");
        BlessListActivity texts = (BlessListActivity) host.run();
        host.await(10000, () -> Host.texts(texts).contains("3.岁岁平安，年年有余。"));
        // A page holds 15 texts. Load more adds the last 5 of the category's 20, and once all are
        // shown the list has no footer left.
        assertEquals(15, texts.adapter.getCount());
        texts.loadMoreButton.performClick();
        host.await(10000, () -> texts.adapter.getCount() == 20);
        assertEquals("20.愿新的一年梦想成真。", ((TextView) texts.adapter.getView(19, null, texts.listView)
                .findViewById(R.id.status)).getText().toString());
        assertEquals(0, texts.listView.getFooterViewsCount());
        // The cache has offset 15 filled with the 5 texts of the second page.
        assertEquals(5, SmsDao.loadPage(host.app, 1, 15).size());
        // refresh drops the cached texts and loads the first page again
        texts.findViewById(R.id.bless_refresh).performClick();
        // After refresh only the first page (15 from offset 0) is cached again, and offset 15 is
        // empty.
        host.await(10000, () -> SmsDao.loadPage(host.app, 1, 0).size() == 15);
        host.await(10000, () -> texts.adapter.getCount() == 15);
        assertEquals(0, SmsDao.loadPage(host.app, 1, 15).size());

        Screens.tap(texts.listView, "岁岁平安");
        // Picking a text returns to the same chat activity with the text put into its input.
        assertEquals(chat, host.run());
        assertEquals("岁岁平安，年年有余。", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
    }

    @Test
    public void catalogPagesAndTheirNumbering() throws Exception {
        List<SmsBody> first = SmsApi.fetchMessages(1, 0);
        List<SmsBody> last = SmsApi.fetchMessages(1, 15);
        // Positions run 1-based across pages: offset 0 gives 1..15 and offset 15 gives 16..20.
        assertEquals(Arrays.asList(15, 1, 15, 5, 16, 20), Arrays.asList(first.size(), first.get(0).getPosition(),
                first.get(14).getPosition(), last.size(), last.get(0).getPosition(), last.get(4).getPosition()));
        assertEquals("一年更比一年好！", last.get(1).getBody());
        // An offset past the end, or a category that doesn't exist, gives an empty list.
        assertTrue(SmsApi.fetchMessages(1, 30).isEmpty() && SmsApi.fetchMessages(9, 0).isEmpty());
        List<SmsCategory> cats = SmsApi.fetchCategories();
        // Categories are numbered from 1, and the third holds 2 texts.
        assertEquals(Arrays.asList(3, 3, 2, 2), Arrays.asList(cats.size(), cats.get(2).getPosition(),
                cats.get(2).getCount(), cats.get(1).getPosition()));

        // without the catalog: empty lists, and the category screen says to try later
        host.stop();
        assertTrue(SmsApi.fetchCategories().isEmpty() && SmsApi.fetchMessages(1, 0).isEmpty());
        Robolectric.buildActivity(BlessCatActivity.class).setup();
        host.await(10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("暂时无法获取列表，请稍候再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNextPageComesWithTheListsNotice() throws Exception {
        SmsCategory cat = (SmsCategory) SmsApi.fetchCategories().get(0);
        BlessListActivity texts = Robolectric.buildActivity(BlessListActivity.class,
                new Intent(host.app, BlessListActivity.class).putExtra("cat", cat)).setup().get();
        host.await(10000, () -> texts.adapter.getCount() == 15);
        texts.loadMoreButton.performClick();
        // the list is laid out anew after the next page came in, before the screen handled it
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof BlessListLoader) {
                t.join(10000);
            }
        }
        texts.listView.layout(0, 0, texts.listView.getWidth() + 1, texts.listView.getHeight() + 1);
        host.await(10000, () -> texts.adapter.getCount() == 20);
        assertEquals(20, texts.adapter.getCount());
    }
}
