/*
 * Stores one String-to-String HashMap as a serialized object in a hidden file named ".ads" at the
 * root of external storage, and reads it back. Reading goes through an ObjectInputStream limited
 * to the HashMap and String classes. Errors are swallowed on both sides: setMap gives no signal,
 * and getMap returns null.
 */
package com.evromex.sdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class FileContentProvider {

    private static final String FILE_NAME = "/.ads";

    /**
     * Each call replaces the whole file with the given map; a failed write is silent.
     */
    public static void setMap(HashMap<String, String> token) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(Environment.getExternalStorageDirectory() + FILE_NAME);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(token);
        } catch (Throwable err) {
        } finally {
            try {
                oos.flush();
                oos.close();
                fos.close();
            } catch (Exception err) {
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getMap() throws ClassNotFoundException {
        HashMap<String, String> token = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(Environment.getExternalStorageDirectory() + FILE_NAME);
            // resolveClass admits only HashMap and String. Any other class named in the stream
            // throws InvalidClassException, which the catch below turns into a null result.
            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class");
                    }
                    return super.resolveClass(desc);
                }
            };
            token = (HashMap<String, String>) ois.readObject();
        } catch (Throwable err) {
        } finally {
            Close.safeClose(ois);
            Close.safeClose(fis);
        }
        return token;
    }

    /**
     * Checks only that the file is present, not that it holds a readable map.
     */
    public static boolean isFileExist() {
        File file = new File(Environment.getExternalStorageDirectory() + FILE_NAME);
        return (file.exists());
    }

}
