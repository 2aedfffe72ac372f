/*
 * Serializable holder for one chat message's fields, made of plain getters and setters. There are
 * two exceptions: getContent never returns null, and isFromService is worked out from code, type
 * and phone together.
 */
package com.norvezo.etfetion.message;

import java.io.Serializable;

public final class ChatMessage implements Serializable {
    private String phone;
    private String content;
    private long time;
    private int type;
    private int status;
    private long remoteId;
    /**
     * code has a setter but no getter and is read only by isFromService, where the value 10 alone
     * is enough to return true.
     */
    private int code = 0;
    /**
     * selected and flagged start false and are ordinary non-transient fields, so Java
     * serialization carries them along with the message.
     */
    private boolean selected = false;
    private boolean flagged = false;

    /**
     * phone may be null; isFromService checks for that before it calls startsWith.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        // Never returns null; an unset body reads as "".
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setCode(int code) {
        this.code = code;
    }
    
    public boolean isFromService() {
        // True when code is 10, or when type is 1 and the phone starts with "12520" and has at
        // least 9 characters. For example, "125201234" qualifies and "12520123" does not. code
        // defaults to 0.
        return this.code == 10 || (this.type == 1 && this.phone != null && this.phone.startsWith("12520")&& this.phone.length() >= 9);
    }
    
    
}
