/*
 * Orders buddies by presence status, highest first, with 400 raised to 1000 so it ranks above 600.
 * For example, 400 against 600 compares 1000 with 600.
 */
package com.norvezo.etfetion.model;

import java.util.Comparator;

public final class BuddyComparator implements Comparator {

  @Override
    public int compare(Object o1, Object o2)
    {
        Buddy b1 = (Buddy)o1;
        Buddy b2 = (Buddy)o2;

        int i1 = b1.getPresence().getStatus();
        int i2 = b2.getPresence().getStatus();

        // Online buddies (400) are ranked before all others.
        i2 = (i2==400?i2+600:i2);
        i1 = (i1==400?i1+600:i1);

        return i2-i1;
    }

}
