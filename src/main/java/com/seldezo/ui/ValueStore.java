/*
 * Key-to-object map where putting null removes the key; put returns the previous value either way.
 */
package com.seldezo.ui;

import androidx.collection.ArrayMap;

import java.util.Map;

class ValueStore {
    private Map values = new ArrayMap();

    void clear() {
        values.clear();
    }

    Object put(String key, Object value) {
        if (value == null)
            return values.remove(key);
        return values.put(key, value);
    }
}
