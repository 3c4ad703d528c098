package com.seldezo.ui;

/**
 * What a list entry does when it is chosen.
 */
public interface ActionCallback2 {
    void onComplete();
}
