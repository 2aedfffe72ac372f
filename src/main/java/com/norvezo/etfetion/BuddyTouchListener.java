/*
 * Touch handler for the multi-send recipients field that removes one recipient entry when the user
 * lifts a finger on it. It maps the touch point to a text offset, finds the comma-delimited entry
 * around that offset, and deletes it only if it has the "name<number>," shape. The recipient spans
 * are then rebuilt.
 */
package com.norvezo.etfetion;

import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BuddyTouchListener implements View.OnTouchListener {
    final MultiSendActivity activity;

    BuddyTouchListener(MultiSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Offset into the recipients text under the touch point, computed by the activity from
            // view coordinates.
            int offset = activity.getRecipientOffset(x, y);
            String text = activity.recipientsInput.getText().toString();
            // Appends a trailing comma to both the local copy and the field, so every entry, the
            // last included, ends in a comma that the end search below can find.
            if (text.length() > 0 && !text.endsWith(",")) {
                text += ",";
                activity.recipientsInput.append(",");
            }
            if (offset > 0 && offset < text.length()) {
                Editable editable = activity.recipientsInput.getEditableText();
                if (editable != null) {
                    // Example: text "A<1>,B<2>," and offset 6 give start 4 and end 9, so the item
                    // is "B<2>," at 5..10. For the first entry start is -1, so the item begins at
                    // 0.
                    int start = text.lastIndexOf(",", offset - 1);
                    int end = text.indexOf(",", offset);
                    if (end > start && end + 1 <= text.length()) {
                        String item = text.substring(start + 1, end + 1);
                        // The entry must end in "<...>," with something inside the brackets;
                        // entries that do not match are left alone and the touch is not consumed.
                        Pattern p = Pattern.compile("^(.*)<(.+)>,$");
                        Matcher m = p.matcher(item);
                        if (m.matches()) {
                            editable.delete(start + 1, end + 1);
                            // Cancels a pending long press so the same touch does not also trigger
                            // it after the entry is deleted.
                            v.cancelLongPress();
                            activity.updateRecipientSpans();
                            return true;
                        }
                    }
                }
            }
        }
        // Touches that did not delete an entry return false so the view's normal touch handling
        // still runs.
        return false;
    }
}
