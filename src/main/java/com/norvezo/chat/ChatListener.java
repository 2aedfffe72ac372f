/*
 * Callbacks that ChatClient calls from its packet handlers and from setStatus. The contact
 * callbacks arrive after the parsers have already updated ChatClient's contacts and groups maps.
 */
package com.norvezo.chat;

import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.User;

import java.util.List;

/**
 * What ChatClient reports of the session: pushes from the server and changes of state.
 */
public interface ChatListener {

    /** A message from fromUri arrived. */
    void onNotify(String fromUri, String body);

    /** Details of buddies arrived. */
    void onContactsLoaded(List buddies);

    /** The presence of buddies changed. */
    void onPresenceChanged(List buddies);

    /** A buddy was removed from the list. */
    void onBuddyRemoved(long userId);

    /** The whole list was synchronised (newly false) or buddies were added (newly true). */
    void onContactsUpdated(boolean newly, Buddy... buddies);

    /** Requests to add the account as a buddy arrived. */
    void onBuddyRequests(List applications);

    /** The account's own details changed. */
    void onAccountChanged(User user);

    /**
     * Called for every status ChatClient sets, including LOGING at the start of each sign-in.
     */
    void onStatusChanged(LoginStatus status);

    /** The server has a newer contact list version. */
    void onContactsVersion(String version);
}
