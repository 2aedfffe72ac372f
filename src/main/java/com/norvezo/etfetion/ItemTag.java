/*
 * Holds the group and child positions a row check box stands for; childPosition is -1 for group
 * rows.
 */
package com.norvezo.etfetion;

final class ItemTag
{
  final MainActivity activity;
  int groupPosition;
  int childPosition;
    
  public ItemTag(MainActivity activity, int groupPosition, int childPosition)
  {
    this.activity = activity;
    this.groupPosition = groupPosition;
    this.childPosition = childPosition;
  }
}
