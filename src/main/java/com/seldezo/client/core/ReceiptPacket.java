/*
 * A receipt packet that holds its payload plus the contact and account it concerns. It addresses
 * either one server through target or several through packets.
 */
package com.seldezo.client.core;

import app.collections.ItemList;
import app.contacts.ContactItem;
import app.history.HistoryItem;
import app.transport.ServerAddress;

import com.seldezo.platform.ObjectList;

class ReceiptPacket extends Packet {

    public ReceiptPacket(HistoryItem account, ContactItem contact, int messageType, byte[] payload, boolean useDirectKey) {
        this.account = account;
        this.contact = contact;
        this.messageType = messageType;
        this.payload = payload;
        this.useDirectKey = useDirectKey;
    }

    public ContactItem contact;
    public HistoryItem account;
    public int messageType;
    public ItemList packets;
    public byte[] payload;
    public boolean useDirectKey;

    /**
     * One address sits in target; a second moves both into a new list and clears target. Adding A,
     * B and C gives target A, then packets [A, B], then [A, B, C].
     */
    public void addPacket(ServerAddress p) {
        if (packets != null) {
            packets.add(p);
        } else if (target == null) {
            target = p;
        } else {
            packets = new ObjectList();
            packets.add(target);
            packets.add(p);
            target = null;
        }
    }

    @Override
    public String toString() {
        if (target != null) {
            return target.toString();
        } else if (packets != null) {
            return packets.toString();
        } else {
            return "null";
        }
    }
}
