/*
 * Event of type 43 listing recipients in three arrays: to, cc and bcc. includes tells whether a
 * given history item appears in any of the arrays selected by the three flags.
 */
package com.seldezo.client.core.events;

import app.history.HistoryItem;

public class RecipientsEvent extends Event {
    public final Object[] to;
    public final Object[] cc;
    public final Object[] bcc;

    /**
     * Compares by identity, not by equals. A null item, a null array or an unselected array never
     * matches. For example, an item held only in cc gives false when ccFlag is false, even if
     * toFlag and bccFlag are true.
     */
    public boolean includes(HistoryItem item, boolean toFlag, boolean ccFlag, boolean bccFlag) {
        if (item != null) {
            if (toFlag) {
                if (to != null) {
                    for (Object object : to) {
                        if (object == item) {
                            return true;
                        }
                    }
                }
            }
            if (ccFlag) {
                if (cc != null) {
                    for (Object object : cc) {
                        if (object == item) {
                            return true;
                        }
                    }
                }
            }
            if (bccFlag) {
                if (bcc != null) {
                    for (Object object : bcc) {
                        if (object == item) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public RecipientsEvent(Object[] to, Object[] cc, Object[] bcc) {
        super(43);
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
    }
}
