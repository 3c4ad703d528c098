/*
 * Event of type 113 carrying one ItemList value, fixed at construction and read through getValue.
 */
package com.seldezo.client.core.events;

import app.collections.ItemList;

public class ValueEvent extends Event {
    private ItemList value;

    public ValueEvent(ItemList value) {
        super(113);
        this.value = value;
    }

    public ItemList getValue() {
        return value;
    }
}
