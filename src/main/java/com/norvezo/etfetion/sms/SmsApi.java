/*
 * Fetches SMS catalog categories and pages of messages as JSON over HTTP and turns them into
 * SmsCategory and SmsBody objects carrying 1-based list positions. A blank response yields an
 * empty list, and a JSON error stops parsing but keeps the items already added.
 */
package com.norvezo.etfetion.sms;

import com.norvezo.client.status.HttpClient;
import com.norvezo.client.status.Result;
import com.norvezo.etfetion.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmsApi {

    public static List fetchCategories() {
        Result result = HttpClient.get("http://catalog.example/json/sms/cate_list.jsp");
        List cats = new ArrayList();
        if (!StringUtils.isBlank(result.text)) {
            try {
                JSONArray jsons = new JSONArray(result.text);
                for (int i = 0; i < jsons.length(); i++) {
                    JSONObject cat = jsons.getJSONObject(i);
                    cats.add(new SmsCategory((i + 1), cat.getInt("cateId"), cat
                            .getInt("count"), cat.getString("cateName")));
                }
            } catch (JSONException e) {
            }
        }
        return cats;
    }

    /**
     * Pages hold 15 items: offset 30 requests p=3 and numbers the returned items 31, 32 and on.
     */
    public static List fetchMessages(int id, int offset) {
        Result result = HttpClient.get("http://catalog.example/json/sms/sms_list.jsp?cid=" + id + "&p="
                + (offset / 15 + 1) + "&size=" + 15);
        List bodies = new ArrayList();
        if (!StringUtils.isBlank(result.text)) {
            try {
                JSONArray jsons = new JSONArray(result.text);
                for (int i = 0; i < jsons.length(); i++) {
                    JSONObject body = jsons.getJSONObject(i);
                    bodies.add(new SmsBody((offset + i + 1), body.getInt("id"), body
                            .getString("content")));
                }
            } catch (JSONException e) {
            }
        }
        return bodies;
    }
}
