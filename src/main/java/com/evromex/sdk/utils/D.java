/*
 * Gates all debug logging behind one static flag. The flag starts off and changes only when the
 * caller passes a keyword whose MD5 hex digest equals HASH. The d, e and w helpers forward to
 * android.util.Log only while the flag is set. The print helpers split long text into several d
 * calls, and DebugLog alone logs unconditionally. The class also has setters that write hardcoded
 * URLs into AdManager's static fields.
 */
package com.evromex.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.evromex.sdk.ad.AdManager;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * D is a debug logger<br/>
 * <br/>
 * Printing is disabled by default.<br/>
 * To enable debug print run:
 * <i>D.setDebug(true, "your keyword");</i><br/>
 * where the MD5 of the keyword must match {@code HASH}.
 */

public class D {
    private static final String HASH = "3cfd26c53d229c06244b6d20909a3f5a";

    /**
     * Shared across the whole process; while false, every gated helper does nothing.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean isDebug, String keyword) {
        if (keyword != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so for non-ASCII keywords the digest
                // depends on that charset.
                messageDigest.update(keyword.getBytes());
                byte[] digest = messageDigest.digest();
                // Signum 1 makes the digest a positive number, so toString(16) has no minus sign;
                // leading zero bytes are lost, which the padding below restores.
                BigInteger bigInt = new BigInteger(1, digest);
                String md5Hash = bigInt.toString(16);

                // Zero pad to the full 32 chars.
                while (md5Hash.length() < 32) {
                    md5Hash = "0" + md5Hash;
                }

                // A wrong keyword leaves the flag unchanged, while a matching keyword can also
                // switch logging off when false is passed.
                if (HASH.equals(md5Hash))
                    D.isDebug = isDebug;
            } catch (Throwable e) {
                // The error goes through w, so it prints only if debugging was already on.
                w("D", e.getMessage());
            }
        }
    }

    public static void setForceDebug(String keyword, Activity activity) {
        if (keyword != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(keyword.getBytes());
                byte[] digest = messageDigest.digest();
                BigInteger bigInt = new BigInteger(1, digest);
                String md5Hash = bigInt.toString(16);

                // Zero pad to the full 32 chars.
                while (md5Hash.length() < 32) {
                    md5Hash = "0" + md5Hash;
                }

                // Unlike setDebug, a match here can only switch logging on, never off.
                if (HASH.equals(md5Hash))
                    D.isDebug = true;
            } catch (Throwable e) {
                w("D", e.getMessage());
            }
        }
    }

    public static void setHardcodeUrl(String url) {
        AdManager.hardcodeUrl = url;
    }

    public static void setHardcodeUrlJSON(String url) {
        AdManager.hardcodeUrlJSON = url;
    }


    public static boolean isDebug() {
        return isDebug;
    }

    public static void d(String tag, String message) {
        if (isDebug) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (isDebug) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, Object... message) {
        if (isDebug) {
            StringBuilder sb = new StringBuilder();
            for (Object o : message) {
                // Each argument is followed by a space and the final one is trimmed, so the
                // arguments ("a", 1) log "a 1".
                sb.append(o.toString() + " ");
            }
            Log.e(tag, sb.toString().trim());
        }
    }

    public static void w(String tag, String message) {
        if (isDebug) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable e) {
        if (isDebug) {
            Log.w(tag, message + "\n" + Log.getStackTraceString(e));
        }
    }

    public static void printStackTrace(String tag, Throwable aThrowable) {
        try {
            e(tag, Log.getStackTraceString(aThrowable));
        } catch (Exception e) {
        }
    }

    public static void printStackTrace(String tag) {
        // A fresh Throwable captures the current call stack, which is logged at debug level.
        Throwable aThrowable = new Throwable();
        try {
            d(tag, Log.getStackTraceString(aThrowable));
        } catch (Exception e) {
        }
    }

    public static void printSplitNewLine(String tag, String message) {
        if (D.isDebug()) {
            int start = 0;
            while (true) {
                // Searching from start + 1 keeps each newline with the line that follows it and
                // avoids matching the newline at start again. For "a\nb", the first call logs "a"
                // and the second logs "\nb".
                int next = message.indexOf("\n", start + 1);
                if (next <= 0) {
                    D.d(tag, message.substring(start));
                    return;
                }
                D.d(tag, message.substring(start, next));
                start = next;
            }
        }
    }

    public static void printSplit100Chars(String tag, String message) {
        if (D.isDebug()) {
            // Ceiling division: 250 characters gives (250+99)/100 = 3 parts of 100, 100 and 50; an
            // empty message gives 0 parts and logs nothing.
            int parts = (message.length() + 99) / 100;
            for (int i = 0; i < parts; i++) {
                D.d(tag, message.substring(100 * i, Math.min(100 * (i + 1), message.length())));
            }
        }
    }

    /**
     * Writes to Logcat whatever the debug flag says.
     */
    public static void DebugLog(String tag, String message) {
        Log.d(tag, message);
    }
}
