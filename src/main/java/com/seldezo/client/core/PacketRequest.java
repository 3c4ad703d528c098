/*
 * Holds one request: the contact item, an enabled flag, its transport, reply parser, JSON payload
 * and a sequence number assigned after construction. getComparator hands out one shared
 * ChannelItemComparator that is created lazily.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.transport.ProtocolParser;
import app.transport.Transport;

import com.seldezo.platform.SortComparator;

import org.json.JSONObject;

class PacketRequest {
    ContactItem
        request;
    private boolean
        enabled;
    private Transport
        connection;
    ProtocolParser
        reply;
    private JSONObject
        json;
    /**
     * Stays -1 until setSequence assigns a number.
     */
    private long
        sequence = -1L;
    private static SortComparator
        comparator;

    public PacketRequest(ContactItem request, boolean enabled,
            Transport connection, ProtocolParser reply, JSONObject json)
    {
        this.request = request;
        this.enabled = enabled;
        this.connection = connection;
        this.reply = reply;
        this.json = json;
    }

    /**
     * The comparator is created on the first call and cached in a static field, and later calls
     * reuse that instance.
     */
    public static SortComparator getComparator() {
        SortComparator result = PacketRequest.comparator;
        if (result == null) {
            result = new ChannelItemComparator();
            PacketRequest.comparator = result;
        }
        return result;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public JSONObject getJson() {
        return this.json;
    }

    public ProtocolParser getReply() {
        return this.reply;
    }

    public long getSequence() {
        return this.sequence;
    }

    public Transport getConnection() {
        return this.connection;
    }

    public ContactItem getRequest() {
        return this.request;
    }

    public void setSequence(long j) {
        this.sequence = j;
    }
}
