/*
 * An exception carrying two messages: the raw one given to Exception, and a fallback. getMessage
 * returns the fallback whenever MediaUtils.isEmpty finds the raw message empty, while
 * getRawMessage returns the raw one.
 */
package com.seldezo.client.core;

import com.seldezo.platform.MediaUtils;

class DescriptiveException extends Exception {
    String fallbackMessage;

    public DescriptiveException(String fallbackMessage, String rawMessage) {
        super(rawMessage);
        this.fallbackMessage = fallbackMessage;
    }

    public String getRawMessage() {
        return super.getMessage();
    }

    @Override
    public String getMessage() {
        String result = super.getMessage();
        if (MediaUtils.isEmpty(result)) {
            result = fallbackMessage;
        }
        return result;
    }

    public String getFallbackMessage() {
        return fallbackMessage;
    }
}
