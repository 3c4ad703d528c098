/*
 * Singleton comparator that orders recents-list rows by delegating to ChatItemSorter. Each
 * RecentsListItem is reduced to its timed item, or to its contact when there is no item and the
 * contact is an AdhocConversation. Anything else reaches the sorter as null.
 */
package com.seldezo.ui;

import app.chatitems.ChatItemSorter;
import app.contacts.AdhocConversation;
import app.contacts.BaseTimed;

import com.seldezo.platform.SortComparator;

public class ChatItemComparator extends SortComparator
{
  private static SortComparator instance = null;
  
  private ChatItemComparator() {}
  
  /**
   * The instance is created lazily on the first call and reused after that.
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
    if ((first instanceof RecentsListItem))
    {
      a = ((RecentsListItem)first).getItem();
      // A row without an item still sorts by its adhoc conversation. Any other contact leaves the
      // operand null, and ChatItemSorter decides where nulls go.
      if ((a == null) && ((((RecentsListItem)first).contact instanceof AdhocConversation))) {
        a = ((RecentsListItem)first).contact;
      }
    }
    if ((second instanceof RecentsListItem))
    {
      b = ((RecentsListItem)second).getItem();
      if ((b == null) && ((((RecentsListItem)second).contact instanceof AdhocConversation))) {
        b = ((RecentsListItem)second).contact;
      }
    }
    return ChatItemSorter.getInstance().compare(a, b);
  }
}
