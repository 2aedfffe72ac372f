/*
 * Holds a catalog category with its id, message count, name and a reassignable list position, plus
 * a selection flag that can only be turned on.
 */
package com.norvezo.etfetion.sms;

import java.io.Serializable;

public final class SmsCategory implements Serializable , Comparable {

    private int position;
    private int id;
    private String name;
    private int count;
    private boolean selected = false;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SmsCategory(int position, int id, int count, String name) {
        this.position = position;
        this.id = id;
        this.count = count;
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void select() {
        this.selected = true;
    }

    /**
     * Sorts selected categories before unselected ones and otherwise by ascending id; e.g. a
     * selected id 9 precedes an unselected id 2, returning -1.
     */
    @Override
    public int compareTo(Object another) {
        SmsCategory cat = (SmsCategory) another;
        if (this.selected == cat.selected) { return this.id - cat.id; }
        return this.selected ? -1 : 1;
    }
}
