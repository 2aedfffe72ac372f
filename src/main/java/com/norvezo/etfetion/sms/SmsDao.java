/*
 * Reads the locally stored SMS catalog from the smscat and smslist tables, opening a new helper
 * and readable database on each call. Results use the same SmsCategory and SmsBody types and
 * 1-based positions as SmsApi, so either source can fill the same lists.
 */
package com.norvezo.etfetion.sms;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvezo.etfetion.db.SmsDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public final class SmsDao{

    public static List loadCategories(Context context) {
        SmsDatabaseHelper helper = new SmsDatabaseHelper(context);
        SQLiteDatabase sdb = helper.getReadableDatabase();
        Cursor c = sdb.query("smscat", new String[] {
                "cid", "ccount", "cname"
        }, null, null, null, null, "cid");
        List cats = new ArrayList();
        if (c != null) {
            int pos = 1;
            // Positions start at 1 and follow ascending cid order.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext() , pos++) {
                cats.add(new SmsCategory(pos, c.getInt(0), c.getInt(1), c.getString(2)));
            }
            // The database is closed only when the query returned a cursor, and any failure while
            // closing is ignored.
            c.close();
            if (sdb != null) {
                try {
                    sdb.close();
                } catch (Exception e) {
                }
            }
        }
        return cats;

    }
    
    
    public static List loadPage(Context context,int cid, int offset) {
        SmsDatabaseHelper helper = new SmsDatabaseHelper(context);
        SQLiteDatabase sdb = helper.getReadableDatabase();
        // Limit and offset are appended to the order-by clause, so offset 30 returns up to 15 rows
        // after the first 30 by bid, numbered 31 to 45.
        Cursor c = sdb.query("smslist", new String[] {
                "bid", "bbody"
        }, "cid=?", new String[] {
                String.valueOf(cid)
        }, null, null, "bid limit " + 15 + " offset "
                + offset);
        List items = new ArrayList();
        if (c != null) {
            // Positions continue from the offset, so each page numbers its rows the same way
            // SmsApi does.
            int pos = offset + 1;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext() , pos++) {
                items.add(new SmsBody(pos, c.getInt(0), c.getString(1)));
            }
            c.close();
            if (sdb != null) {
                try {
                    sdb.close();
                } catch (Exception e) {
                }
            }
        }
        return items;
    }
}
