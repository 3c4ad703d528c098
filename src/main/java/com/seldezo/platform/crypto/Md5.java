/*
 * Wraps the native nativeGet so callers get a byte array or null: any Throwable, such as a missing
 * native library or, in the one-argument form, a null array, is logged as a warning with the
 * current stack trace.
 */
package com.seldezo.platform.crypto;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.Logger;
import com.seldezo.platform.DeviceInfo;

public class Md5 {
    public static byte[] get(byte[] b) {
        try {
            return nativeGet(b, 0, b.length);
        } catch (Throwable ignored) {
            Logger.logWarning(AppLog.newBuilder("failed to generate md5\n").append(DeviceInfo.getStackTrace()).toString());
            return null;
        }
    }

    public static byte[] get(byte[] b, int start, int length) {
        try {
            return nativeGet(b, start, length);
        } catch (Throwable ignored) {
            Logger.logWarning(AppLog.newBuilder("failed to generate md5\n").append(DeviceInfo.getStackTrace()).toString());
            return null;
        }
    }

    private static native byte[] nativeGet(byte[] b, int start, int length);
}
