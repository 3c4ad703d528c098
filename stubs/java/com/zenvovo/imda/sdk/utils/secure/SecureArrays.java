/*
 * Stand-in (stubs/java) for SecureArrays of the vendor's MDA SDK (com.zenvovo.imda.sdk), which is
 * not served anywhere and whose class is missing from the tree. Only the member the SDK code in
 * the tree calls: wipe overwrites a char array holding a secret.
 */
package com.zenvovo.imda.sdk.utils.secure;

import java.util.Arrays;

public final class SecureArrays {
    private SecureArrays() {
    }

    /** Overwrites every char with 0; a null array is ignored. */
    public static void wipe(char[] chars) {
        if (chars != null) {
            Arrays.fill(chars, '\0');
        }
    }
}
