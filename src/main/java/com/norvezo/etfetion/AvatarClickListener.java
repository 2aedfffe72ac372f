/*
 * Opens a contact card anchored on the tapped avatar view, using the buddy's number and best name,
 * with the adapter's context as host.
 */
package com.norvezo.etfetion;

import android.view.View;

import com.norvezo.etfetion.model.Buddy;

final class AvatarClickListener
  implements View.OnClickListener
{
  final ContactListAdapter adapter;
  private final Buddy contact;

  AvatarClickListener(ContactListAdapter adapter, Buddy contact)
  {
    this.adapter = adapter;
    this.contact = contact;
  }

  public final void onClick(View paramView)
  {
    ContactHelper.showContactCard(this.adapter.context, paramView, this.contact.getNumber(), this.contact.getBestName());
  }
}
