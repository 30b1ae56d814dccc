/*
 * Copies the stream into memory in 4096-byte chunks until read returns -1, then decodes all the
 * bytes as UTF-8 at once. Characters split across chunks therefore decode intact. The stream is
 * left open.
 */
package com.evromex.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the stream to its end as UTF-8.
     */
    public static String streamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
