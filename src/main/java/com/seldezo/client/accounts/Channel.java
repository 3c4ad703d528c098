/*
 * Holds a channel id and its subscriber names as strings. It returns copies and JSON snapshots of
 * the subscribers and updates them in place from a new list. Every access locks on the subscriber
 * list object itself, so code that shares the ItemList passed to the constructor has to lock on
 * that same object. A lazily created ChannelComparator orders channels by id.
 */
package com.seldezo.client.accounts;

import app.collections.ItemList;
import app.contacts.ContactItem;

import com.seldezo.platform.ObjectList;
import com.seldezo.platform.SortComparator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Channel with a list of subscribers;
// access to the subscribers is synchronized
class Channel {

    // Shared comparator
    private static SortComparator comparator;

    // Properties
    String id;

    // Extended properties
    private final ItemList subscribers; // all operations on subscribers must be synced on itself

    public Channel(final String id, final ItemList subscribers) {
        this.id = id;
        // A null list is replaced with a new ObjectList, so subscribers is never null and every
        // method can lock on it.
        this.subscribers = subscribers != null ? subscribers : new ObjectList();
    }

    public String getId() {
        return id;
    }

    /**
     * Returns a new ArrayList copy of the subscribers, or null rather than an empty list when
     * there are none; each element is cast to String.
     */
    public List getSubscribers() {
        synchronized (subscribers) {
            if (subscribers.empty()) {
                return null;
            }
            List list = new ArrayList();
            Iterator i = subscribers.iterator();
            while (i.hasNext()) {
                list.add((String) i.next());
            }
            return list;
        }
    }

    public JSONObject toJson() {
        JSONObject dst = new JSONObject();
        try {
            dst.put("id", id);
            JSONArray subscribers = new JSONArray();
            // The copy is made under the lock, so the JSON array is a consistent snapshot.
            synchronized (this.subscribers) {
                for (int i = 0; i < this.subscribers.size(); i++) {
                    subscribers.put(this.subscribers.get(i));
                }
            }
            dst.put("subscribers", subscribers);
        } catch (JSONException ex) {
        }
        return dst;
    }

    // Returns true if updated
    public boolean updateSubscribers(ItemList subscribers) {
        // A null list clears the subscribers, and a size difference is handled by mergeFrom.
        // Otherwise the entries are compared by position, ignoring case, and every entry from the
        // first difference onward is overwritten.
        synchronized (this.subscribers) {
            if (subscribers == null) {                
                if (this.subscribers.empty()) {
                    return false;
                }
                this.subscribers.reset();                
                return true;
            }

            if (this.subscribers.size() != subscribers.size()) {
                this.subscribers.mergeFrom(subscribers);                
                return true;
            }

            // Once set, updated stays true. For example, with old [a, B, c] and new [a, b, d], "B"
            // and "b" match, "c" differs, and only "d" is written, so the call returns true. A
            // change in case alone is not written.
            boolean updated = false;
            for (int i = 0; i < this.subscribers.size(); i++) {
                String newSubscriber = (String)subscribers.get(i);
                if (!updated) {
                    String oldSubscriber = (String)this.subscribers.get(i);
                    updated = !ContactItem.equalsIgnoreCase(oldSubscriber, newSubscriber);
                }
                if (updated) {
                    this.subscribers.set(i, newSubscriber);
                }
            }
            return updated;
        }
    }

    @Override
    public String toString() {
        return id;
    }

    public static SortComparator getComparator() {
        if (comparator != null) {
            return comparator;
        } 
        comparator = new ChannelComparator();
        return comparator;
    }

}
