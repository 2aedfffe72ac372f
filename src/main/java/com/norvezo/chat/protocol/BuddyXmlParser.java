/*
 * Turns protocol XML replies into model objects and updates: buddy lists, presence and detail
 * changes, group lists, buddy applications, server addresses, login results, account details and
 * single attribute values. Each parsing method gets its parser from createParser and runs its own
 * pull loop, matching tags and attributes through small predicate helpers around
 * Element.matchesCode and attrIdEquals. Several methods read and write maps or model objects that
 * the caller owns, updating them in place as well as returning a summary array or list.
 * fetchPicCertificate is the exception: it downloads its XML over HTTP and builds its own parser.
 */
package com.norvezo.chat.protocol;

import android.util.Xml;

import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.BuddyState;
import com.norvezo.etfetion.model.Payload;
import com.norvezo.etfetion.model.ServerConfig;
import com.norvezo.etfetion.model.User;
import com.norvezo.client.status.HttpClient;
import com.norvezo.client.codec.Base64;
import com.norvezo.client.codec.Crypto;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Static parsers for protocol replies. Tags and attributes are matched by numeric code through
 * Element.matchesCode and attrIdEquals, except in server config and picture certificate replies, which use
 * literal names. Parser event numbers follow XmlPullParser: 1 END_DOCUMENT, 2 START_TAG, 3
 * END_TAG, 4 TEXT. Every loop stops quietly at the first parser error and keeps what it gathered
 * so far.
 */
public final class BuddyXmlParser
{
    public int type;
    public String value;
    
    /**
     * Reads one attribute from the version root tag and one from its child tag, and returns them
     * as a two-element array with the root value first. If either value is missing or blank, or no
     * parser could be built, the result is null. When a tag repeats, the later occurrence
     * overwrites the earlier value.
     */
    public static String[] parseVersionPair(final String xml) {
        final XmlPullParser parser = createParser(xml);
        String first;
        String second;
        int j;
        try {
            // Blank input makes createParser return null, so this call throws and the method
            // returns null before any parsing.
            j = parser.getEventType();
            second = null;
            first = null;
        }
        catch (Exception ex) {
            return null;
        }
        while (j != 1) {
            switch (j) {
                case 2: {
                    final String tag = parser.getName();
                    if (isVersionRoot(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (isApThis(key)) {
                                first = value;
                            }
                        }
                    }
                    else if (isVersionChild(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (isApField(key)) {
                                second = value;
                            }
                        }
                        break;
                    }
                    break;
                }
            }
            // Advancing sits outside the switch, so a malformed document just ends the loop; the
            // blank check below then decides whether the partial values are enough.
            try {
                j = parser.next();
            }
            catch (Exception e2) {
                break;
            }
        }
        // anyBlank treats whitespace-only text as missing, so a child value of " " makes the whole
        // pair null even when the root value is present.
        if (anyBlank(new String[]{first, second})) {
            return null;
        }
        return new String[] { first, second };
    }
    
    private static boolean isVersionRoot(final String tag) {
        return Element.matchesCode(tag, 736450);
    }
    
    private static boolean isVersionChild(final String tag) {
        return Element.matchesCode(tag, 736452);
    }
    
    private static boolean isApThis(final String key) {
        return attrIdEquals(key, 736385);
    }
    
    private static boolean isApField(final String key) {
        return attrIdEquals(key, 736386);
    }
    
    /**
     * Hashes data in one call with the named MessageDigest algorithm; for "SHA-1" the result is 20
     * bytes. An unknown algorithm name is swallowed and yields null, so callers must check the
     * result before using it.
     */
    public static byte[] digest(final String alg, final byte[] data) {
        byte[] out = null;
        try {
            final MessageDigest md = MessageDigest.getInstance(alg);
            out = md.digest(data);
        }
        catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {}
        return out;
    }
    
    /**
     * Applies attributes from each buddy element to a Buddy that is already in the caller's map,
     * and returns the touched buddies in document order. The lookup uses the isListC attribute
     * parsed as a long. An element whose key is not in the map is ignored, and no new Buddy is
     * ever created here. A null result means no parser could be built; an empty list means the
     * document held no matching buddy.
     */
    public static List parseBuddyList(final String xml, final HashMap buddies) {
        final XmlPullParser parser = createParser(xml);
        List buddiesStatus = null;
        int j;
        try {
            j = parser.getEventType();
        }
        catch (Exception ex) {
            return buddiesStatus;
        }
        buddiesStatus = new ArrayList();
        Buddy buddy = null;
        while (j != 1) {
            switch (j) {
                case 2: {
                    final String tag = parser.getName();
                    if (isBuddiesRoot(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            // Attribute order matters: the lookup attribute must come before the
                            // others on the same element, because each setter below is skipped
                            // while buddy is still null. A non-numeric value makes Long.parseLong
                            // throw, and that exception leaves the method.
                            if (isListC(key)) {
                                buddy = (Buddy) buddies.get(Long.parseLong(value));
                            }
                            else if (isListCA(key)) {
                                if (buddy == null) {
                                    continue;
                                }
                                buddy.setTrueName(value);
                            }
                            else if (isListNN(key)) {
                                if (buddy == null) {
                                    continue;
                                }
                                buddy.setLocalName(value);
                            }
                            else if (isListSC(key)) {
                                if (buddy == null) {
                                    continue;
                                }
                                buddy.setPortraitCrc(value);
                            }
                            else {
                                // This combined test drops both unknown attributes and attributes
                                // seen before the buddy was found.
                                if (!isListAF(key) || buddy == null) {
                                    continue;
                                }
                                buddy.setMobile(value);
                            }
                        }
                        break;
                    }
                    break;
                }
                case 3: {
                    final String tag = parser.getName();
                    if (isBuddiesRoot(tag)) {
                        // The end tag commits the buddy and clears it, so the next element's
                        // attributes cannot land on this one. Two elements for the same buddy add
                        // the same object to the list twice.
                        if (buddy != null) {
                            buddies.put(buddy.getId(), buddy);
                            buddiesStatus.add(buddy);
                        }
                        buddy = null;
                        break;
                    }
                    break;
                }
            }
            try {
                j = parser.next();
            }
            catch (Exception e2) {
                break;
            }
        }
        return buddiesStatus;
    }
    
    /**
     * Both the START_TAG and the END_TAG checks for a buddy element use this predicate, so
     * changing its code moves both where a buddy is opened and where it is committed.
     */
    private static boolean isBuddiesRoot(final String tag) {
        return Element.matchesCode(tag, 735682);
    }
    
    private static boolean isListC(final String key) {
        return attrIdEquals(key, 735616);
    }
    
    private static boolean isListCA(final String key) {
        return attrIdEquals(key, 735623);
    }
    
    private static boolean isListNN(final String key) {
        return attrIdEquals(key, 735622);
    }
    
    private static boolean isListSC(final String key) {
        return attrIdEquals(key, 735626);
    }
    
    private static boolean isListAF(final String key) {
        return attrIdEquals(key, 735621);
    }
    
    /**
     * Returns a two-element array: the isStatusC value from the root element, and a Buddy built
     * from the user element, or null. The Buddy is returned only when mode equals "1". Each user
     * element replaces buddy, but mode is never reset, so mode keeps the last value seen on any
     * user element. Null is returned only when no parser could be built.
     */
    public static Object[] parseBuddyStatus(final String buddyXml) {
        final XmlPullParser parser = createParser(buddyXml);
        String buddySc;
        String mode;
        Buddy buddy;
        int j;
        try {
            j = parser.getEventType();
            mode = null;
            buddy = null;
            buddySc = null;
        }
        catch (Exception ex) {
            return null;
        }
        while (j != 1) {
            switch (j) {
                case 2: {
                    final String tag = parser.getName();
                    if (isStatusRoot(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (isStatusC(key)) {
                                buddySc = value;
                            }
                        }
                        break;
                    }
                    if (isStatusUser(tag)) {
                        // Unlike parseBuddyList, this method looks nothing up: a fresh Buddy is
                        // built for each user element and is never stored in a map.
                        buddy = new Buddy();
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (isStatusSn(key)) {
                                buddy.setSipAccount(value);
                            }
                            else if (isStatusNn(key)) {
                                buddy.setNickname(value);
                            }
                            else if (isStatusA(key)) {
                                mode = value;
                            }
                            else if (isStatusSc(key)) {
                                buddy.setType(BuddyState.fromValue(value));
                            }
                            else if (isStatusAssistantUid(key)) {
                                buddy.setIdFromString(value);
                            }
                            else if (isStatusPfu(key)) {
                                buddy.setUri(value);
                            }
                        }
                        break;
                    }
                    break;
                }
            }
            try {
                j = parser.next();
            }
            catch (Exception e2) {
                break;
            }
        }
        // "1".equals(mode) also handles null, so a missing mode attribute or a mode of "0" gives
        // {sc, null}.
        return new Object[] { buddySc, "1".equals(mode) ? buddy : null };
    }
    
    private static boolean isStatusRoot(final String tag) {
        return Element.matchesCode(tag, 738498);
    }
    
    private static boolean isStatusUser(final String tag) {
        return Element.matchesCode(tag, 738500);
    }
    
    private static boolean isStatusC(final String key) {
        return attrIdEquals(key, 738441);
    }
    
    private static boolean isStatusSn(final String key) {
        return attrIdEquals(key, 738434);
    }
    
    private static boolean isStatusNn(final String key) {
        return attrIdEquals(key, 738435);
    }
    
    private static boolean isStatusA(final String key) {
        return attrIdEquals(key, 738433);
    }
    
    private static boolean isStatusSc(final String key) {
        return attrIdEquals(key, 738442);
    }
    
    private static boolean isStatusPfu(final String key) {
        return attrIdEquals(key, 738444);
    }
    
    private static boolean isStatusAssistantUid(final String key) {
        return attrIdEquals(key, 738432);
    }
    
    /**
     * Returns the buddies whose details changed and the buddies whose presence changed.
     */
    public static Object[] parseBuddyChanges(final String xml, final HashMap buddies) {
        // The buddies come from the caller's map through the isChangeC attribute on each change
        // root element. The sync and status children of that element then update the buddy. Index
        // 0 of the result collects buddies with at least one real detail change. Index 1 collects
        // buddies whose presence attribute appeared at all, even if the value was unchanged. A
        // buddy can be in both lists.
        final XmlPullParser parser = createParser(xml);
        final List changedIds = new ArrayList();
        final List deletedIds = new ArrayList();
        Object[] changes = null;
        int j;
        try {
            j = parser.getEventType();
        }
        catch (Exception ex) {
            return changes;
        }
        // The result array is created only after the parser works. Null therefore means no parser,
        // while two empty lists mean a readable reply with no changes.
        changes = new Object[2];
        Buddy buddy = null;
        // syncf and changedFlag describe only the current change element; the root end tag resets
        // them together with buddy.
        boolean syncf = false;
        boolean changedFlag = false;
        while (j != 1) {
            switch (j) {
                case 2: {
                    final String tag = parser.getName();
                    if (isChangeRoot(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (isChangeC(key)) {
                                buddy = (Buddy) buddies.get(Long.parseLong(value));
                            }
                        }
                        break;
                    }
                    if (isChangeSync(tag)) {
                        // Sync attributes are applied only after the root element has found the
                        // buddy, so a sync child of an unknown buddy is skipped.
                        if (buddy != null) {
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                final String key = parser.getAttributeName(i);
                                final String value = parser.getAttributeValue(i);
                                if (isSyncNn(key)) {
                                    // Each setter runs only when the incoming value differs from
                                    // the stored one, so changedFlag marks real changes. Calling
                                    // equals on the incoming value also copes with a null stored
                                    // value.
                                    if (value.equals(buddy.getTrueName())) {
                                        continue;
                                    }
                                    buddy.setTrueName(value);
                                    changedFlag = true;
                                }
                                else if (isSyncNd(key)) {
                                    if (value.equals(buddy.getPortraitCrc())) {
                                        continue;
                                    }
                                    buddy.setPortraitCrc(value);
                                    changedFlag = true;
                                }
                                else if (isSyncSc(key)) {
                                    if (value.equals(buddy.getPortraitCrc())) {
                                        continue;
                                    }
                                    buddy.setPortraitCrc(value);
                                    changedFlag = true;
                                }
                                else if (isSyncAfq(key)) {
                                    if (value.equals(buddy.getNumber(false))) {
                                        continue;
                                    }
                                    buddy.setMobile(value);
                                    changedFlag = true;
                                }
                                else if (isSyncAfqv(key)) {
                                    if (value.equals(buddy.getExtra("c"))) {
                                        continue;
                                    }
                                    buddy.setExtra("c", value);
                                    changedFlag = true;
                                }
                                else {
                                    if (!isSyncAfqid(key)) {
                                        continue;
                                    }
                                    // The refused-SMS date works as a flag here. Any value other
                                    // than the literal "0.0:0:0" sets the date to -1, but only if
                                    // it is currently 0. The literal resets a negative date to 0.
                                    // A positive date is never touched: 5 stays 5 in both
                                    // branches.
                                    if (!value.equals("0.0:0:0")) {
                                        if (buddy.getRefusedSmsDate() != 0L) {
                                            continue;
                                        }
                                        buddy.setRefusedSmsDate(-1L);
                                        changedFlag = true;
                                    }
                                    else {
                                        if (buddy.getRefusedSmsDate() >= 0L) {
                                            continue;
                                        }
                                        buddy.setRefusedSmsDate(0L);
                                        changedFlag = true;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Status children also need a known buddy. The presence attribute marks the
                    // buddy for the second list even when setStatus receives the value it already
                    // held.
                    if (isChangeStatus(tag) && buddy != null) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (isChangePresence(key)) {
                                syncf = true;
                                buddy.setStatus(value);
                            }
                            else if ((isStatusOnline(key) || isStatusStartTime(key)) && !isBlank(value) && !"Unassigned".equals(value)) {
                                buddy.setClientType(value);
                            }
                        }
                        break;
                    }
                    break;
                }
                case 3: {
                    final String tag = parser.getName();
                    if (isChangeRoot(tag)) {
                        // At the change element's end, the buddy is filed into whichever lists its
                        // flags select and is written back to the map under getId().
                        if (buddy != null) {
                            if (syncf) {
                                deletedIds.add(buddy);
                            }
                            if (changedFlag) {
                                changedIds.add(buddy);
                            }
                            buddies.put(buddy.getId(), buddy);
                        }
                        buddy = null;
                        syncf = false;
                        changedFlag = false;
                        break;
                    }
                    break;
                }
            }
            try {
                j = parser.next();
            }
            catch (Exception e2) {
                break;
            }
        }
        // Both lists are always returned, even when empty.
        changes[0] = changedIds;
        changes[1] = deletedIds;
        return changes;
    }
    
    private static boolean isChangeRoot(final String tag) {
        return Element.matchesCode(tag, 211909);
    }
    
    private static boolean isChangeC(final String key) {
        return attrIdEquals(key, 211841);
    }
    
    private static boolean isChangeSync(final String tag) {
        return Element.matchesCode(tag, 211910);
    }
    
    private static boolean isChangeStatus(final String tag) {
        return Element.matchesCode(tag, 211911);
    }
    
    private static boolean isSyncNn(final String key) {
        return attrIdEquals(key, 211851);
    }
    
    private static boolean isSyncNd(final String key) {
        return attrIdEquals(key, 211852);
    }
    
    private static boolean isSyncSc(final String key) {
        return attrIdEquals(key, 211853);
    }
    
    private static boolean isSyncAfq(final String key) {
        return attrIdEquals(key, 211845);
    }
    
    private static boolean isSyncAfqv(final String key) {
        return attrIdEquals(key, 211846);
    }
    
    private static boolean isSyncAfqid(final String key) {
        return attrIdEquals(key, 211854);
    }
    
    private static boolean isChangePresence(final String key) {
        return attrIdEquals(key, 211857);
    }
    
    private static boolean isStatusOnline(final String key) {
        return attrIdEquals(key, 211860);
    }
    
    private static boolean isStatusStartTime(final String key) {
        return attrIdEquals(key, 211863);
    }
    
    /**
     * trim strips leading and trailing characters up to U+0020, so "\t " counts as blank while a
     * lone non-breaking space does not.
     */
    public static boolean isBlank(final String s) {
        return s == null || s.trim().length() == 0;
    }
    
    /**
     * Stops at the first blank entry. An empty argument list returns false.
     */
    public static boolean anyBlank(final String... values) {
        for (final String value : values) {
            if (isBlank(value)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds an Android pull parser over the string's bytes; blank input or any setup failure
     * returns null. Each caller relies on its following getEventType call throwing on that null,
     * which turns into a null or empty return.
     */
    private static XmlPullParser createParser(final String xmlData) {
        XmlPullParser parser = null;
        if (!isBlank(xmlData)) {
            try {
                final XmlPullParser created = Xml.newPullParser();
                // The string is encoded as UTF-8, and the same charset is passed to setInput, so
                // the parser decodes the bytes the way they were encoded.
                final ByteArrayInputStream in = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
                created.setInput(in, "UTF-8");
                parser = created;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parser;
    }
    
    // Attribute names carry a numeric code after a two-character prefix.
    private static boolean attrIdEquals(final String raw, final int code) {
        // Everything after the first two characters must parse as a decimal int: a two-character
        // prefix followed by 736385 matches code 736385. A suffix that is not a number, including
        // an empty one, makes Integer.parseInt throw NumberFormatException. That exception is not
        // caught here and propagates out of the calling parse method.
        return raw != null && raw.length() >= 2 && Integer.parseInt(raw.substring(2)) == code;
    }
    
    /**
     * Merges a group list reply into the caller's group map and buddy table. Returns {listVersion,
     * Boolean choice}. Group elements put name entries keyed by group id at their end tag. Buddy
     * elements create new Buddy objects that replace table entries under getId(). Remove elements
     * delete table entries keyed by the raw attribute value. Depending on the root's isListFull
     * value, both maps may be cleared first.
     */
    public static Object[] parseGroupList(final String xml, final HashMap groupList, final HashMap table, final int version) {
        final XmlPullParser parser = createParser(xml);
        Object[] list = null;
        int tableSize;
        String listVersion;
        boolean choice;
        int j;
        Buddy buddy;
        String groupId;
        String groupName;
        try {
            j = parser.getEventType();
            groupId = null;
            groupName = null;
            tableSize = 0;
            buddy = null;
            listVersion = null;
            choice = false;
        }
        catch (Exception ex) {
            return list;
        }
        while (j != 1) {
            switch (j) {
                case 2: {
                    final String tag = parser.getName();
                    if (isRootList(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (isListVersion(key)) {
                                listVersion = value;
                            }
                            else {
                                if (!isListFull(key)) {
                                    continue;
                                }
                                try {
                                    // An unparsable value leaves tableSize at its previous value,
                                    // which is 0 for the first root element.
                                    tableSize = Integer.parseInt(value);
                                }
                                catch (Exception ex) {}
                                // Worked cases: size 3 sets choice and keeps both maps; size 1
                                // clears both maps. With size 0, listVersion "5" and version 4,
                                // both maps are cleared; with listVersion "4" and version 4 they
                                // are kept.
                                if (tableSize > 1) {
                                    choice = true;
                                }
                                else {
                                    // listVersion is compared only if the version attribute came
                                    // earlier on the same tag. If it comes later, listVersion is
                                    // still null here, so a size of 0 clears nothing.
                                    if (tableSize != 1 && (listVersion == null || listVersion.equals(String.valueOf(version)))) {
                                        continue;
                                    }
                                    groupList.clear();
                                    table.clear();
                                }
                            }
                        }
                        break;
                    }
                    // groupId and groupName are not reset between group elements, so each group
                    // end tag writes whatever values were seen last, even if this element lacked
                    // one of them.
                    if (isGroupTag(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (isGroupId(key)) {
                                groupId = value;
                            }
                            else {
                                if (!isGroupName(key)) {
                                    continue;
                                }
                                groupName = value;
                            }
                        }
                        break;
                    }
                    if (isBuddyTag(tag)) {
                        // Every buddy element builds a new Buddy; at its end tag that object
                        // replaces any table entry with the same id rather than updating the old
                        // one.
                        buddy = new Buddy();
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (isBuddySid(key)) {
                                buddy.setNickname(value);
                            }
                            else if (isBuddySc(key)) {
                                buddy.setSipAccount(value);
                            }
                            else if (isBuddySa(key)) {
                                buddy.setType(BuddyState.fromValue(value));
                            }
                            else if (isBuddySt(key)) {
                                buddy.setUri(value);
                            }
                            else if (attrIdEquals(key, 211080)) {
                                buddy.setCordId(value);
                            }
                            else {
                                if (!isBuddySu(key)) {
                                    continue;
                                }
                                buddy.setIdFromString(value);
                            }
                        }
                        break;
                    }
                    if (!isRemoveTag(tag)) {
                        break;
                    }
                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                        final String key = parser.getAttributeName(i);
                        final String value = parser.getAttributeValue(i);
                        if (isRemoveSu(key)) {
                            table.remove(value);
                        }
                    }
                    break;
                }
                case 3: {
                    final String tag = parser.getName();
                    if (isGroupTag(tag)) {
                        if (groupList.containsKey(groupId)) {
                            groupList.remove(groupId);
                        }
                        groupList.put(groupId, groupName);
                        break;
                    }
                    if (isBuddyTag(tag)) {
                        if (buddy != null) {
                            table.put(buddy.getId(), buddy);
                        }
                        buddy = null;
                        break;
                    }
                    break;
                }
            }
            try {
                j = parser.next();
            }
            catch (Exception e2) {
                break;
            }
        }
        // choice is true only when some root element's isListFull value exceeded 1. listVersion is
        // null if no root element carried that attribute.
        list = new Object[] { listVersion, new Boolean(choice) };
        return list;
    }
    
    private static boolean isRootList(final String tag) {
        return Element.matchesCode(tag, 211140);
    }
    
    private static boolean isListVersion(final String key) {
        return attrIdEquals(key, 211073);
    }
    
    private static boolean isListFull(final String key) {
        return attrIdEquals(key, 211086);
    }
    
    private static boolean isGroupTag(final String tag) {
        return Element.matchesCode(tag, 211142);
    }
    
    private static boolean isGroupId(final String key) {
        return attrIdEquals(key, 211074);
    }
    
    private static boolean isGroupName(final String key) {
        return attrIdEquals(key, 211075);
    }
    
    private static boolean isBuddyTag(final String tag) {
        return Element.matchesCode(tag, 211144);
    }
    
    private static boolean isBuddySid(final String key) {
        return attrIdEquals(key, 211079);
    }
    
    private static boolean isBuddySc(final String key) {
        return attrIdEquals(key, 211078);
    }
    
    private static boolean isBuddySa(final String key) {
        return attrIdEquals(key, 211081);
    }
    
    private static boolean isBuddySt(final String key) {
        return attrIdEquals(key, 211077);
    }
    
    private static boolean isBuddySu(final String key) {
        return attrIdEquals(key, 211076);
    }
    
    private static boolean isRemoveTag(final String tag) {
        return Element.matchesCode(tag, 211148);
    }
    
    /**
     * Uses the same code as isBuddySu, so a removal key is read from the same attribute form as
     * the id of a buddy element.
     */
    private static boolean isRemoveSu(final String key) {
        return attrIdEquals(key, 211076);
    }
    
    /**
     * Collects buddy applications into a list. Details are filled in only when the root's type
     * attribute, read before the application tag, equals "AddBuddyApplication"; otherwise the app
     * stays a blank Buddy. type is never reset, so a later root without its own type reuses the
     * earlier one. An app is added only when its root closes, so per root only the last
     * application element is kept.
     */
    public static List parseBuddyApplications(final String xml) {
        final XmlPullParser parser = createParser(xml);
        List applications = null;
        int j;
        try {
            j = parser.getEventType();
        }
        catch (Exception ex) {
            return applications;
        }
        applications = new ArrayList();
        Buddy app = null;
        String type = null;
        while (j != 1) {
            switch (j) {
                case 2: {
                    final String tag = parser.getName();
                    if (isAppsRoot(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (isAppsType(key)) {
                                type = value;
                            }
                        }
                        break;
                    }
                    if (isAppTag(tag)) {
                        app = new Buddy();
                        if ("AddBuddyApplication".equals(type)) {
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                final String key = parser.getAttributeName(i);
                                final String value = parser.getAttributeValue(i);
                                if (isAppsUri(key)) {
                                    app.setUri(value);
                                }
                                else if (isAppsClient(key)) {
                                    app.setTrueName(value);
                                }
                                else if (isAppsScAfi(key)) {
                                    app.setIdFromString(value);
                                }
                                else {
                                    isAppsType(key);
                                }
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 3: {
                    final String tag = parser.getName();
                    if (isAppsRoot(tag)) {
                        if (app != null) {
                            applications.add(app);
                        }
                        app = null;
                        break;
                    }
                    break;
                }
            }
            try {
                j = parser.next();
            }
            catch (Exception e2) {
                break;
            }
        }
        return applications;
    }
    
    private static boolean isAppsRoot(final String tag) {
        return Element.matchesCode(tag, 213699);
    }
    
    private static boolean isAppsType(final String key) {
        return attrIdEquals(key, 213632);
    }
    
    private static boolean isAppTag(final String tag) {
        return Element.matchesCode(tag, 213700);
    }
    
    private static boolean isAppsUri(final String key) {
        return attrIdEquals(key, 213634);
    }
    
    private static boolean isAppsClient(final String key) {
        return attrIdEquals(key, 213635);
    }
    
    private static boolean isAppsScAfi(final String key) {
        return attrIdEquals(key, 213633);
    }
    
    /**
     * Copies server addresses into config by tag name. A tag of interest sets mode, and the next
     * TEXT event writes its text into the matching field and resets mode to 0, so only the first
     * text chunk after each tag is used. lastUpdateTime is stamped even if parsing stopped midway,
     * but not when no parser could be built.
     */
    public static void parseServerConfig(final String xml, final ServerConfig config) {
        final XmlPullParser parser = createParser(xml);
        int j;
        int mode;
        try {
            j = parser.getEventType();
            mode = 0;
        }
        catch (Exception ex) {
            return;
        }
        while (j != 1) {
            switch (j) {
                case 2: {
                    final String tag = parser.getName();
                    if (isServersRoot(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            if (isServersVersion(key)) {
                                final String value = parser.getAttributeValue(i);
                                // The config fields are public and are assigned directly,
                                // overwriting earlier values.
                                config.serversVersion = value;
                            }
                        }
                        break;
                    }
                    if (isSmartphoneAdapter(tag)) {
                        mode = 2;
                        break;
                    }
                    if (isGetPicCode(tag)) {
                        mode = 3;
                        break;
                    }
                    if (isPortraitUrl(tag)) {
                        mode = 4;
                        break;
                    }
                    break;
                }
                case 4: {
                    final String text = parser.getText();
                    switch (mode) {
                        case 2: {
                            config.serverAddress = text;
                            break;
                        }
                        case 3: {
                            config.picCodeUrl = text;
                            break;
                        }
                        case 4: {
                            // Both portrait URLs are built by appending a page name to the same
                            // base text, so the base must already end with a path separator. For a
                            // base B, the fields become B + "getportrait.aspx" and B +
                            // "setportrait.aspx".
                            config.portraitUrl = text + "getportrait.aspx";
                            config.uploadPortraitUrl = text + "setportrait.aspx";
                            break;
                        }
                    }
                    mode = 0;
                    break;
                }
            }
            try {
                j = parser.next();
            }
            catch (Exception e2) {
                break;
            }
        }
        config.lastUpdateTime = System.currentTimeMillis();
    }
    
    private static boolean isServersRoot(final String tag) {
        return "servers".equals(tag);
    }
    
    private static boolean isServersVersion(final String key) {
        return "version".equals(key);
    }
    
    private static boolean isSmartphoneAdapter(final String tag) {
        return "smartphone-adapter".equals(tag);
    }
    
    private static boolean isGetPicCode(final String tag) {
        return "get-pic-code-url".equals(tag);
    }
    
    private static boolean isPortraitUrl(final String tag) {
        return "portrait-url".equals(tag);
    }
    
    /**
     * Downloads the certificate XML with a GET that carries the algorithm as a query parameter. It
     * reads the id and pic attributes of pic-certificate and returns them as a Payload whose data
     * is pic, Base64-decoded. Any exception, from the request, the parse or the decoding, is
     * swallowed and returns null. A missing or blank attribute also returns null.
     */
    public static Payload fetchPicCertificate(String picCodeUrl, final String algorithm) {
        Payload imgCertificate = null;
        try {
            final String xmlData = HttpClient.get(picCodeUrl + "?algorithm=" + algorithm).text;
            if (xmlData == null) {
                return null;
            }
            final XmlPullParser parser = Xml.newPullParser();
            final ByteArrayInputStream in = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
            parser.setInput(in, "UTF-8");
            String code = null;
            String cert = null;
            int j = parser.getEventType();
            while (j != 1) {
                switch (j) {
                    case 2: {
                        if ("pic-certificate".equals(parser.getName())) {
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                final String key = parser.getAttributeName(i);
                                if ("id".equals(key)) {
                                    code = parser.getAttributeValue(i);
                                }
                                else {
                                    if (!"pic".equals(key)) {
                                        continue;
                                    }
                                    cert = parser.getAttributeValue(i);
                                }
                            }
                            break;
                        }
                        break;
                    }
                }
                // Unlike the other loops, next() runs inside the outer try, so a parse error here
                // discards all values read so far and the method returns null.
                j = parser.next();
            }
            if (anyBlank(new String[] { code, cert })) {
                return null;
            }
            // Base64.decode takes the characters of cert; any exception it raises ends in a null
            // return through the catch below.
            final byte[] certData = Base64.decode(cert.toCharArray());
            imgCertificate = new Payload(code, certData);
        }
        catch (Exception e2) {}
        return imgCertificate;
    }
    
    /**
     * Chooses one pair of tag and attribute codes from id, then returns the value of the first
     * matching attribute on the first matching tag, or null. An id outside the six listed cases
     * leaves both codes at 0.
     */
    public static String parseAttributeByCode(final String buddyXml, final int id) {
        final XmlPullParser parser = createParser(buddyXml);
        String found = null;
        int tagCode = 0;
        int attrCode = 0;
        switch (id) {
            case 58: {
                tagCode = 735938;
                attrCode = 735878;
                break;
            }
            case 61: {
                tagCode = 736706;
                attrCode = 736641;
                break;
            }
            case 65: {
                tagCode = 737730;
                attrCode = 737672;
                break;
            }
            case 70: {
                tagCode = 739010;
                attrCode = 738946;
                break;
            }
            case 71: {
                tagCode = 739266;
                attrCode = 739201;
                break;
            }
            case 67: {
                tagCode = 738242;
                attrCode = 738177;
                break;
            }
        }
        int j;
        try {
            j = parser.getEventType();
        }
        catch (Exception e) {
            return found;
        }
        while (j != 1) {
            if (j == 2 && Element.matchesCode(parser.getName(), tagCode)) {
                for (int i = 0; i < parser.getAttributeCount(); ++i) {
                    final String key = parser.getAttributeName(i);
                    final String value = parser.getAttributeValue(i);
                    // found holds the last attribute read, but it is returned only on a code
                    // match. The reset below ensures that a non-matching value never escapes.
                    found = value;
                    // On a code match the value is returned at once, so later tags are never
                    // examined.
                    if (attrIdEquals(key, attrCode)) {
                        return found;
                    }
                }
            }
            try {
                j = parser.next();
            }
            catch (Exception e2) {
                break;
            }
        }
        found = null;
        return found;
    }
    
    /**
     * Returns the value of the alert attribute on the alert tag, passed through Crypto.decrypt;
     * when several are present, the last one wins. Blank input returns null before any parser is
     * built.
     */
    public static String parseXmlValue(final String picCode) {
        if (isBlank(picCode)) {
            return null;
        }
        final XmlPullParser parser = createParser(picCode);
        String alertMsg = null;
        int j;
        try {
            j = parser.getEventType();
        }
        catch (Exception e) {
            return null;
        }
        while (j != 1) {
            switch (j) {
                case 2: {
                    final String tag = parser.getName();
                    if (isAlertRoot(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            if (isAlertVal(key)) {
                                final String value = parser.getAttributeValue(i);
                                alertMsg = Crypto.decrypt(value);
                            }
                        }
                        break;
                    }
                    break;
                }
            }
            try {
                j = parser.next();
            }
            catch (Exception e2) {
                break;
            }
        }
        return alertMsg;
    }
    
    private static boolean isAlertRoot(final String tag) {
        return Element.matchesCode(tag, 603074);
    }
    
    private static boolean isAlertVal(final String key) {
        return attrIdEquals(key, 603009);
    }
    
    /**
     * Sets the account URI from the login user tag, and returns the response tag's result
     * attribute passed through Crypto.decrypt, or null. The user-tag branch has no break, so the
     * response check is still evaluated for the same tag.
     */
    public static String parseAndApply(final String xmlData, final User account) {
        final XmlPullParser parser = createParser(xmlData);
        String code = null;
        int j;
        try {
            j = parser.getEventType();
        }
        catch (Exception ex) {
            return code;
        }
        while (j != 1) {
            switch (j) {
                case 2: {
                    final String tag = parser.getName();
                    if (isLoginUser(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            if (isUserCszMob(key)) {
                                final String value = parser.getAttributeValue(i);
                                account.setUri(value);
                            }
                        }
                    }
                    if (isLoginResp(tag)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            if (isRespRst(key)) {
                                final String value = parser.getAttributeValue(i);
                                code = Crypto.decrypt(value);
                            }
                        }
                        break;
                    }
                    break;
                }
            }
            try {
                j = parser.next();
            }
            catch (Exception e2) {
                break;
            }
        }
        return code;
    }
    
    private static boolean isLoginUser(final String tag) {
        return Element.matchesCode(tag, 590027);
    }
    
    private static boolean isUserCszMob(final String key) {
        return attrIdEquals(key, 590027);
    }
    
    private static boolean isLoginResp(final String tag) {
        return Element.matchesCode(tag, 590034);
    }
    
    private static boolean isRespRst(final String key) {
        return attrIdEquals(key, 589972);
    }
    
    /**
     * Fills the account and the buddy from the given XML and returns the list version
     * together with the code of the last section tag seen (-1 if none).
     */
    public static Object[] parseAccountInfo(final String xmlData, final User account, final Buddy buddy) {
        // section records which of the two section tags was seen last. Contact elements are read
        // only while it holds the list code, so a contact appearing before the list tag is
        // ignored. Every contact writes into the single Buddy passed in, so with several contacts
        // each field keeps the last value written. A non-numeric user id makes Long.parseLong
        // throw, and that exception leaves the method.
        final XmlPullParser parser = createParser(xmlData);
        String listVersion;
        int section;
        int j;
        try {
            j = parser.getEventType();
            section = -1;
            listVersion = null;
        }
        catch (Exception ex) {
            return null;
        }
        while (j != 1) {
            switch (j) {
                case 2: {
                    final String tag = parser.getName();
                    if (Element.matchesCode(tag, 210629)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (attrIdEquals(key, 210561)) {
                                account.setPersonalVersion(value);
                            }
                            else if (attrIdEquals(key, 210568)) {
                                account.setNickname(value);
                            }
                            else if (attrIdEquals(key, 210571)) {
                                account.setImpresa(value);
                            }
                            else if (attrIdEquals(key, 210570)) {
                                account.setPortraitCrc(value);
                            }
                            else if (attrIdEquals(key, 210567)) {
                                account.setName(value);
                            }
                            else if (attrIdEquals(key, 210566)) {
                                account.setUri(value);
                            }
                            else if (attrIdEquals(key, 210574)) {
                                account.setCarrier(value);
                            }
                            else if (attrIdEquals(key, 210563)) {
                                account.setUserId(Long.parseLong(value));
                            }
                        }
                        section = 210629;
                        break;
                    }
                    // The list tag reads listVersion from attribute code 210561, the same code
                    // that sets the personal version on the user tag; which one is set depends
                    // only on the tag.
                    if (Element.matchesCode(tag, 210632)) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (attrIdEquals(key, 210561)) {
                                listVersion = value;
                            }
                        }
                        section = 210632;
                        break;
                    }
                    if (Element.matchesCode(tag, 210636) && section == 210632) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            final String key = parser.getAttributeName(i);
                            final String value = parser.getAttributeValue(i);
                            if (attrIdEquals(key, 210600)) {
                                // A "remove" value sets BANNED, but a type attribute later on the
                                // same tag overwrites it through setType.
                                if ("remove".equals(value)) {
                                    buddy.setType(BuddyState.BANNED);
                                }
                            }
                            else if (attrIdEquals(key, 210563)) {
                                buddy.setIdFromString(value);
                            }
                            else if (attrIdEquals(key, 210566)) {
                                buddy.setUri(value);
                            }
                            else if (attrIdEquals(key, 210606)) {
                                buddy.setType(BuddyState.fromValue(value));
                            }
                            else if (attrIdEquals(key, 210603)) {
                                buddy.setSipAccount(value);
                            }
                            else if (attrIdEquals(key, 210568)) {
                                buddy.setTrueName(value);
                            }
                            else if (attrIdEquals(key, 210604)) {
                                buddy.setNickname(value);
                            }
                            else if (attrIdEquals(key, 210565)) {
                                buddy.setMobile(value);
                            }
                            else if (attrIdEquals(key, 210571)) {
                                buddy.setPortraitCrc(value);
                            }
                            else if (attrIdEquals(key, 210567)) {
                                buddy.setLocalName(value);
                            }
                            else if (attrIdEquals(key, 210570)) {
                                buddy.setPortraitCrc(value);
                            }
                        }
                    }
                    break;
                }
            }
            try {
                j = parser.next();
            }
            catch (Exception e2) {
                break;
            }
        }
        // Returned even when no section tag appeared, as {null, -1}; null is returned only when no
        // parser could be built.
        return new Object[] { listVersion, new Integer(section) };
    }
    
    /**
     * True for 16 through 39 inclusive and for 95; for example, 16 and 39 pass while 15 and 40
     * fail.
     */
    public static boolean isAttributeId(final int ch) {
        return ch >= 16 && ch <= 39 || ch == 95;
    }
}
