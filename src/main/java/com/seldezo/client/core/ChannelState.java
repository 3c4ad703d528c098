package com.seldezo.client.core;

import app.collections.ItemList;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;

import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TimeUtils;

/**
 * Snapshot of a channel: its contact, address and the list of received items.
 */
public class ChannelState {
  protected ContactItem user;
  protected String address;
  protected ChannelUser contact;
  protected int pageSize;
  protected int itemSize;
  protected String name;
  protected byte[] data;
  protected final ItemList items = new ObjectList();
  /**
   * Set when the object is created, on the device time base.
   */
  protected long startTime = TimeUtils.getDeviceTimeBase();

  public ChannelUser getContact() {
    return this.contact;
  }

  public String getDisplayName() {
    return this.contact != null ? this.contact.getDisplayName() : null;
  }

  public ContactItem getUser() {
    return this.user;
  }

  /**
   * Assumes every item has the same size, e.g. 3 items of itemSize 200 give 600.
   */
  public int getTotalSize() {
    return this.itemSize * this.items.size();
  }

  public String getAddress() {
    return this.address;
  }

  public boolean hasItems() {
    return this.items.size() > 0;
  }

  // Replaces the stored contact with the current one from the contact list, if it is still there.
  public void refreshUser() {
    ClientSession session = AppGlobals.getNetwork();
    // Without a network session the stored contact is kept as is.
    if (session != null) {
      ContactItem found = session.getContactList().findNextByRef(this.user);
      if (found != null) {
        this.user = found;
      }
    }
  }
}
