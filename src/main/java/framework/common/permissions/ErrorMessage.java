package framework.common.permissions;

import common.core.util.StringHolder;

/**
 * Out-parameter of the send-permission checks: the text to show when sending is refused, or null
 * when the check gave none.
 */
public class ErrorMessage extends StringHolder {
    public ErrorMessage() {
    }

    public String getMessage() {
        return get();
    }
}
