/*
 * Builds raw GSM SMS-DELIVER PDUs by hand and broadcasts them as the system's SMS_RECEIVED intent,
 * to check that the app reacts only to texts from a known buddy. pdu() encodes the sender and
 * UCS-2 text, and receive() wraps the PDU in an ordered broadcast and calls host.run(). The test
 * then inspects the popup and the chat it opens.
 */
package com.norvezo.etfetion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrypto.class)
public class PhoneSmsTest {
    @Rule
    public final Host host = new Host().serving();

    /** A GSM SMS-DELIVER PDU from the international number from, in UCS-2. */
    static byte[] pdu(String from, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A zero-length service-centre address, so the first TPDU octet follows at once.
        out.write(0);
        // First TPDU octet, value 4, marking an SMS-DELIVER.
        out.write(4);
        // The address length counts digits, not octets.
        out.write(from.length());
        out.write(0x91);
        // Digits are packed two per octet with swapped nibbles, and an odd count is padded with F.
        // For example, the 13-digit 8613911111111 starts with 86 written as 0x68 and ends with the
        // pair 1F written as 0xF1.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol id 0, then data coding scheme 8 for UCS-2, which is why the text below is
        // encoded as UTF-16BE.
        out.write(0);
        out.write(8);
        // Fixed contents of the seven-octet timestamp field.
        out.write(new byte[] {0x62, 0x21, 0x51, 0x00, 0x00, 0x00, 0x00});
        byte[] ud = text.getBytes("UTF-16BE");
        // For UCS-2 the length counts octets and is written as one byte, so ud must stay under 256
        // bytes.
        out.write(ud.length);
        out.write(ud);
        return out.toByteArray();
    }

    private void receive(String from, String text) throws Exception {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu(from, text)});
        host.app.sendOrderedBroadcast(sms, null);
        host.run();
    }

    @Test
    public void smsFromABuddyIsStoredAndShown() throws Exception {
        Activity main = Talk.signIn(host, "13800000001", "alice123");
        // This number matches no buddy, so the main screen must stay in front with no popup.
        receive("8613911111111", "not a buddy");
        assertEquals(main, host.front());
        receive("8613800000002", "短信来了");
        NewMessageActivity pop = (NewMessageActivity) host.front();
        assertTrue(Host.texts(pop).contains("Bob的短信"));
        assertTrue(Host.texts(pop).contains("短信来了"));
        pop.findViewById(R.id.ButtonChat).performClick();
        ChatActivity chat = (ChatActivity) host.run();
        assertEquals(1, Talk.bubbles(chat).size());
        // The bubble holds the text, a newline and more after it, so only the prefix is compared.
        assertTrue(Talk.bubbles(chat).get(0).startsWith("短信来了\n"));
    }
}
