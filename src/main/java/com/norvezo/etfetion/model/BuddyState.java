/*
 * Maps the stored relation integers 0, 1 and 2 to enum constants and back. Any unknown or
 * unparsable value is treated as STRANGER.
 */
package com.norvezo.etfetion.model;

/**
 * A buddy's relation to the account, stored in the buddy table's relation column.
 */
public enum BuddyState {
    STRANGER(0), BUDDY(1), BANNED(2);

    private final int value;

    BuddyState(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Linear scan over values(); a value outside the three, such as 7, returns STRANGER rather
     * than null.
     */
    public static BuddyState fromValue(int value) {
        for (BuddyState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return STRANGER;
    }

    /**
     * The string is trimmed before parsing, and a null or non-numeric string lands in the catch.
     * For example, " 2 " gives BANNED and "x" gives STRANGER.
     */
    public static BuddyState fromValue(String value) {
        try {
            return fromValue(Integer.parseInt(value.trim()));
        } catch (Exception e) {
            return STRANGER;
        }
    }
}
