/*
 * Sorts a mix of keys, contact requests, users, update events and counters by a numeric type and
 * then case-insensitively by name. Each argument is mapped to a type and name pair. A CounterKey
 * and a ContactRequest supply both, a User is type 1, an UpdateEvent is type 8 with no name, and a
 * Counter uses its count as the type. Null or any other object gets type 0 with no name.
 */
package com.seldezo.client.core;

import app.collections.Counter;
import app.collections.StringUtils;
import app.contacts.User;
import com.seldezo.client.core.events.ContactRequest;
import com.seldezo.client.core.events.UpdateEvent;
import com.seldezo.platform.SortComparator;

final class SortKeyComparator extends SortComparator {
	@Override
	public int compare(Object arg0, Object arg1) {
    	int t1 = 0;
    	String n1 = null;
        if (arg0 != null) {
            if (arg0 instanceof CounterKey) {
                CounterKey k = (CounterKey) arg0;
        		t1 = k.type;
        		n1 = k.name;
            } else if (arg0 instanceof ContactRequest) {
            	ContactRequest r = (ContactRequest) arg0;
            	t1 = r.getKind();
            	n1 = r.getName();
            } else if (arg0 instanceof User) {
                User u = (User) arg0;
        		t1 = 1;
        		n1 = u.getName();
            } else if (arg0 instanceof UpdateEvent) {
        		t1 = 8;
            } else if (arg0 instanceof Counter) {
            	t1 = ((Counter) arg0).getCount();
            }
        }
    	int t2 = 0;
    	String n2 = null;
        if (arg1 != null) {
            if (arg1 instanceof CounterKey) {
                CounterKey k = (CounterKey) arg1;
                t2 = k.type;
                n2 = k.name;
            } else if (arg1 instanceof ContactRequest) {
            	ContactRequest r = (ContactRequest) arg1;
            	t2 = r.getKind();
            	n2 = r.getName();
            } else if (arg1 instanceof User) {
                User u = (User) arg1;
                t2 = 1;
                n2 = u.getName();
            } else if (arg1 instanceof UpdateEvent) {
        		t2 = 8;
            } else if (arg1 instanceof Counter) {
            	t2 = ((Counter) arg1).getCount();
            }
        }
        // A lower type sorts first; equal types compare names, with a missing name read as empty.
        // For example, a User "bob" (1, "bob") sorts before an UpdateEvent (8, "").
        if (t1 != t2) {
            return (t1 < t2) ? -1 : 1;
        }
        return StringUtils.compareIgnoreCase(n1 != null ? n1 : "", n2 != null ? n2 : "");
	}
}
