/*
 * Opens a contact card for a phone number. It looks the number up in the contacts provider. If a
 * contact matches, it shows the platform QuickContact window for it through a reflectively
 * resolved method. Otherwise it starts the show-or-create-contact action with the name prefilled.
 * All failures are swallowed, so a failed attempt shows nothing.
 */
package com.norvezo.etfetion;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import java.lang.reflect.Method;

public final class ContactHelper {
    /**
     * Cached reflective handles, shared by all calls; filled on the first successful lookup.
     */
    private static Class quickContactClass;
    private static Method showQuickContactMethod;
    /**
     * Mode value passed unchanged as the int argument of showQuickContact.
     */
    private static int displayMode = 1;
    /**
     * Set only after both the class and the method resolve, so a failed lookup is tried again on
     * the next call.
     */
    private static boolean methodLoaded = false;

    public static void showContactCard(Context context, View view, String number, String name) {
        Uri uri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts/phone_lookup"), number);
        // The projection puts _id at column 0 and the lookup key at column 1; the reads below
        // depend on that order.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {"_id", "lookup"}, null, null, null);
        if (cursor.moveToFirst()) {
            // Builds a contacts lookup URI with the lookup key appended as a path segment and the
            // contact id after it.
            Uri contactUri = ContentUris.withAppendedId(Uri.withAppendedPath(
                    Uri.parse("content://com.android.contacts/contacts/lookup"), cursor.getString(1)),
                    cursor.getLong(0));
            // showQuickContact is resolved by reflection once and cached
            if (!methodLoaded) {
                try {
                    quickContactClass = Class.forName("android.provider.ContactsContract$QuickContact");
                    showQuickContactMethod = quickContactClass.getMethod("showQuickContact",
                            Context.class, View.class, Uri.class, int.class, String[].class);
                    methodLoaded = true;
                } catch (Exception e) {
                }
            }
            try {
                // showQuickContact is static, so the receiver argument is ignored by reflection;
                // the null is passed as the String[] parameter.
                showQuickContactMethod.invoke(quickContactClass, context, view, contactUri, displayMode, null);
            } catch (Exception e) {
            }
        } else {
            try {
                // No contact matched: the action gets a tel: URI for the number, and the name
                // extra prefills the form.
                Intent contactIntent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT",
                        Uri.fromParts("tel", number, null));
                contactIntent.putExtra("name", name);
                context.startActivity(contactIntent);
            } catch (Exception e) {
            }
        }
        // Closes the cursor on both branches, after the card or intent has been started.
        cursor.close();
    }

}
