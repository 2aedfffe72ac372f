/*
 * Draws contact groups and their buddies from the activity's parallel lists groups and
 * groupBuddies, where index i of each describes the same group. Group rows show a label and a
 * count summary; child rows show name, optional client label and impresa, avatar, unread badge and
 * presence icon. In selection mode each row gets a check box tagged with an ItemTag holding its
 * positions, and all boxes report to one shared listener. Colours, sizes and landscape state are
 * read from the activity on every bind.
 */
package com.norvezo.etfetion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvezo.chat.LoginStatus;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.BuddyComparator;
import com.norvezo.etfetion.model.KeyValue;
import com.norvezo.etfetion.util.ImageFileUtils;
import com.norvezo.etfetion.util.StringUtils;

import java.util.Collections;
import java.util.List;

final class ContactListAdapter extends BaseExpandableListAdapter
{
  final MainActivity activity;
  /**
   * When true, both row builders add a visible check box; a change takes effect only when rows are
   * next drawn.
   */
  private boolean selectionMode;
  /**
   * When false, no avatar click listener is attached, so taps open no contact card.
   */
  private boolean allowAvatarClick = true;
  final Activity context;
  /**
   * Shared by every row check box; the box's ItemTag tells it which group or child changed.
   */
  private CompoundButton.OnCheckedChangeListener checkChangeListener;

  public final Object getChild(int groupPosition, int childPosition)
  {
    return getChildItem(groupPosition, childPosition);
  }

  public final Object getGroup(int i)
  {
    return getGroupItem(i);
  }

  public ContactListAdapter(MainActivity activity,Activity context, CompoundButton.OnCheckedChangeListener checkChangeListener, boolean allowAvatarClick)
  {
    this.activity = activity;
    this.context = context;
    this.checkChangeListener = checkChangeListener;
    this.allowAvatarClick = allowAvatarClick;
  }

  public final void setSelectionMode(boolean selectionMode)
  {
    this.selectionMode = selectionMode;
  }

  public final boolean getSelectionMode()
  {
    return this.selectionMode;
  }

  /**
   * Returns null instead of throwing when either position is out of range, since the
   * IndexOutOfBoundsException is caught and ignored.
   */
  public final Buddy getChildItem(int groupPosition, int position)
  {
    Buddy localObject = null;
    try
    {
      localObject = ((List<Buddy>)activity.groupBuddies.get(groupPosition)).get(position);
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
    }
    return localObject;
  }

  /**
   * Ids are plain positions, consistent with hasStableIds returning false.
   */
  public final long getChildId(int groupPosition, int childPosition)
  {
    return childPosition;
  }

  public final int getChildrenCount(int groupPosition)
  {
    return ((List)this.activity.groupBuddies.get(groupPosition)).size();
  }

  /**
   * Inflates a fresh row on every call and binds it from the buddy at these positions.
   */
  public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    Buddy buddy = getChildItem(groupPosition,childPosition);

    View localView = LayoutInflater.from(this.context).inflate(R.layout.contact_item, null);
    if (this.activity.landscape)
      localView.setBackgroundDrawable(null);

    TextView nameText = (TextView)localView.findViewById(R.id.contact_name);
    nameText.setTextColor(this.activity.centerColor);
    nameText.setTextSize(this.activity.centerSize);
    nameText.setText(buddy.getDisplayName(this.activity.showNumber));
    
    ImageView avatarView = (ImageView)localView.findViewById(R.id.contact_avatar);
    ImageView groupIcon = (ImageView)localView.findViewById(R.id.contact_avatar_group);
    ImageView statusIcon = (ImageView)localView.findViewById(R.id.contact_status);
    // A card listener is attached only when avatar clicks are allowed and the buddy has a
    // non-blank number to show.
    if (this.allowAvatarClick)
      if (!StringUtils.isBlank(buddy.getNumber()))
        avatarView.setOnClickListener(new AvatarClickListener(this,buddy));
    
    if (this.selectionMode) {
      CheckBox localCheckBox = (CheckBox)localView.findViewById(R.id.contact_select);
      localCheckBox.setVisibility(View.VISIBLE);
      localCheckBox.setChecked(buddy.isFlagged());
      // Child tags carry both positions so the shared listener can locate the buddy.
      localCheckBox.setTag(new ItemTag(this.activity,groupPosition, childPosition));
      localCheckBox.setOnCheckedChangeListener(this.checkChangeListener);
    }
    
    if (this.activity.showCtype)
    {
      TextView statusText = (TextView)localView.findViewById(R.id.contact_status_text);
      // Secondary texts reuse the name colour with lowered alpha (200 here, 180 for the impresa)
      // and are 4 units smaller than the name.
      statusText.setTextColor(FetionUtils.withAlpha(this.activity.centerColor, 200));
      statusText.setTextSize(this.activity.centerSize - 4.0F);
      statusText.setText(buddy.getPresence().getClientLabel());
    }
    
    if (buddy.getImpresa() != null)
    {
      TextView remarkText = (TextView)localView.findViewById(R.id.contact_remark_text);
      remarkText.setTextColor(FetionUtils.withAlpha(this.activity.centerColor, 180));
      remarkText.setTextSize(this.activity.centerSize - 4.0F);
      remarkText.setText(buddy.getImpresa());
    }
    
    // The bundled default image is used whenever no cached bitmap exists for this buddy id.
    Bitmap localBitmap = ImageFileUtils.loadCacheBitmap(this.activity,buddy.getId(), false, true);
    if (localBitmap == null)
      localBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.contact_default);
    if (localBitmap != null)
      avatarView.setImageBitmap(localBitmap);
    // The badge view is made visible only for a positive unread count; otherwise it is left as
    // inflated.
    if (buddy.getUnreadCount() > 0)
    {
      groupIcon.setVisibility(View.VISIBLE);
      groupIcon.setImageBitmap(this.activity.createBadge(buddy.getUnreadCount()));
    }
    // A non-positive resource id means no icon for this status, so the status view is hidden.
    int i = FetionUtils.getIconResource(buddy.getPresence().getStatus());
    if (i > 0)
    {
      statusIcon.setVisibility(View.VISIBLE);
      statusIcon.setImageResource(i);
    }
    else
    {
      statusIcon.setVisibility(View.GONE);
    }
    return localView;
  }

  private KeyValue getGroupItem(int i)
  {
    return (KeyValue)activity.groups.get(i);
  }

  public final int getGroupCount()
  {
    return activity.groups.size();
  }

  public final long getGroupId(int i)
  {
    return i;
  }

  /**
   * Builds the group header: how many buddies the group holds and, for an ordinary group while
   * logged in, how many are online.
   */
  public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    KeyValue group = getGroupItem(groupPosition);
    List localList = (List)this.activity.groupBuddies.get(groupPosition);
    int count = localList.size();
    // Key "-3" marks the group treated as onlineGroup: its members are never counted as online but
    // the list is always sorted.
    boolean onlineGroup = "-3".equals(group.key);
    boolean countOnline;
    int onlineCount;
    // Online members are counted only for a non-empty group other than "-3" while the login status
    // is ONLINE; otherwise the count stays 0.
    if (!onlineGroup && count != 0 && this.activity.loginStatus == LoginStatus.ONLINE)
    {
      countOnline = true;
      onlineCount = MainActivity.countOnline(localList);
    }
    else
    {
      countOnline = false;
      onlineCount = 0;
    }
    // Sorting reorders the activity's own list in place, so later child positions refer to the
    // sorted order.
    if ((onlineCount > 0) || onlineGroup)
      Collections.sort(localList, new BuddyComparator());
    String countText = "共" + count;
    // Keys "-1", "-2" and "-3" each pick their own wording and any other key gets the plain total;
    // an ordinary group of 12 buddies with 5 online gives 共12位飞信好友，5位在线.
    String summary = "-1".equals(group.key)?countText + "位最近联系人":"-2".equals(group.key) ? countText + "位飞信好友符合搜索条件": onlineGroup ? countText + "位飞信好友在线":countText + "位飞信好友";

    if (!onlineGroup && countOnline && onlineCount > 0)
      summary = summary + "，" + onlineCount + "位在线";

    View localView = LayoutInflater.from(this.context).inflate(R.layout.contact_list_folder, null);
    if (this.activity.landscape)
      localView.setBackgroundDrawable(null);

    TextView labelText = (TextView)localView.findViewById(R.id.folder_name);
    labelText.setTextColor(this.activity.centerColor);
    labelText.setTextSize(this.activity.centerSize);
    TextView summaryText = (TextView)localView.findViewById(R.id.folder_summary);
    summaryText.setTextColor(FetionUtils.withAlpha(this.activity.centerColor, 180));
    summaryText.setTextSize(this.activity.centerSize - 4.0F);

    if (this.selectionMode)
    {
      CheckBox localCheckBox = (CheckBox)localView .findViewById(R.id.folder_select);
      localCheckBox.setVisibility(View.VISIBLE);
      localCheckBox.setChecked(group.flag);
      // Group tags use -1 as the child position so they differ from every child tag.
      localCheckBox.setTag(new ItemTag(this.activity,groupPosition, -1));
      localCheckBox.setOnCheckedChangeListener(this.checkChangeListener);
    }

    labelText.setText(group.value);
    summaryText.setText(summary);

    ((ImageView)localView.findViewById(R.id.folder_arrow)) .setImageResource(isExpanded ? R.drawable.expand : R.drawable.collapse);

    return localView;
  }

  public final boolean hasStableIds()
  {
    return false;
  }

  public final boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return true;
  }
}
