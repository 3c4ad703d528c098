package lib.core.util;

import common.core.util.BooleanHolder;

/**
 * A flag that a check or match leaves set or clears, handed on as a BooleanHolder (for example to
 * the send-permission checks). Starts cleared; callers set it before each use.
 */
public class CancelFlag extends BooleanHolder {
    public CancelFlag() {
    }
}
