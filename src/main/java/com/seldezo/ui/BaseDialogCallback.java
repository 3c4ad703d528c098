package com.seldezo.ui;

/**
 * A confirmation dialog of the history screen (delete messages, delete a conversation):
 * cancelable, with OK and cancel buttons.
 */
public class BaseDialogCallback extends DialogBuilder {
    public BaseDialogCallback() {
        super(true, true, true);
    }
}
