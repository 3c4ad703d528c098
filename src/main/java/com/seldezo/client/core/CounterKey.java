/*
 * Key holding a type and a name; removeEvent reads its type to decide which owner counter to
 * lower.
 */
package com.seldezo.client.core;

class CounterKey {
    public int
            type;
    public String
            name;

    private CounterKey() {
    }

    CounterKey(SortKeyComparator marker) {
    }
}
