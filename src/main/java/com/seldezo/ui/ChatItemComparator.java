package com.seldezo.ui;

import app.chatitems.ChatItemSorter;
import app.contacts.AdhocConversation;
import app.contacts.BaseTimed;

import com.seldezo.platform.SortComparator;

/**
 * Orders chat rows by their item. An AdhocConversation row without an item uses the conversation
 * itself. Other objects compare as null.
 */
public class ChatItemComparator extends SortComparator
{
  private static SortComparator instance = null;
  
  private ChatItemComparator() {}
  
  /**
   * Created on first use, with no locking.
   */
  public static SortComparator getInstance() {
    if (instance == null) {
      instance = new ChatItemComparator();
    }
    return instance;
  }
  
  @Override
  public int compare(Object first, Object second)
  {
    BaseTimed a = null;
    BaseTimed b = null;
    if ((first instanceof ContactListItem2))
    {
      a = ((ContactListItem2)first).getItem();
      if ((a == null) && ((((ContactListItem2)first).contact instanceof AdhocConversation))) {
        a = ((ContactListItem2)first).contact;
      }
    }
    if ((second instanceof ContactListItem2))
    {
      b = ((ContactListItem2)second).getItem();
      if ((b == null) && ((((ContactListItem2)second).contact instanceof AdhocConversation))) {
        b = ((ContactListItem2)second).contact;
      }
    }
    return ChatItemSorter.getInstance().compare(a, b);
  }
}
