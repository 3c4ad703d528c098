package com.seldezo.client.core;

import com.seldezo.platform.ObjectList;

/**
 * The packets of one RequestLoop, in send order. RequestLoop walks it, removing packets that
 * failed or were cancelled.
 */
public class ReceiptQueue extends ObjectList {
    public ReceiptQueue() {
    }
}
