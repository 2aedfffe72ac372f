/*
 * Contact record with names, account, numbers, presence and a JSON string of free-form extras.
 * Identity is the numeric id alone, so equals and hashCode ignore every other field. The name
 * getters pick the first non-empty value from local name, nickname, true name, sip account and
 * number. The status and client-type setters filter raw server text into the buddy's Presence
 * object.
 */
package com.norvezo.etfetion.model;

import com.norvezo.chat.protocol.BuddyXmlParser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public final class Buddy  implements Serializable {

    private BuddyState type;
    private String sipAccount;
    private String trueName = null;
    private String mobile;
    private String nickname;
    private String phone;
    private long id;
    private String uri;
    private String localName;
    /**
     * Each Buddy starts with its own Presence, which setStatus and setClientType change in place.
     */
    private Presence presence = new Presence();
    private String impresa;
    private String cordId;
    private String portraitCrc;
    private int unreadCount;
    private boolean flagged;
    private long refusedSmsDate = 0;
    private long lastUpdate;
    private String extras;

    public Buddy() {
        this.type = BuddyState.BUDDY;
    }


    public long getId() {
        return this.id;
    }

    /**
     * With nospace true and phone set, phone wins. In every other case mobile is returned, which
     * may be null.
     */
    public String getNumber(boolean nospace) {
        return nospace&&this.phone!=null?this.phone:this.mobile;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPresence(Presence presence) {
        this.presence = presence;
    }

    public void setType(BuddyState c) {
        this.type = c;
    }

    public void setUri(String uri) {
        // The trimmed value is stored first and then parsed. For "sip:123@x" the account is "123",
        // taken from index 4 up to the first @; a sip URI without @ throws
        // StringIndexOutOfBoundsException. For "tel:555" the mobile is "555". Any other prefix
        // throws IllegalArgumentException after uri has already been stored.
        uri = uri.trim();
        this.uri = uri;
        if(uri.startsWith("sip")) {
            this.sipAccount = uri.substring(4, uri.indexOf('@'));
        } else if(uri.startsWith("tel")) {
            this.mobile = uri.substring(4);
        } else {
            throw new IllegalArgumentException("Illegal uri:" + uri);
        }
    }

    public void setExtra(String key, String value) {
        // Starts from the stored extras when they parse as JSON. Malformed extras are silently
        // replaced by a fresh object holding only this key.
        JSONObject json = new JSONObject();
        if(!BuddyXmlParser.isBlank(this.extras)) {
            try {
                json = new JSONObject(this.extras);
            } catch (JSONException e) {
            }
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
        }
        this.extras = json.toString();
    }

    public String getSipAccount() {
        return this.sipAccount;
    }

    public String getDisplayName(boolean addmobile) {
        if(!addmobile) {
            return this.getBestName();
        }

        // Fallback order is local name, nickname, true name, sip account, then mobile, with
        // blankness decided by BuddyXmlParser.isBlank.
        String name = this.localName;

        if(BuddyXmlParser.isBlank(name)) {
            name = this.nickname;
        }

        if(BuddyXmlParser.isBlank(name)) {
            name = this.trueName;
        }

        if(BuddyXmlParser.isBlank(name)) {
            name = this.sipAccount;
        }

        if(BuddyXmlParser.isBlank(name)) {
            name = this.mobile;
        }

        // The mobile is appended only when it differs from the chosen name. Nickname Ann with
        // mobile 555 gives "Ann(555)", while a name that is the mobile itself stays "555".
        if(!BuddyXmlParser.isBlank(this.mobile)
                && !name.equals(this.mobile)) {
            name = name + "(" + this.mobile + ")";
        }

        if(name == null) {
            name = "";
        }

        return name;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Non-numeric or null input leaves id at 0 instead of throwing.
     */
    public void setIdFromString(String value) {
        long r = 0;
        try {
            r = Long.parseLong(value);
        } catch(NumberFormatException ex) {
        }
        this.id = r;
    }

    public String getExtras() {
        return this.extras;
    }

    public void setSipAccount(String sipAccount) {
        this.sipAccount = sipAccount;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setRefusedSmsDate(long refusedSmsDate) {
        this.refusedSmsDate = refusedSmsDate;
    }

    public String getUri() {
        return this.uri;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNumber() {
        return this.getNumber(true);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Buddies are equal when their ids match, consistent with hashCode. Any buddies whose id fell
     * back to 0 therefore compare equal.
     */
    public boolean equals(Object o) {
        return (o instanceof Buddy) && ((Buddy)o).id==this.id;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    /**
     * With a number, returns it bare, with +86 in front and with 12520 in front. Without one,
     * returns a single entry built from the sip account.
     */
    public String[] getNumbers() {
        String number = this.getNumber(true);
        if(!BuddyXmlParser.isBlank(number)) {
            return new String[]{number, "+86" + number, "12520" + number};
        }
        return new String[]{"12520" + this.sipAccount};
    }

    /**
     * Makes the same choice as getNumbers: the +86 form of the number when present, otherwise the
     * sip-account form.
     */
    public String getDialNumber() {
        String number = this.getNumber(true);
        if(!BuddyXmlParser.isBlank(number)) {
            return "+86" + number;
        }
        return "12520" + this.sipAccount;
    }

    public void setCordId(String cordId) {
        this.cordId = cordId;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public int hashCode() {
        return new Long(this.id).hashCode();
    }

    public String getTrueName() {
        return this.trueName;
    }

    public void setPortraitCrc(String portraitCrc) {
        this.portraitCrc = portraitCrc;
    }

    /**
     * Here only null and zero length count as empty, so a whitespace-only name is still returned.
     */
    public String getBestName() {
        if(this.localName != null && this.localName.length() > 0) {
            return this.localName;
        }

        if(this.nickname != null && this.nickname.length() > 0) {
            return this.nickname;
        }

        if(this.trueName != null && this.trueName.length() > 0) {
            return this.trueName;
        }

        if(this.sipAccount != null) {
            return this.sipAccount;
        }

        if(this.getNumber(true) != null) {
            return this.getNumber(true);
        }

        return "";
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public BuddyState getType() {
        return this.type;
    }

    /**
     * Returns an empty string when the key is absent or the extras are missing or malformed.
     */
    public String getExtra(String key) {
        JSONObject json = new JSONObject();
        if(!BuddyXmlParser.isBlank(this.extras)) {
            try {
                json = new JSONObject(this.extras);
            } catch(JSONException ex) {
            }
        }
        return json.optString(key);
    }

    public String getCordId() {
        // Never returns null; an empty string stands in.
        if(this.cordId == null) {
            return "";
        }
        return this.cordId;
    }

    public void setImpresa(String impresa) {
        this.impresa = impresa;
    }

    public String getLocalName() {
        return this.localName;
    }

    public void setStatus(String status) {
        try {
            int i = Integer.parseInt(status);

            // Only the five codes named by Presence.statusName are accepted. Other numbers and
            // non-numeric text leave the current status unchanged.
            boolean checked = false;
            switch(i) {
            case 0:
            case 100:
            case 400:
            case 499:
            case 600: {
                checked = true;
            }
            }

            if(checked) {
                this.presence.status = i;
            }
        } catch(Exception ex) {
        }
    }

    public String getPortraitCrc() {
        return this.portraitCrc;
    }

    public void setClientType(String type) {
        String clientType = null;
        // PC is stored as null, which Presence shows with its computer label. Other types are
        // upper-cased so Presence can compare them exactly, and null stays null.
        if("PC".equals(type)) {
            clientType = null;
        } else {
            clientType = type;
        }
        this.presence.clientType = clientType == null ? null : clientType.toUpperCase();
    }

    public long getLastUpdateTime() {
        return this.lastUpdate;
    }

    public String getExtrasJson() {
        return this.extras;
    }

    public String getImpresa() {
        return this.impresa;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public long getRefusedSmsDate() {
        return this.refusedSmsDate;
    }

    public Presence getPresence() {
        return this.presence;
    }
}
