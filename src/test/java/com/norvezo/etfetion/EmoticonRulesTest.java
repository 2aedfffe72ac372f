/*
 * Checks which codes EmoticonParser turns into drawn icons by reading back the ReplacementSpans it
 * attaches to a SpannableString. Each case is written as the span ranges expected in order.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;

import com.norvezo.etfetion.util.EmoticonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmoticonRulesTest {

    /** The emoticons drawn in text as "start-end:width" in order. */
    private static String drawn(String text) {
        SpannableString s = new SpannableString(text);
        EmoticonParser.getInstance(RuntimeEnvironment.getApplication()).addEmoticons(s);
        StringBuilder out = new StringBuilder();
        // Any span whose getSize is above zero counts as an icon. A fresh Paint and null font
        // metrics are enough for that measure.
        for (ReplacementSpan span : s.getSpans(0, s.length(), ReplacementSpan.class)) {
            out.append(s.getSpanStart(span)).append('-').append(s.getSpanEnd(span)).append(':')
                    .append(span.getSize(new Paint(), s, 0, s.length(), null) > 0 ? "icon" : "none")
                    .append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void codesBecomeIconsWhateverTheirCase() {
        // the network's own, a system one, and the two list markers
        assertEquals("1-3:icon 4-7:icon 8-11:icon", drawn("a:)b(H)c:-)"));
        assertEquals("0-4:icon 5-9:icon", drawn(":c_f :c_s"));
        // a code typed in the other case is the same emoticon, not a blank gap
        assertEquals("0-3:icon 3-5:icon", drawn("(h):d"));
        // the longer code that starts at the same place wins over a shorter one inside it
        assertEquals("0-4:icon", drawn("O:-)"));
        // addEmoticons returns false when no code was found.
        assertFalse(EmoticonParser.getInstance(RuntimeEnvironment.getApplication())
                .addEmoticons(new SpannableString("plain words")));
        assertTrue(drawn("").isEmpty());
    }
}
