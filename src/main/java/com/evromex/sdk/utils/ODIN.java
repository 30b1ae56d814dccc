/*
 * Hashes the ISO-8859-1 bytes of ANDROID_ID with SHA-1 and writes each of the 20 digest bytes as
 * two lower-case hex digits, giving 40 characters.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * ODIN-1: the SHA-1 of the ANDROID_ID, in lower-case hex. Null when it can't be made.
 */
public class ODIN {

    public static String getODIN1(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("iso-8859-1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255, so a byte of -1 prints as "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            D.printStackTrace("ODIN", e);
            return null;
        }
    }
}
