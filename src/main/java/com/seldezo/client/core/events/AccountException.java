/*
 * Coded account error holding two texts: the internal message given to the superclass and a
 * separate display message. getMessage returns the display text when it isn't empty and otherwise
 * falls back to the internal one.
 */
package com.seldezo.client.core.events;

import com.seldezo.client.accounts.AccountImpl;
import com.seldezo.client.accounts.AccountRecord;
import com.seldezo.platform.MediaUtils;

public class AccountException extends CodedException {

    private final String message;

    public AccountException(int code, String message, String internalMessage, AccountRecord ref) {
        super(code, internalMessage);
        this.message = message;
        new AccountImpl(ref);
    }

    public int getErrorCode() {
        return super.getCode();
    }

    public String getBaseMessage() {
        // Calls super.getMessage directly, since this class's getMessage would pick the display
        // text.
        return super.getMessage();
    }

    public String getMessageText() {
        return message;
    }

    @Override
    public String getMessage() {
        String text = getMessageText();
        // Example: a null display text with internal text "x" returns "x".
        return (!MediaUtils.isEmpty(text)) ? text : getBaseMessage();
    }

}
