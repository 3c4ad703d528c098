package com.seldezo.client.core;

/**
 * Represents the latest error state.
 */
public class ErrorState {
    /**
     * -1 means no error. set(-1, msg) keeps the message, but hasError() still returns false.
     */
    private int code = -1;
    private String message;

    /**
     * Sets new error state.
     * @param errorCode Error code
     * @param errorMessage Error message
     */
    public void set(int errorCode, String errorMessage) {
        code = errorCode;
        message = errorMessage;
    }

    /**
     * Returns error message.
     * @return Error message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns error code.
     * @return Error code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns true if some error has been set.
     * @return true if some error has been set
     */
    public boolean hasError() {
        return code != -1;
    }

    /**
     * Clears current error state.
     */
    public void clear() {
        code = -1;
        message = null;
    }

    /**
     * Copies error state from given object.
     */
    public void copyFrom(ErrorState errorState) {
        // A null source leaves the current state unchanged.
        if(errorState != null) {
            code = errorState.code;
            message = errorState.message;
        }
    }
}
