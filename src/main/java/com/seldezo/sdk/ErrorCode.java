/*
 * Plain enum of error codes, with no fields or methods.
 */
package com.seldezo.sdk;

public enum ErrorCode {
    NONE,

    UNKNOWN,

    MICROPHONE_NOT_GRANTED,
}
