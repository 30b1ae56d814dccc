/*
 * Closes any Closeable, ignoring null. Any exception from close() goes to D.printStackTrace and is
 * not rethrown.
 */
package com.evromex.sdk.utils;

import java.io.Closeable;

public class Close {

    /**
     * Closes quietly; null does nothing.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                D.printStackTrace("Close", e);
            }
        }
    }
}
