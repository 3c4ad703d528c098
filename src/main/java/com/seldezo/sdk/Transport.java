/*
 * Transport kinds reported along with connection state changes.
 */
package com.seldezo.sdk;

public enum Transport {
    LE,
    SPP,
}
