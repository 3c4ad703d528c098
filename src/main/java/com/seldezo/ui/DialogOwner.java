package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;

/**
 * The screen a history delete dialog belongs to; the dialog works on its client session.
 */
public interface DialogOwner {
    ClientSession getClientSession();
}
